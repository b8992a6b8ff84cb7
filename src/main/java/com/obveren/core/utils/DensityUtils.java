/*
 * Converts between dp and px using the application's display density. The added 0.5 is not
 * followed by truncation, so with density 2, `dpToPx(10)` returns 20.5 and `pxToDp(10)` returns
 * 5.5.
 */
package com.obveren.core.utils;

import com.obveren.core.base.AppContext;

/**
 * 转换工具类
 */
public class DensityUtils {
    public static float dpToPx(float dp) {
        return (dp * AppContext.getApplication().getResources()
                .getDisplayMetrics().density) + 0.5f;
    }

    public static float pxToDp(float px) {
        return (px / AppContext.getApplication().getResources()
                .getDisplayMetrics().density) + 0.5f;
    }
}
