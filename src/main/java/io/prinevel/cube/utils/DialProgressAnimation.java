package io.prinevel.cube.utils;

import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

import io.prinevel.cube.widget.TickDialView;

/**
 * 表盘进度动画: moves the dial's progress from 0 to the percent over the duration, redrawing it on
 * every step (TickDialView.setProgress does not redraw by itself).
 */
public class DialProgressAnimation {

    private final ValueAnimator animator;

    public DialProgressAnimation(final TickDialView view, int percent, int durationMs) {
        // Always starts at 0. A negative percent animates downwards. The decelerate interpolator
        // makes the early steps larger.
        animator = ValueAnimator.ofInt(0, percent);
        animator.setDuration(durationMs);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setProgress((Integer) animation.getAnimatedValue());
                view.invalidate();
            }
        });
    }

    /**
     * Each play runs again from 0. The update listener is attached only once, in the constructor.
     */
    public void play() {
        animator.start();
    }
}
