/*
 * Wraps the adapter already set on a RecyclerView, installs itself in its place, and adds one
 * footer row after the wrapped items. The footer is a load-more view when loading is enabled, or a
 * 10px spacer otherwise. A scroll listener watches for the list coming to rest with the footer
 * visible and then calls showLoadMore. Only the wrapped adapter's onChanged is relayed, by
 * re-notifying the whole list, and item-range notifications are not passed on.
 */
package io.prinevel.cube.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obveren.core.base.BaseViewHolder;

import io.prinevel.cube.R;

/**
 * 支持加载更多的recyclerview Adapter
 */

public abstract class LoadMoreAdapter extends RecyclerView.Adapter {

    private boolean loadMoreEnabled = true;
    private View loadMoreView;
    private View spacerView;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter<BaseViewHolder> wrappedAdapter;

    /**
     * Requires a LinearLayoutManager, since the cast would fail with any other layout manager.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE && loadMoreEnabled) {
                int lastPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // The footer's position equals the wrapped item count, so this fires when the
                // footer is the last visible row.
                if (lastPosition == wrappedAdapter.getItemCount() && loadMoreEnabled) {
                    if (loadMoreEnabled) {
                        loadMoreView.setVisibility(View.VISIBLE);
                    }
                    showLoadMore(loadMoreView);
                }
            }
        }
    };

    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The RecyclerView must already have an adapter whose holders are BaseViewHolder. The
     * constructor takes that adapter, registers for its changes, and then replaces it with this
     * one.
     */
    public LoadMoreAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        wrappedAdapter = (RecyclerView.Adapter<BaseViewHolder>) this.recyclerView.getAdapter();
        wrappedAdapter.registerAdapterDataObserver(dataObserver);
        this.recyclerView.setAdapter(this);
        this.recyclerView.addOnScrollListener(scrollListener);
        this.loadMoreView = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.app_loadmore, this.recyclerView, false);
        this.spacerView = new View(recyclerView.getContext());
        this.spacerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
    }

    /**
     * Moves only the scroll listener to the new RecyclerView.
     */
    public void reattach(RecyclerView recyclerView) {
        this.recyclerView.removeOnScrollListener(scrollListener);
        this.recyclerView = recyclerView;
        this.recyclerView.addOnScrollListener(scrollListener);
    }


    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {

        // Types 101 (spacer) and 100 (load-more) come from getItemViewType, so the wrapped
        // adapter's own view types must not use these values.
        if (viewType == 101) {
            return new LoadMoreHolder(spacerView);
        }

        if (viewType == 100) {
            return new LoadMoreHolder(loadMoreView);
        }

        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // The single extra position always maps to a footer type, chosen by the current
        // loadMoreEnabled flag.
        if (position == wrappedAdapter.getItemCount()) {
            return loadMoreEnabled ? 100 : 101;
        }
        return wrappedAdapter.getItemViewType(position);
    }

    public void bindHolder(BaseViewHolder holder, int position) {
        // The footer position is skipped, since the wrapped adapter has no item there.
        if (position < wrappedAdapter.getItemCount())
            wrappedAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // The count is always one more than the wrapped items, even when there are none, so an
        // empty list still shows the footer.
        return wrappedAdapter.getItemCount() + 1;
    }

    /**
     * The new value takes effect when the footer row is next typed, or on the next idle scroll
     * check.
     */
    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }


    public abstract void showLoadMore(View loadMoreView);


    public static class LoadMoreHolder extends BaseViewHolder {

        public LoadMoreHolder(View view) {
            super(view);
        }
    }
}
