/*
 * Makes a horizontal RecyclerView act as a carousel that settles with one item in the middle.
 * setupCarousel sizes each item to width / visibleCount. It wraps the caller's adapter with
 * sideCount invisible placeholders at each end, so the first and last real items can reach the
 * centre, and it scrolls a tapped item to the centre. When scrolling goes idle, findCenteredChild
 * picks the child nearest the centre. That child is either reported to the listener with its
 * unpadded position or scrolled the rest of the way, which ends in another idle check.
 */
package com.obveren.base.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.obveren.core.utils.exception.ExceptionReporter;

public class CenteredRecyclerView extends RecyclerView {

    public CenteredRecyclerView (Context context) {
        super(context);
    }

    public CenteredRecyclerView (Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CenteredRecyclerView (Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter (RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * Example: visibleCount 5 gives sideCount 2, so a 3-item adapter becomes 7 positions, with
     * placeholders at 0, 1, 5 and 6 and real items 0 to 2 at positions 2 to 4.
     */
    @SuppressWarnings("unchecked")
    public void setupCarousel (final int visibleCount, final RecyclerView.Adapter adapter, final OnItemCenteredListener listener) {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()){
            @Override
            public void measureChildWithMargins (View child, int widthUsed, int heightUsed) {
                // each item takes an equal share of the visible width, and its own height within the list's
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                child.measure(View.MeasureSpec.makeMeasureSpec(getWidth() / visibleCount, View.MeasureSpec.EXACTLY), getChildMeasureSpec(getHeight(), getHeightMode(),
                        getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin + heightUsed, lp.height, canScrollVertically()));
            }
        };
        final int sideCount = visibleCount / 2;
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
        setAdapter(new RecyclerView.Adapter() {
            @Override
            public ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
                // Type 1 is a padding slot and gets a blank, invisible view; ViewHolder is
                // abstract, hence the anonymous subclass.
                if (viewType == 1) {
                    View dummy = new View(getContext());
                    dummy.setVisibility(INVISIBLE);
                    return new ViewHolder(dummy) {
                        @Override
                        public String toString () {
                            return super.toString();
                        }
                    };
                } else {
                    ViewHolder holder = adapter.onCreateViewHolder(parent, viewType);
                    holder.itemView.setClickable(true);
                    holder.itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick (View v) {
                            // left + right - width is twice the distance from the list's centre.
                            // Example: width 1000 and an item from 600 to 800 scroll by (1400 -
                            // 1000) / 2 = 200.
                            CenteredRecyclerView.this.smoothScrollBy((v.getLeft() + v.getRight() - getWidth()) / 2, 0);
                        }
                    });
                    return holder;
                }
            }

            @Override
            public int getItemViewType (int position) {
                if (position >= sideCount && position <= adapter.getItemCount() + sideCount - 1) {
                    return 2;
                }
                return 1;
            }

            @Override
            public void onBindViewHolder (ViewHolder holder, int position) {
                try {
                    // Placeholders are not bound; real items are bound at their position minus the
                    // padding. A failure in the wrapped adapter is reported and not rethrown.
                    if (getItemViewType(position) != 1) {
                        adapter.onBindViewHolder(holder, position - sideCount);
                    }
                } catch (Exception e) {
                    ExceptionReporter.report(e);
                }
            }

            @Override
            public int getItemCount () {
                return adapter.getItemCount() + sideCount * 2;
            }
        });
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged (RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    View child = findCenteredChild(sideCount);
                    // A doubled offset under 2 means the centres are less than a pixel apart, so
                    // the item counts as centred; otherwise the remainder is scrolled and the next
                    // idle state checks again.
                    if (Math.abs(child.getLeft() + child.getRight() - getWidth()) < 2) {
                        listener.onItemCentered(layoutManager.getPosition(child) - sideCount, child);
                    } else {
                        CenteredRecyclerView.this.smoothScrollBy((child.getLeft() + child.getRight() - CenteredRecyclerView.this.getWidth()) / 2, 0);
                    }
                }
            }

            @Override
            public void onScrolled (RecyclerView recyclerView, int dx, int dy) {
                // A callback with no movement, as RecyclerView sends after a layout, becomes a
                // 1-pixel scroll so the idle handler runs and the list settles.
                if (dx == 0 && dy == 0) {
                    CenteredRecyclerView.this.smoothScrollBy(1, 0);
                }
            }
        });
    }

    /**
     * Walks the children left to right, keeping the one nearest the centre and stopping once the
     * distance grows. On a tie the later child wins if the earlier one is a leading placeholder
     * (position below sideCount), otherwise the earlier one does, which favours the real item when
     * a placeholder ties with it.
     */
    private View findCenteredChild (int sideCount) {
        View resultView = getChildAt(0);
        int resultOffset = Math.abs(resultView.getLeft() + resultView.getRight() - getWidth());
        for (int i = 1; i < getChildCount(); i++) {
            int offset = Math.abs(getChildAt(i).getLeft() + getChildAt(i).getRight() - getWidth());
            if (resultOffset == offset) {
                if (getLayoutManager().getPosition(resultView) < sideCount) {
                    resultView = getChildAt(i);
                } else {
                    resultView = getChildAt(i - 1);
                }
                break;
            } else if (resultOffset > offset) {
                resultView = getChildAt(i);
                resultOffset = Math.abs(getChildAt(i).getLeft() + getChildAt(i).getRight() - getWidth());
            } else {
                break;
            }
        }
        return resultView;
    }

    public interface OnItemCenteredListener {
        void onItemCentered (int position, View v);
    }
}
