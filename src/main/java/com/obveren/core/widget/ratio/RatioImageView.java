/*
 * An ImageView sized by a ratio between its sides, taken from the Ratio attributes, from setRatio,
 * or, with matchDrawableRatio on, from the intrinsic size of each drawable it is given.
 * setImageDrawable recomputes that ratio after every drawable change, and measurement then makes
 * both sides exact.
 */
package com.obveren.core.widget.ratio;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obveren.core.R;

public class RatioImageView extends ImageView {
    private boolean matchDrawableRatio = false;
    private float ratio = 1F;
    private boolean baseOnWidth = true;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.Ratio);
        ratio = t.getFloat(R.styleable.Ratio_ratio, 1F);
        baseOnWidth = t.getBoolean(R.styleable.Ratio_baseOnWidth, true);
        matchDrawableRatio = t.getBoolean(R.styleable.Ratio_matchDrawableRatio, false);
        t.recycle();
        // Any drawable set during the superclass constructor was handled with matching still off,
        // so the ratio is taken from the current drawable once the attributes are read.
        setRatioByDrawableRatio(getDrawable());
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Setting an explicit ratio turns off drawable matching. Layout is requested unless the view
     * is GONE, which lays out again when shown.
     */
    public void setRatio(boolean baseOnWidth, float ratio) {
        this.baseOnWidth = baseOnWidth;
        this.ratio = ratio;
        matchDrawableRatio = false;
        if (getVisibility() != GONE) {
            requestLayout();
        }
    }

    /**
     * Changes the ratio without requesting layout and leaves drawable matching as it is, so a
     * later drawable can still replace this ratio.
     */
    public void setRatioSilently(boolean baseOnWidth, float ratio) {
        this.baseOnWidth = baseOnWidth;
        this.ratio = ratio;
    }

    /**
     * Height over width when width-based, width over height otherwise; a 400 by 300 drawable gives
     * 0.75 width-based. Nothing changes when matching is off or the drawable is null.
     */
    private void setRatioByDrawableRatio(Drawable drawable) {
        if (matchDrawableRatio && drawable != null) {
            if (baseOnWidth) {
                ratio = drawable.getIntrinsicHeight() * 1f / drawable.getIntrinsicWidth();
            } else {
                ratio = drawable.getIntrinsicWidth() * 1f / drawable.getIntrinsicHeight();
            }
            requestLayout();
        }
    }

    /**
     * Both specs become EXACTLY: the base side keeps its incoming size whatever its mode, and the
     * other side is that size times the ratio rounded up, so height 200 with ratio 1.5 and
     * baseOnWidth false measures 300 by 200.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int finalWidthMeasureSpec = 0;
        int finalHeightMeasureSpec = 0;
        if (baseOnWidth) {
            int ratioHeight = (int) Math.ceil(widthSize * ratio);
            finalWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
            finalHeightMeasureSpec = MeasureSpec.makeMeasureSpec(ratioHeight, MeasureSpec.EXACTLY);
        } else {
            int ratioWidth = (int) Math.ceil(heightSize * ratio);
            finalWidthMeasureSpec = MeasureSpec.makeMeasureSpec(ratioWidth, MeasureSpec.EXACTLY);
            finalHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
        }
        super.onMeasure(finalWidthMeasureSpec, finalHeightMeasureSpec);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        setRatioByDrawableRatio(drawable);
    }
}
