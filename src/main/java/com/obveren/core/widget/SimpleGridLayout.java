/*
 * Both onMeasure and onLayout divide the width left after padding by column to get the cell width.
 * They walk the children in index order and close a row after every column children. onMeasure
 * gives each child exactly the cell width and a free height, adding up the row heights. onLayout
 * places the children by their measured sizes, so it relies on measure having run first.
 */
package com.obveren.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in rows of equal-width cells, column cells per row; a row is as high as
 * its highest child.
 */
public class SimpleGridLayout extends ViewGroup {
    private int column = 3;

    public SimpleGridLayout(Context context) {
        super(context);
    }

    public SimpleGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColumn(int column) {
        // Clamping to at least 1 avoids a division by zero in the cell width and modulo.
        this.column = Math.max(1, column);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division leaves the remainder unused at the right edge. For example, a 1000 px
        // width with 10 px padding on each side and 3 columns gives 326 px cells and 2 px spare.
        int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / column;
        int childWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int height = getPaddingTop() + getPaddingBottom();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An UNSPECIFIED height lets each child report its natural height.
            child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            // A row also ends at the last child, so a short final row still adds its height. With
            // 7 children in 3 columns, rows close at i = 2, 5 and 6.
            if (i % column == column - 1 || i == getChildCount() - 1) {
                height += rowHeight;
                rowHeight = 0;
            }
        }
        // The width is taken from the spec as is, while resolveSize keeps the summed height within
        // an AT_MOST or EXACTLY parent spec.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = (r - l - getPaddingLeft() - getPaddingRight()) / column;
        int top = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = getPaddingLeft() + (i % column) * cellWidth;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            // No last-child check is needed here, since nothing is placed after it.
            if (i % column == column - 1) {
                top += rowHeight;
                rowHeight = 0;
            }
        }
    }
}
