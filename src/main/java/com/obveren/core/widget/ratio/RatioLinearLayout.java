/*
 * A LinearLayout whose height follows its width, or its width follows its height, by a ratio read
 * from the Ratio attributes or given to setRatio. Built from code alone, it stays square and
 * width-based until setRatio is called.
 */
package com.obveren.core.widget.ratio;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obveren.core.R;

public class RatioLinearLayout extends LinearLayout {

    private boolean baseOnWidth = true;

    private float ratio = 1F;

    private boolean ratioSet;

    public RatioLinearLayout(Context context) {
        super(context);
    }

    public RatioLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!ratioSet) {
            TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.Ratio);
            ratio = t.getFloat(R.styleable.Ratio_ratio, 1F);
            baseOnWidth = t.getBoolean(R.styleable.Ratio_baseOnWidth, true);
            t.recycle();
        }
    }

    public RatioLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The derived side becomes EXACTLY the base size times the ratio, rounded up, and the base
     * spec is left as given. Width 480 with ratio 0.5625 gives height 270; width 100 with ratio
     * 0.333 gives 34.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (baseOnWidth) {
            int ratioHeight = (int) Math.ceil(widthSize * ratio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(ratioHeight, MeasureSpec.EXACTLY);
        } else {
            int ratioWidth = (int) Math.ceil(heightSize * ratio);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(ratioWidth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Unchanged values skip requestLayout, so repeated calls with the same ratio cost nothing.
     */
    public void setRatio(boolean baseOnWidth, float ratio) {
        ratioSet = true;
        final boolean requestLayout =
                baseOnWidth != this.baseOnWidth || ratio != this.ratio;
        this.baseOnWidth = baseOnWidth;
        this.ratio = ratio;
        if (requestLayout) {
            requestLayout();
        }
    }
}
