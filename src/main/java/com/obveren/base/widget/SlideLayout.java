/*
 * A swipe-to-reveal container: child 0 fills the view, and one panel (child 1) or two (children 1
 * and 2) sit off its right edge. A horizontal drag scrolls the content by scrollOffset, kept
 * between 0 and pageCount times child 1's width. onInterceptTouchEvent takes over a mostly
 * horizontal drag, then onTouchEvent feeds the GestureDetector: its onScroll moves the content
 * directly and its onFling animates to fully shut or fully open. A release without a fling snaps
 * to the nearer end, and computeScroll advances each Scroller animation, clamping every step.
 */
package com.obveren.base.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class SlideLayout extends FrameLayout {

    private float downY;
    private float downX;
    private boolean sliding;
    private int scrollOffset;

    /**
     * Milliseconds for the snap, fling and close animations.
     */
    public final int animDuration = 250;

    private int touchSlop;
    private Scroller scroller;
    private boolean oneSided = false;
    private boolean locked;
    private int pageCount = 2;
    private OnSlideListener slideListener;

    public interface OnSlideListener {
        void onSlideStart (SlideLayout layout);
    }

    public SlideLayout (Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideLayout (Context context) {
        this(context, null);
    }

    @SuppressLint("NewApi")
    public SlideLayout (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // gestureListener is already assigned here, because field initialisers run after super()
        // and before the rest of the constructor.
        gestureDetector = new GestureDetector(context, gestureListener);
        scroller = new Scroller(context);

        // Drag threshold as a share of the screen width, e.g. 1080 px / 24 = 45 px.
        touchSlop = context.getResources().getDisplayMetrics().widthPixels / 24;
    }

    public void setSlideListener (OnSlideListener listener) {
        slideListener = listener;
    }

    @Override
    public boolean onTouchEvent (MotionEvent event) {
        if (!locked) {
            // When the detector consumes the event (a fling on release, for example) the snap
            // below is skipped; a plain release falls through to it.
            if (gestureDetector.onTouchEvent(event)) {
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (scrollOffset != 0 || scrollOffset != pageCount * getChildAt(1).getMeasuredWidth()) {
                    // Snaps to the nearer end. Example: panels 150 px wide give a full offset of
                    // 300, so a release at 120 moves by -120 to close and one at 200 moves by +100
                    // to open.
                    int des = scrollOffset < pageCount * getChildAt(1).getMeasuredWidth() / 2 ? -scrollOffset : pageCount * getChildAt(1).getMeasuredWidth() - scrollOffset;
                    scroller.startScroll(scrollOffset, 0, des, 0, animDuration);
                    postInvalidate();
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL && scrollOffset != 0) {
                // A cancelled gesture animates back to closed.
                scroller.startScroll(scrollOffset, 0, -scrollOffset, 0, animDuration);
                postInvalidate();
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout (boolean changed, int l, int t, int r, int b) {
        if (isInEditMode()) {
            // In the layout editor the panels are drawn over the right edge of the main child at
            // half opacity so they can be seen.
            getChildAt(0).layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
            getChildAt(1).setAlpha(0.5f);
            if (oneSided) {
                getChildAt(1).layout(getMeasuredWidth() - getChildAt(1).getMeasuredWidth(), 0, getMeasuredWidth(), getMeasuredHeight());
            } else {
                getChildAt(1).layout(getMeasuredWidth() - getChildAt(1).getMeasuredWidth() * 2, 0, getMeasuredWidth() - getChildAt(1).getMeasuredWidth(), getMeasuredHeight());
                getChildAt(2).layout(getMeasuredWidth() - getChildAt(1).getMeasuredWidth(), 0, getMeasuredWidth(), getMeasuredHeight());
            }
        } else {
            getChildAt(0).layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
            if (oneSided) {
                getChildAt(1).layout(getMeasuredWidth(), 0, getMeasuredWidth() + getChildAt(1).getMeasuredWidth(), getMeasuredHeight());
            } else {
                // Panels start at the main child's right edge; child 2 follows child 1 and is laid
                // out with child 1's width.
                getChildAt(1).layout(getMeasuredWidth(), 0, getMeasuredWidth() + getChildAt(1).getMeasuredWidth(), getMeasuredHeight());
                getChildAt(2).layout(getMeasuredWidth() + getChildAt(1).getMeasuredWidth(), 0, getMeasuredWidth() + getChildAt(1).getMeasuredWidth() * 2, getMeasuredHeight());
            }
        }
    }

    /**
     * Recomputes pageCount from oneSided, then pins scrollOffset to 0 or the fully open offset and
     * stops any animation that reaches either bound.
     */
    private void clampOffset () {
        pageCount = oneSided ? 1 : 2;
        if (scrollOffset >= pageCount * getChildAt(1).getMeasuredWidth()) {
            scroller.forceFinished(true);
            scrollOffset = pageCount * getChildAt(1).getMeasuredWidth();
        } else if (scrollOffset <= 0) {
            scroller.forceFinished(true);
            scrollOffset = 0;
        }
    }

    @Override
    public boolean onInterceptTouchEvent (MotionEvent event) {
        if (!locked) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downY = event.getY();
                downX = event.getX();
                // The down goes to the detector here because once this view intercepts, later
                // moves arrive in onTouchEvent and the detector needs the starting point.
                gestureDetector.onTouchEvent(event);
                scroller.forceFinished(true);
                sliding = false;
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Intercepts once the combined movement passes touchSlop and more of it is
                // horizontal than vertical; parents are then asked not to intercept.
                if ((Math.abs(event.getY() - downY) + Math.abs(event.getX() - downX) > touchSlop) && Math.abs(event.getY() - downY) < Math.abs(event.getX() - downX)) {
                    if (slideListener != null) {
                        slideListener.onSlideStart(this);
                    }
                    sliding = true;
                    requestDisallowInterceptTouchEvent(true);
                    return true;
                }
            }
        }
        return false;
    }

    public void setOneSided (boolean oneSided) {
        this.oneSided = oneSided;
        pageCount = oneSided ? 1 : 2;
        postInvalidate();
    }

    @Override
    public void computeScroll () {
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrX();
            clampOffset();
            scrollTo(scrollOffset, 0);
            postInvalidate();
        }
    }

    public void close () {
        if (scrollOffset != 0) {
            scroller.startScroll(scrollOffset, 0, -scrollOffset, 0, animDuration);
            postInvalidate();
        }
    }

    public void open () {
        // Targets an offset equal to the layout's own width; computeScroll clamps it to the fully
        // open offset.
        if (scrollOffset != getMeasuredWidth()) {
            scroller.startScroll(scrollOffset, 0, getMeasuredWidth() - scrollOffset, 250);
            postInvalidate();
        }
    }

    GestureDetector gestureDetector;
    GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown (MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // sliding makes onSlideStart fire once per gesture, whether the drag was first seen on
            // intercept or here.
            if (!sliding) {
                requestDisallowInterceptTouchEvent(true);
                sliding = true;
                if (slideListener != null) {
                    slideListener.onSlideStart(SlideLayout.this);
                }
            }
            scroller.forceFinished(true);
            // distanceX is the previous x minus the current one, so dragging left grows the offset
            // and reveals the panels; the int compound assignment drops the fraction.
            scrollOffset += distanceX;
            clampOffset();
            scrollTo(scrollOffset, 0);
            postInvalidate();
            return true;
        }

        @Override
        public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (scrollOffset != 0 || scrollOffset != pageCount * getChildAt(1).getMeasuredWidth()) {
                // A rightward fling (positive velocityX) closes; any other fling opens fully.
                int des = velocityX > 0 ? -scrollOffset : pageCount * getChildAt(1).getMeasuredWidth() - scrollOffset;
                scroller.startScroll(scrollOffset, 0, des, 0, animDuration);
                postInvalidate();
            }
            return true;
        }
    };

    /**
     * While locked, both touch handlers return false, so the layout neither intercepts nor
     * consumes touches.
     */
    public void setLocked (boolean locked) {
        this.locked = locked;
    }
}
