/*
 * Lays out children at positions and sizes given as fractions of one reference length: the
 * container's width when base_on_width is set (the XML default), otherwise its height. onMeasure
 * fixes the container's own size, optionally deriving the other side from w_h_ratio, then measures
 * each child exactly at its fraction of that reference minus margins. onLayout places each child
 * at its fraction of the measured reference plus its left and top margins. Every child must carry
 * RelativeParams, which the generateLayoutParams overrides build from XML attributes or convert
 * from other params.
 */
package com.torlenex.upgrade;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FormLayout extends ViewGroup
{
    /**
     * True makes width the reference length for all child fractions; read from XML with a default
     * of true.
     */
    private boolean baseOnWidth;
    /**
     * Multiplier from the reference side to the other side; 0 means unset and leaves both sides as
     * given by the measure specs.
     */
    private float widthHeightRatio;

    public FormLayout(Context context)
    {
        this(context, null);
    }

    public FormLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public FormLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FormLayout);
        baseOnWidth = typedArray.getBoolean(R.styleable.FormLayout_base_on_width, true);
        widthHeightRatio = typedArray.getFloat(R.styleable.FormLayout_w_h_ratio, 0f);
        // Recycling hands the TypedArray back for reuse, so every value must be read before this
        // call.
        typedArray.recycle();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FormLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        // This constructor reads no attributes, so baseOnWidth stays false and widthHeightRatio
        // stays 0, which makes height the reference.
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Uses the size stored by onMeasure rather than r - l, so positions use the same reference
        // that child sizes were computed from.
        final int contentSize;
        if (baseOnWidth)
            contentSize = getMeasuredWidth();
        else
            contentSize = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); ++i)
        {
            View child = getChildAt(i);
            // Every child carries RelativeParams; other params are converted when it is added.
            RelativeParams relativeParams = (RelativeParams)
                    child.getLayoutParams();
            // Example: relativeLeft 0.25 with a 400px reference gives childLeft 100; the int cast
            // truncates any fraction of a pixel.
            int childLeft = (int) (relativeParams.relativeLeft * contentSize);
            int childTop = (int) (relativeParams.relativeTop * contentSize);
            // The left and top margins shift the child; it keeps its measured size.
            childLeft += relativeParams.leftMargin;
            childTop += relativeParams.topMargin;
            int childRight = childLeft + child.getMeasuredWidth();
            int childBottom = childTop + child.getMeasuredHeight();
            child.layout(childLeft, childTop, childRight, childBottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Only the spec sizes are used and the modes are ignored, so an AT_MOST or UNSPECIFIED
        // size is taken as the final size.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if (baseOnWidth)
        {
            // Example: width 400 with ratio 0.5 gives height 200; a ratio of 0 keeps the height
            // from the spec.
            if (0f != widthHeightRatio)
                h = (int) (w * widthHeightRatio);
        } else
        {
            // A ratio of 0 means unset here too, so the width from the spec is kept.
            if (0f != widthHeightRatio)
                w = (int) (h * widthHeightRatio);
        }
        setMeasuredDimension(w, h);
        for (int i = 0; i < getChildCount(); ++i)
        {
            View child = getChildAt(i);
            RelativeParams relativeParams = (RelativeParams)
                    child.getLayoutParams();
            int contentSize;
            // The reference is read after the ratio step, so it matches the dimensions just passed
            // to setMeasuredDimension.
            if (baseOnWidth)
                contentSize = w;
            else
                contentSize = h;
            // Example: relativeWidth 0.5 of a 400px reference with left and right margins of 10
            // gives an exact width of 180; the default fractions of 0 give a zero-sized child.
            int childWidth = (int) (relativeParams.relativeWidth * contentSize);
            int childHeight = (int) (relativeParams.relativeHeight * contentSize);
            childWidth -= relativeParams.leftMargin + relativeParams.rightMargin;
            childHeight -= relativeParams.topMargin + relativeParams.bottomMargin;
            child.measure(
                    MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
            );
        }
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs)
    {
        // Called while children are inflated from XML, so each one gets RelativeParams filled from
        // its relative_* attributes.
        return createLayoutParams(attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p)
    {
        // Returning false for any other params type makes addView convert them through
        // generateLayoutParams(LayoutParams), which keeps the casts in onMeasure and onLayout
        // valid.
        return p instanceof RelativeParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams()
    {
        // Children added without params get wrap_content and all fractions 0, so they end up
        // zero-sized at the top-left corner.
        return new RelativeParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0, 0, 0);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p)
    {
        // Converted params keep width, height and any margins, but every fraction starts at 0.
        return p instanceof MarginLayoutParams ? new RelativeParams((MarginLayoutParams) p) : new RelativeParams(p);
    }

    public RelativeParams createLayoutParams(AttributeSet attrs)
    {
        return new RelativeParams(getContext(), attrs);
    }

    /**
     * Fractions of the container's reference length, read from the same FormLayout styleable as
     * the container's own attributes.
     */
    public static class RelativeParams extends ViewGroup.MarginLayoutParams
    {
        public float relativeWidth = 0;
        public float relativeHeight = 0;
        public float relativeLeft = 0;
        public float relativeTop = 0;

        public RelativeParams(Context context, AttributeSet attrs)
        {
            super(context, attrs);
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FormLayout);
            relativeWidth = typedArray.getFloat(R.styleable.FormLayout_relative_width, 0f);
            relativeHeight = typedArray.getFloat(R.styleable.FormLayout_relative_height, 0f);
            relativeLeft = typedArray.getFloat(R.styleable.FormLayout_relative_left, 0f);
            relativeTop = typedArray.getFloat(R.styleable.FormLayout_relative_top, 0f);
            typedArray.recycle();
        }

        /**
         * The fractions arrive as ints here, so only whole multiples of the reference, such as 0
         * or 1, can be given.
         */
        public RelativeParams(int width, int height, int relativeWidth, int relativeHeight, int relativeLeft, int relativeTop)
        {
            super(width, height);
            this.relativeLeft = relativeLeft;
            this.relativeHeight = relativeHeight;
            this.relativeTop = relativeTop;
            this.relativeWidth = relativeWidth;
        }

        public RelativeParams(ViewGroup.LayoutParams source)
        {
            super(source);
        }

        public RelativeParams(MarginLayoutParams source)
        {
            super(source);
        }
    }
}
