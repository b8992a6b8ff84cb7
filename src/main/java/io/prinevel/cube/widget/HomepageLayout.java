/*
 * Measures a LinearLayout to two thirds of the width it is offered. The height equals that width,
 * and when adaptHeight is set it also adds the status bar height and 15dp. The status bar height
 * is read once at inflation through reflection on the platform's internal dimen resources.
 */
package io.prinevel.cube.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obveren.core.utils.DensityUtils;
import com.obveren.core.utils.exception.ExceptionReporter;

import io.prinevel.cube.R;

import java.lang.reflect.Field;

public class HomepageLayout extends LinearLayout {

    private boolean adaptHeight = true;
    private int statusBarHeight; //状态栏高度

    /**
     * This constructor skips initAttributes, so adaptHeight keeps its field default of true and
     * statusBarHeight stays 0.
     */
    public HomepageLayout(Context context) {
        super(context);
    }

    public HomepageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public HomepageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * 获取状态栏的高度值
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            // The resource id is read from a static field of the internal R$dimen class. Any
            // failure is reported, and the method returns 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resId = Integer.parseInt(field.get(obj).toString());
            result = context.getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
        return result;
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HomepageLayout);
        // When absent in XML the default here is false, not the field's true.
        adaptHeight = typedArray.getBoolean(R.styleable.HomepageLayout_adaptHeight, false);
        typedArray.recycle();

        statusBarHeight = getStatusBarHeight(context);

    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //宽度为2/3 adaptHeight为true时高度额外加上状态栏高度和15dp
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        if(adaptHeight){
            // For a 900px width this gives 600 wide and 600 + statusBarHeight (px) + dpToPx(15) high.
            setMeasuredDimension(size * 2 / 3, Integer.parseInt((""+(size * 2 / 3 + statusBarHeight + DensityUtils.dpToPx(15))).split("\\.")[0]));
        }else{
            setMeasuredDimension(size * 2 / 3, size * 2 / 3);
        }
    }
}
