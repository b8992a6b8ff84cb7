/*
 * Reveals or hides its child views through a circle that grows or shrinks from a chosen point, by
 * clipping drawing to a circular path. A show makes the frame visible, computes a center and a
 * radius that reaches the farthest corner, and starts one shared ValueAnimator from the current
 * radius up to that radius. A hide runs the same animator back down to zero. Each animator tick
 * rebuilds the clip path and invalidates, and dispatchDraw clips the children to it and can paint
 * a fading overlay color. The animating flag records whether the frame is in the shown state, so
 * show and hide alternate, and touch events are consumed while the animator runs.
 */
package com.obveren.core.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.obveren.core.utils.SafeTask;

import org.jetbrains.annotations.Nullable;

public class CircleAnimationFrame extends FrameLayout implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Radius last set by the animator. Each new animation starts from it, so a reversal picks up
     * mid-way, and a value of zero at animation end means a hide finished.
     */
    private int currentRadius = 0;
    private int centerX;
    private int centerY;
    /**
     * Distance to the farthest corner from the center. updateCenter sets it, and onSizeChanged
     * resets it to the full diagonal plus one.
     */
    private int maxRadius = 0;
    /**
     * True from the moment a show is accepted until a hide is accepted, whether or not the
     * animator is still running. show acts only when this is false, and hide only when it is true.
     */
    private boolean animating;
    /**
     * After a hide finishes, true leaves the frame INVISIBLE and false makes it GONE.
     */
    private boolean hideOnEnd;
    /**
     * ARGB color painted over the children during animation; zero disables it. Only show sets it,
     * so a hide reuses the color of the last show.
     */
    private int overlayColor = 0;
    private ValueAnimator animator;
    private Interpolator showInterpolator = new LinearInterpolator();
    private Interpolator hideInterpolator = new LinearInterpolator();
    /**
     * Circle that dispatchDraw clips to. It stays empty until the first animator update, so
     * outside edit mode nothing is drawn before then.
     */
    private Path clipPath;
    /**
     * Callback for the current animation only; each show or hide replaces it, even with null.
     */
    private OnFinishListener listener;

    public CircleAnimationFrame(Context context) {
        this(context, null);
    }

    public CircleAnimationFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        clipPath = new Path();
        // One animator serves both directions; each start replaces its values, interpolator and
        // duration.
        animator = new ValueAnimator();
        animator.addUpdateListener(this);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A radius of zero at the end means a hide completed, so visibility drops; a
                // completed show stays VISIBLE.
                if (currentRadius == 0) {
                    CircleAnimationFrame.this.setVisibility(hideOnEnd ? INVISIBLE : GONE);
                }
                if (listener != null) {
                    listener.onFinish();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationStart(Animator animation) {

            }
        });
    }


    public void hide(Gravity gravity, int animTime, boolean hideOnAnimEnd) {
        hide(gravity,animTime,hideOnAnimEnd,null);
    }

    public void hide(Gravity gravity, int animTime, boolean hideOnAnimEnd,OnFinishListener listener) {
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        // Maps the gravity to a corner or the center of the current measured size, in the frame's
        // own coordinates. For example, RightBottom on a 400x300 frame gives (400, 300). Unlike
        // show, this is not posted, so it reads the measurement as it is at the call.
        switch (gravity) {
            case LeftTop:
                hide(false, 0, 0, animTime, hideOnAnimEnd,listener);
                break;
            case LeftBottom:
                hide(false, 0, measuredHeight, animTime, hideOnAnimEnd,listener);
                break;
            case RightTop:
                hide(false, measuredWidth, 0, animTime, hideOnAnimEnd,listener);
                break;
            case RightBottom:
                hide(false, measuredWidth, measuredHeight, animTime, hideOnAnimEnd,listener);
                break;
            case Center:
                hide(false, measuredWidth / 2, measuredHeight / 2, animTime, hideOnAnimEnd,listener);
                break;
        }
    }

    public void hide(boolean inWindow, int centerX, int centerY, int animTime, boolean hideOnAnimEnd) {
        hide(inWindow,centerX,centerY,animTime,hideOnAnimEnd,null);
    }

    public void hide(boolean inWindow, int centerX, int centerY, int animTime, boolean hideOnAnimEnd,OnFinishListener listener) {
        // Ignored unless the frame is in the shown state, so a repeated hide, or a hide before any
        // show, does nothing. The circle shrinks from whatever radius it has now, so interrupting
        // a show shrinks it from its partial size.
        if (animating) {
            animating = false;
            this.listener = listener;
            this.hideOnEnd = hideOnAnimEnd;
            updateCenter(inWindow, centerX, centerY);
            animator.setInterpolator(hideInterpolator);
            animator.setIntValues(currentRadius, 0);
            animator.setDuration(animTime);
            animator.start();
        }
    }

    private void updateCenter(boolean inWindow, int centerX, int centerY) {
        // With inWindow, the center arrives in window coordinates and is converted by subtracting
        // this view's window position. For example, (500, 900) with the view at (100, 200) becomes
        // (400, 700).
        if (inWindow) {
            int[] location = new int[2];
            getLocationInWindow(location);
            this.centerX = centerX - location[0];
            this.centerY = centerY - location[1];
        } else {
            this.centerX = centerX;
            this.centerY = centerY;
        }
        // Takes the larger horizontal and vertical gaps from the center to an edge and combines
        // them by Pythagoras. Adding 2 lets the truncated radius still cover that corner. For
        // example, a 400x300 frame centered at (100, 50) gives x = 300 and y = 250; sqrt(152500) ≈
        // 390.5, so maxRadius is 392.
        int x = Math.abs(this.centerX);
        int x1 = Math.abs(this.centerX - getMeasuredWidth());
        x = x > x1 ? x : x1;
        int y = Math.abs(this.centerY);
        int y1 = Math.abs(this.centerY - getMeasuredHeight());
        y = y > y1 ? y : y1;
        maxRadius = (int) (Math.sqrt(x * x + y * y) + 2);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            // The layout editor runs no animation, so the clip is a centered circle with a radius
            // of half the larger side, e.g. 200 for a 400x300 frame.
            if (isInEditMode()) {
                clipPath.addCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, getMeasuredHeight() > getMeasuredWidth() ? getMeasuredHeight() / 2 : getMeasuredWidth() / 2, Path.Direction.CCW);
                canvas.clipPath(clipPath);
                canvas.clipRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), Region.Op.INTERSECT);
            } else {
                // Children are clipped to the current circle and then also to the frame bounds.
                canvas.clipPath(clipPath);
                canvas.clipRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), Region.Op.INTERSECT);
            }
            super.dispatchDraw(canvas);
            if (overlayColor != 0) {
                // The overlay is painted only while the animator is active.
                if (animator.isRunning() || animator.isStarted()) {
                    // overlay fades out while showing and fades in while hiding
                    float alpha = Color.alpha(overlayColor);
                    int currentAlpha;
                    // For overlay 0x80FF0000 at fraction 0.25 of a show, the alpha is 128 * (1 -
                    // 0.25) = 96.
                    currentAlpha = (int) ((animating ? 1 - animator.getAnimatedFraction() : animator.getAnimatedFraction()) * alpha);
                    // Puts the computed alpha into the top byte and keeps the color's RGB, so the
                    // example above draws 0x60FF0000.
                    canvas.drawColor(currentAlpha << 24 | (overlayColor & 0xffffff));
                }
            }
        } catch (UnsupportedOperationException e) {
            // If clipping is rejected with UnsupportedOperationException, the children are drawn
            // without the circle or the overlay.
            super.dispatchDraw(canvas);
        }
    }

    public void show() {
        show(Gravity.Center);
    }

    public void show(final Gravity gravity) {
        // The default duration is the platform's long animation time resource.
        show(gravity, getResources().getInteger(android.R.integer.config_longAnimTime));
    }

    public void show(final Gravity gravity, final int animTime) {
        show(gravity, animTime, null);
    }

    public void show(final Gravity gravity, final int animTime, OnFinishListener listener){
        show(gravity,animTime,0,listener);
    }

    public void show(final Gravity gravity, final int animTime, int overlayColor){
        show(gravity, animTime, overlayColor, null);
    }

    public void show(final Gravity gravity, final int animTime, final int overlayColor, final OnFinishListener listener){
        setVisibility(VISIBLE);
        // The gravity is resolved inside a posted task, after setVisibility(VISIBLE), so the
        // measured width and height are read when the task runs rather than at the call.
        post(new SafeTask() {
            @Override
            public void execute() {
                int measuredWidth = getMeasuredWidth();
                int measuredHeight = getMeasuredHeight();
                switch (gravity) {
                    case LeftTop:
                        show(false, 0, 0, animTime, overlayColor, listener);
                        break;
                    case LeftBottom:
                        show(false, 0, measuredHeight, animTime, overlayColor, listener);
                        break;
                    case RightTop:
                        show(false, measuredWidth, 0, animTime, overlayColor, listener);
                        break;
                    case RightBottom:
                        show(false, measuredWidth, measuredHeight, animTime, overlayColor, listener);
                        break;
                    case Center:
                        show(false, measuredWidth / 2, measuredHeight / 2, animTime, overlayColor, listener);
                        break;
                }
            }
        });
    }

    public void show(boolean inWindow, int centerX, int centerY) {
        show(inWindow, centerX, centerY, getResources().getInteger(android.R.integer.config_longAnimTime));
    }

    public void show(boolean inWindow, int centerX, int centerY, int animTime) {
        show(inWindow,centerX,centerY,animTime,null);
    }

    public void show(boolean inWindow, int centerX, int centerY, int animTime,OnFinishListener listener){
        show(inWindow,centerX,centerY,animTime,0,listener);
    }

    public void show(boolean inWindow, int centerX, int centerY, int animTime,int overlayColor){
        show(inWindow,centerX,centerY,animTime,overlayColor,null);
    }
    public void show(final boolean inWindow, final int centerX, final int centerY, final int animTime,final int overlayColor, final OnFinishListener listener) {
        // Ignored when already shown or showing. animating is set at once, before the posted
        // start, so a second show in the meantime is dropped.
        if (!animating) {
            animating = true;
            this.listener = listener;
            this.overlayColor = overlayColor;
            setVisibility(VISIBLE);
            post(new SafeTask() {
                @Override
                public void execute() {
                    // Center and maxRadius are computed inside the posted task for the same
                    // measurement reason. The circle grows from its current radius, which is 0 on
                    // a first show.
                    updateCenter(inWindow, centerX, centerY);
                    animator.setInterpolator(showInterpolator);
                    animator.setIntValues(currentRadius, maxRadius);
                    animator.setDuration(animTime);
                    animator.start();
                }
            });
        }
    }

    public boolean isAnimating() {
        return animating;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Each tick rebuilds the clip circle from the animated radius; invalidate leads to
        // dispatchDraw, which applies it.
        currentRadius = (Integer) animation.getAnimatedValue();
        clipPath.reset();
        clipPath.addCircle(centerX, centerY, currentRadius, Path.Direction.CCW);
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the animator runs, touches are intercepted and then consumed by onTouchEvent, so
        // children do not receive them.
        return animator.isRunning() || super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Resets maxRadius to the diagonal plus one, e.g. 301 for a 180x240 frame; the next show's
        // updateCenter overwrites it.
        maxRadius = (int) Math.sqrt(w * w + h * h) + 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return animator.isRunning() || super.onTouchEvent(event);
    }

    /**
     * A null argument keeps the current interpolator; both start as linear.
     */
    public void setInterpolators(@Nullable Interpolator showInterpolator, @Nullable Interpolator hideInterpolator) {
        if (showInterpolator != null) {
            this.showInterpolator = showInterpolator;
        }
        if (hideInterpolator != null) {
            this.hideInterpolator = hideInterpolator;
        }
    }

    public interface OnFinishListener {
        void onFinish();
    }

    public enum Gravity {
        LeftTop,
        LeftBottom,
        RightTop,
        RightBottom,
        Center
    }
}
