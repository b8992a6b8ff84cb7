/*
 * Gives a SwipeRefreshLayout the shared five-colour spinner palette; a null layout is silently
 * skipped.
 */
package com.obveren.base.utils;

import android.support.v4.widget.SwipeRefreshLayout;

import com.obveren.base.R;

public class SwipeRefreshStyle {

    public static void applyRefreshColors(SwipeRefreshLayout refreshLayout){
        if (refreshLayout != null) {
            refreshLayout.setColorSchemeResources(R.color.trpay_loading_color_1,
                    R.color.trpay_loading_color_2,
                    R.color.trpay_loading_color_3,
                    R.color.trpay_loading_color_4,
                    R.color.trpay_loading_color_5);
        }
    }
}
