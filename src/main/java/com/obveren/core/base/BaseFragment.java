/*
 * Support Fragment base that inflates its layout once, ties Rx subscriptions to its lifetime, and
 * offers null-tolerant view helpers over rootView. Subclasses supply a layout through getLayoutId;
 * onCreateView inflates it on the first call and hands the root to onViewCreated(View). Later
 * calls return the same view. The request overloads store Disposables that onDestroy disposes.
 * BaseActivity passes back presses and network changes down to this class. handleBackPressed,
 * onNetworkConnected and onNetworkDisconnected then pass them on to child fragments.
 */
package com.obveren.core.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obveren.core.http.ResultCallback;
import com.obveren.core.http.ResultCallback2;
import com.obveren.core.http.ResultCallback3;
import com.obveren.core.http.ResultCallback4;
import com.obveren.core.http.RxHelper;
import com.obveren.core.utils.ClickUtils;
import com.obveren.core.utils.FragmentLifecycleHelper;
import com.obveren.core.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.LinkedList;
import java.util.List;

public class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds every subscription made through request or addDisposable until onDestroy.
     */
    private LinkedList<Disposable> disposables = new LinkedList<>();

    /**
     * Returning null means no layout: onCreateView then returns null and the id-based helpers do
     * nothing.
     */
    protected Integer getLayoutId() {
        return null;
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public <T> Disposable request(Observable<T> observable, ResultCallback<T> resultCallback) {
        Disposable disposable = RxHelper.subscribe(observable, resultCallback);
        disposables.add(disposable);
        return disposable;
    }

    public <X, Y> Disposable request(Observable<X> observable1, Observable<Y> observable2, ResultCallback2<X, Y> resultCallback2) {
        Disposable disposable = RxHelper.subscribeZip2(observable1, observable2, resultCallback2);
        disposables.add(disposable);
        return disposable;
    }

    public <X, Y, Z> Disposable request(Observable<X> observable1, Observable<Y> observable2, Observable<Z> observable3, ResultCallback3<X, Y, Z> resultCallback3) {
        Disposable disposable = RxHelper.subscribeZip3(observable1, observable2, observable3, resultCallback3);
        disposables.add(disposable);
        return disposable;
    }

    public <A, B, C, D> Disposable request(Observable<A> observable1, Observable<B> observable2, Observable<C> observable3, Observable<D> observable4, ResultCallback4<A, B, C, D> resultCallback4) {
        Disposable disposable = RxHelper.subscribeZip4(observable1, observable2, observable3, observable4, resultCallback4);
        disposables.add(disposable);
        return disposable;
    }

    /**
     * This one-argument hook is separate from the framework's onViewCreated(View, Bundle). It is
     * called only from onCreateView, right after the first inflation.
     */
    protected void onViewCreated(View view) {

    }

    /**
     * Usable only after onCreateView has set rootView; an unknown id throws
     * IllegalArgumentException through findViewIn.
     */
    protected <T extends View> T findView(@IdRes int id) {
        if (rootView == null) {
            throw new IllegalStateException("此方法需要在onCreateView()调用之后方可使用");
        }
        return findViewIn(id, rootView);
    }

    /**
     * get view from the given root view by id.
     *
     * @param id       id
     * @param rootView target view
     * @return target view
     * @throws IllegalArgumentException
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewIn(int id, View rootView) {
        View view = rootView.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("Id 不正确");
        }
        // The cast is unchecked, so a wrong T surfaces as ClassCastException where the caller
        // assigns the result.
        return (T) view;
    }

    /**
     * hide one or more views.
     */
    protected void hide(View... views) {
        // Null entries are skipped, and visibility is written only when it actually changes.
        for (View view : views) {
            if (view != null && view.getVisibility() != View.GONE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * hide one or more views.
     * please see {@link #hide(View...)}
     */
    protected void hideById(int... ids) {
        // Does nothing before the view exists. Unknown ids are skipped here, whereas findView
        // throws for them.
        if (rootView != null) {
            for (int id : ids) {
                View view = rootView.findViewById(id);
                if (view != null && view.getVisibility() != View.GONE) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * show one or more views.
     */
    protected void makeVisible(View... views) {
        for (View view : views) {
            if (view != null && view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * show one or more views.
     *
     * @param ids target resources' ids
     */
    protected void showById(int... ids) {
        if (rootView != null) {
            for (int id : ids) {
                View view = rootView.findViewById(id);
                if (view != null && view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * make one or more views invisible.
     * please see {@link #invisibleById(int...)}
     */
    protected void invisible(View... views) {
        for (View view : views) {
            if (view != null && view.getVisibility() != View.INVISIBLE) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * make one or more views invisible.
     *
     * @param ids target resources' ids
     */
    protected void invisibleById(int... ids) {
        if (rootView != null) {
            for (int id : ids) {
                View view = rootView.findViewById(id);
                if (view != null && view.getVisibility() != View.INVISIBLE) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * set text of a TextView by id.
     */
    protected void setTextById(@IdRes int id, @Nullable Object txt) {
        if (rootView != null) {
            // The result is typed as TextView, so a view of another type at this id throws
            // ClassCastException.
            TextView tv = rootView.findViewById(id);
            if (tv != null) {
                setTextOf(tv, txt);
            }
        }
    }

    /**
     * @param v   TextView 子类
     * @param txt 需要被设置的文本
     */
    protected void setTextOf(View v, @Nullable Object txt) {
        if (v != null) {
            TextView tv = (TextView) v;
            // null clears the text; a non-CharSequence goes through String.valueOf, so 3.5 shows
            // as "3.5".
            if (txt == null) {
                tv.setText(null);
            } else {
                if (txt instanceof CharSequence) {
                    tv.setText((CharSequence) txt);
                } else {
                    tv.setText(String.valueOf(txt));
                }
            }
        }
    }

    /**
     * 当在当前Activity中切换Fragment时，默认会对所有可见的Fragment发送Back事件，如果Fragment返回true的话，则以后的都不再处理，否则继续处理
     *
     * @return true 该Fragment处理了Back事件
     */
    public boolean handleBackPressed() {
        // The base version consumes nothing itself. It returns true only when an override among
        // the resumed, user-visible BaseFragment descendants returns true, searching each child's
        // subtree in order.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (fragment.isResumed() && fragment.getUserVisibleHint()) {
                    if (fragment instanceof BaseFragment) {
                        if (((BaseFragment) fragment).handleBackPressed()) {
                            // 该Fragment处理了Back事件
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * 为一个或多个View设置Click监听器
     *
     * @param listener click listener
     */
    protected void setClickListener(View.OnClickListener listener, View... views) {
        ClickUtils.setSafeClickListener(listener, views);
    }

    /**
     * set click listener to views that by id
     */
    protected void setClickListenerById(View.OnClickListener listener, int... ids) {
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // rootView must already be set, because it is dereferenced directly here.
            views[i] = rootView.findViewById(ids[i]);
        }
        setClickListener(listener, views);
    }

    protected View rootView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated only once. attachToRoot is false because the framework adds the returned view
        // to the container itself.
        if (rootView == null && getLayoutId() != null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            onViewCreated(rootView);
        }
        return rootView;
    }

    @Override
    @CallSuper
    public void onPause() {
        super.onPause();
        FragmentLifecycleHelper.onFragmentPause(BaseFragment.this);
    }


    @Override
    @CallSuper
    public void onDestroy() {
        super.onDestroy();
        // Cancels tracked subscriptions that are still active when the fragment is destroyed.
        for (Disposable disposable : disposables) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * No-op when the fragment is not attached and getActivity returns null.
     */
    protected void finishParentActivity() {
        Activity parent = getActivity();
        if (parent != null) {
            parent.finish();
        }
    }

    /**
     * Logs, then forwards to each child BaseFragment that is resumed and visible; each of those
     * repeats this for its own children.
     */
    protected void onNetworkDisconnected() {
        Logger.e(getClass().getName() + " onNetDisconnect");
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseFragment && fragment.isResumed() && fragment.isVisible()) {
                    ((BaseFragment) fragment).onNetworkDisconnected();
                }
            }
        }
    }

    protected void onNetworkConnected(boolean isWifi) {
        Logger.e(getClass().getName() + " onNetConnected isWifi=" + isWifi);
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseFragment && fragment.isResumed() && fragment.isVisible()) {
                    ((BaseFragment) fragment).onNetworkConnected(isWifi);
                }
            }
        }
    }

}
