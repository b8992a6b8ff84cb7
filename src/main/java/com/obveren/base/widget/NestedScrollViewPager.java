/*
 * A ViewPager that changes how it asks its children whether they can scroll horizontally, which
 * decides which drags it leaves to a child and which it takes for paging. A linear RecyclerView
 * showing its first item keeps drags in one direction, and a WebView can be made to keep all drags
 * through setDisallowIntercept.
 */
package com.obveren.base.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.smtt.sdk.WebView;

public class NestedScrollViewPager extends ViewPager {

    /**
     * True by default, which leaves WebView children to the normal check; false makes every
     * WebView claim the drag.
     */
    private boolean disallowIntercept = true;

    public NestedScrollViewPager (Context context) {
        super(context);
    }

    public NestedScrollViewPager (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll (View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof RecyclerView) {
            RecyclerView.LayoutManager manager = ((RecyclerView) v).getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                int pos = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
                // At its first item the list claims forward drags (dx < 0); backward ones go to the
                // normal check, so the pager pages back across it.
                if (pos == 0 && dx < 0) {
                    return true;
                }
            }
        } else if (v instanceof WebView) {
            return disallowIntercept ? super.canScroll(v, checkV, dx, x, y) : true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    public void setDisallowIntercept (boolean disallowIntercept) {
        this.disallowIntercept = disallowIntercept;
    }
}
