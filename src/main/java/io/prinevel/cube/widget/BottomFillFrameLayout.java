/*
 * Measures this frame to an exact height taken from the parent's current height. It fills the
 * whole parent when it is the first child, or the space below its preceding sibling otherwise.
 * getHeight() and getBottom() are the results of the last layout pass, so they are 0 before the
 * first layout.
 */
package io.prinevel.cube.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 该View若为父布局的第一个子view 则填充整个高度
 * 否则填充前一个view下方的剩余高度
 */
public class BottomFillFrameLayout extends FrameLayout {


    public BottomFillFrameLayout(Context context) {
        super(context);
    }

    public BottomFillFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomFillFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BottomFillFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup parent = (ViewGroup) getParent();
        int index = parent.indexOfChild(this); /// 获取当前view 的index
        if (index == 0) { /// 如果是第一个 填充满整个母布局的高度
            super.onMeasure(widthMeasureSpec, heightSpec(parent.getHeight()));
        } else if (index != -1) {
            int lastIndex = index - 1; /// 否则 填充满剩余高度
            View lastView = parent.getChildAt(lastIndex);
            // For example, a parent 1000px tall with the previous child ending at 400 gives 600.
            int bottomHeight = parent.getHeight() - lastView.getBottom(); /// 前一个view下方的剩余高度，不足时按原规格测量
            // When the space is smaller than the height in the layout params, the incoming spec is
            // used unchanged. MATCH_PARENT and WRAP_CONTENT are negative, so they never take this
            // branch when the space is 0 or more.
            if (bottomHeight < getLayoutParams().height) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                // The space is capped at the parent's height, which can only apply when the
                // previous child's bottom is negative.
                super.onMeasure(widthMeasureSpec, heightSpec(bottomHeight > parent.getHeight() ? parent.getHeight() : bottomHeight));
            }

        }

    }

    /**
     * 根据高度生成EXACTLY模式的测量规格
     */
    private int heightSpec(int height) {
        return MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
    }
}
