package com.obveren.account.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 账号头像滚轮: a horizontal list that shows visibleCount items, each a visibleCount-th of the width,
 * and snaps an item to the middle. The middle slot is the selection: item 0 can reach it because
 * the list is padded by the items left and right of the middle. When a scroll by the user or by
 * {@link #scrollByOffset} settles, the listener hears the item in the middle, once.
 */
public class AccountRecyclerWheelView extends RecyclerView {

    public interface OnItemSelectedListener {
        void onItemSelected(int position, View view);
    }

    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private int visibleCount = 1;
    private int reported = NO_POSITION;
    private OnItemSelectedListener listener;

    public AccountRecyclerWheelView(Context context) {
        super(context);
    }

    public AccountRecyclerWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountRecyclerWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * visibleCount must be at least 1; 0 divides by zero in onSizeChanged and sizeItem. Until
     * setup runs it is 1, which makes the side padding 0.
     */
    public void setup(int visibleCount, Adapter adapter, OnItemSelectedListener listener) {
        this.visibleCount = visibleCount;
        this.listener = listener;
        // Items are drawn inside the padding. Without this, the slots left and right of the middle
        // would stay blank.
        setClipToPadding(false);
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        setAdapter(adapter);
        snapHelper.attachToRecyclerView(this);
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Items attached after a size change get the same width. Before the first layout
                // the width is 0, and sizeItem leaves the item alone.
                sizeItem(view);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each side is padded by whole slots left of the middle. For example, w = 1000 and
        // visibleCount = 5 give 200 * 2 = 400, so item 0 spans 400..600, centred at 500.
        int side = w / visibleCount * (visibleCount / 2);
        setPadding(side, getPaddingTop(), side, getPaddingBottom());
        for (int i = 0; i < getChildCount(); i++) {
            sizeItem(getChildAt(i));
        }
    }

    private void sizeItem(View item) {
        int width = getWidth() / visibleCount;
        LayoutParams lp = (LayoutParams) item.getLayoutParams();
        // Only changes params on a real difference, since setLayoutParams asks for a new layout.
        if (width > 0 && lp.width != width) {
            lp.width = width;
            item.setLayoutParams(lp);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // A new drag forgets the last report, so settling back on the same item reports it again.
        if (state == SCROLL_STATE_DRAGGING) {
            reported = NO_POSITION;
        } else if (state == SCROLL_STATE_IDLE && getLayoutManager() != null) {
            // the snap that follows settles on the same item
            View middle = snapHelper.findSnapView(getLayoutManager());
            int position = middle == null ? NO_POSITION : getChildAdapterPosition(middle);
            if (position != NO_POSITION && position != reported) {
                reported = position;
                if (listener != null) {
                    listener.onItemSelected(position, middle);
                }
            }
        }
    }

    public void stopFling() {
        stopScroll();
    }

    public void scrollByOffset(int dx, int dy) {
        // Same as a drag: a programmatic scroll reports the item it settles on even when it is
        // unchanged.
        reported = NO_POSITION;
        smoothScrollBy(dx, dy);
    }
}
