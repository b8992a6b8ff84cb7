/*
 * A RecyclerView that wraps each scroll listener it is given. An Exception thrown from that
 * listener's callbacks goes to ExceptionReporter instead of propagating into the view's scroll
 * handling. The constructors only pass through to RecyclerView.
 */
package com.obveren.core.utils.exception;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class RobustRecyclerView extends RecyclerView {

    public RobustRecyclerView(Context context) {
        super(context);
    }

    public RobustRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RobustRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void addOnScrollListener(final OnScrollListener listener) {
        super.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only Exception subclasses are caught here; an Error thrown by the listener still
                // propagates.
                try {
                    listener.onScrollStateChanged(recyclerView, newState);
                } catch (Exception e) {
                    reportError(e);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                try {
                    listener.onScrolled(recyclerView, dx, dy);
                } catch (Exception e) {
                    reportError(e);
                }
            }
        });
    }

    /**
     * ExceptionReporter.report queues the exception on its single background executor, so the
     * registered listeners see it off the calling thread.
     */
    private void reportError(Exception e) {
        ExceptionReporter.report(e);
    }
}
