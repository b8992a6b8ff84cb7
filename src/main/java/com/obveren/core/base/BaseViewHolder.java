package com.obveren.core.base;

import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obveren.core.utils.ClickUtils;

/**
 * RecyclerView holder with lookup, text, click and visibility helpers over itemView.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * get view from the root of the holder's view by id.
     *
     * @param id target view id.
     * @return target view.
     * @throws IllegalArgumentException
     */
    @SuppressWarnings("unchecked")
    public final <T extends View> T findView(@IdRes int id) {
        // Missing id throws rather than returning null.
        View view = itemView.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("Id 不正确");
        }
        return (T) view;
    }

    /**
     * set text of a TextView by id.
     */
    protected void setTextById(@IdRes int id, Object txt) {
        // The view must be a TextView, otherwise the cast in setText throws.
        setText(findView(id), txt);
    }

    /**
     * @param v   TextView 子类
     * @param txt 需要被设置的文本
     */
    protected void setText(View v, Object txt) {
        // Null clears the text; non-CharSequence objects use String.valueOf, e.g. 3.5 shows "3.5".
        if (txt == null || txt instanceof CharSequence) {
            ((TextView) v).setText((CharSequence) txt);
        } else {
            ((TextView) v).setText(String.valueOf(txt));
        }
    }

    /**
     * set click listener to views that.
     * <p/>
     * please see {@link ClickUtils#setSafeClickListener(android.view.View.OnClickListener, android.view.View...)}
     */
    public void setClickListener(View.OnClickListener listener, View... views) {
        ClickUtils.setSafeClickListener(listener, views);
    }

    /**
     * set click listener to views that by id.
     */
    public void setClickListenerById(View.OnClickListener listener, int... ids) {
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Ids not found give null entries passed on to ClickUtils.
            views[i] = itemView.findViewById(ids[i]);
        }
        setClickListener(listener, views);
    }

    /**
     * hide one or more views.
     */
    public void hide(View... views) {
        for (View view : views) {
            // No null check; a null view throws NullPointerException.
            if (view.getVisibility() != View.GONE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * hide one or more views.
     * please see {@link #hide(View...)}
     */
    public void hideById(int... ids) {
        for (int id : ids) {
            View view = itemView.findViewById(id);
            // A missing id gives null and throws here, unlike BaseFragment which skips it.
            if (view.getVisibility() != View.GONE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * show one or more views.
     *
     * @param views view(s) to be shown.
     */
    public void show(View... views) {
        for (View view : views) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * show one or more views.
     *
     * @param ids target resources' ids
     */
    public void showById(int... ids) {
        for (int id : ids) {
            View view = itemView.findViewById(id);
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * make one or more views invisible.
     * please see {@link #invisibleById(int...)}
     */
    public void invisible(View... views) {
        for (View view : views) {
            if (view.getVisibility() != View.INVISIBLE) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * make one or more views invisible.
     *
     * @param ids target resources' ids
     */
    public void invisibleById(int... ids) {
        for (int id : ids) {
            View view = itemView.findViewById(id);
            if (view.getVisibility() != View.INVISIBLE) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }
}
