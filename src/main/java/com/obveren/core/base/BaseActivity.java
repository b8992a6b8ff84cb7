/*
 * Base AppCompatActivity that tracks a coarse lifecycle state, ties Rx subscriptions to its own
 * lifetime, optionally watches connectivity, and offers view helpers. Each request overload
 * subscribes through RxHelper and stores the Disposable in a list that onDestroy disposes. When
 * shouldMonitorNetwork returns true, onCreate registers a connectivity receiver; the receiver
 * forwards changes to onNetworkConnected or onNetworkDisconnected, which pass them to resumed,
 * visible BaseFragments. Back presses go first to resumed, user-visible BaseFragments. Several
 * framework calls are wrapped so that their exceptions are reported instead of thrown.
 */
package com.obveren.core.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obveren.core.http.ResultCallback;
import com.obveren.core.http.ResultCallback2;
import com.obveren.core.http.ResultCallback3;
import com.obveren.core.http.ResultCallback4;
import com.obveren.core.http.RxHelper;
import com.obveren.core.utils.ClickUtils;
import com.obveren.core.utils.Logger;
import com.obveren.core.utils.NetworkUtils;
import com.obveren.core.utils.SafeTask;
import com.obveren.core.utils.exception.ExceptionReporter;
import com.obveren.core.widget.imagecache.BitmapCache;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.LinkedList;
import java.util.List;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * onPause sets the state back to STATE_CREATED, so STATE_CREATED means created or paused but
     * not currently resumed.
     */
    public static final int STATE_CREATED = 1;
    public static final int STATE_RESUMED = 2;
    public static final int STATE_STOPPED = 3;
    public static final int STATE_DESTROYED = 4;

    /**
     * Starts at 0 before onCreate, so every is* check returns false until then.
     */
    private int state;


    /**
     * Entries are never removed here; finished and live subscriptions are all checked together in
     * onDestroy.
     */
    private LinkedList<Disposable> disposables = new LinkedList<>();

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * Subscribes through RxHelper and tracks the returned Disposable, so onDestroy cancels the
     * request if it is still running.
     */
    public <T> Disposable request(Observable<T> observable, ResultCallback<T> resultCallback) {
        Disposable disposable = RxHelper.subscribe(observable, resultCallback);
        disposables.add(disposable);
        return disposable;
    }

    /**
     * Same tracking as the single-source overload, with the two sources handed to
     * RxHelper.subscribeZip2.
     */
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

    private BroadcastReceiver networkReceiver;

    /**
     * Subclasses return true to get network callbacks. It is read once, during onCreate, so a
     * later change of answer has no effect.
     */
    protected boolean shouldMonitorNetwork() {
        return false;
    }

    /**
     * Logs, then forwards to each fragment of the support manager that is a BaseFragment, resumed
     * and visible. BaseFragment repeats this for its own children, so the event reaches nested
     * fragments.
     */
    protected void onNetworkDisconnected() {
        Logger.e(getClass().getName() + " onNetDisconnect");
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseFragment && fragment.isResumed() && fragment.isVisible()) {
                    ((BaseFragment) fragment).onNetworkDisconnected();
                }
            }
        }
    }

    /**
     * Same fan-out as the disconnect case, passing isWifi through unchanged.
     */
    protected void onNetworkConnected(boolean isWifi) {
        Logger.e(getClass().getName() + " onNetConnected isWifi=" + isWifi);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseFragment && fragment.isResumed() && fragment.isVisible()) {
                    ((BaseFragment) fragment).onNetworkConnected(isWifi);
                }
            }
        }
    }

    /**
     * onStop sets STATE_STOPPED and onDestroy STATE_DESTROYED.
     */
    public boolean isCreated() {
        // A paused activity also returns true here.
        return state == STATE_CREATED;
    }

    public boolean isStateResumed() {
        return state == STATE_RESUMED;
    }

    public boolean isStopped() {
        return state == STATE_STOPPED;
    }

    /**
     * Empty hook for subclasses; this class does not call it.
     */
    protected void onLoad() {

    }

    protected void hide(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * please see {@link #hide(View...)}
     */
    protected void hideById(int... ids) {
        for (int id : ids) {
            // Each id must resolve to a view in the current layout; for an unknown id,
            // findViewById returns null and this call throws.
            findViewById(id).setVisibility(View.GONE);
        }
    }

    /**
     * @see #showById(int[])
     */
    protected void show(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示一个或多个View(设置View的可见性为 View.VISIBLE)
     *
     * @param ids 资源id, e.g. "R.id.view_in_layout".
     */
    protected void showById(int... ids) {
        for (int id : ids) {
            findViewById(id).setVisibility(View.VISIBLE);
        }
    }

    /**
     * please see {@link #invisibleById(int[])}
     */
    protected void invisible(View... views) {
        for (View view : views) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 隐藏一个或多个View, 保持View的位置不变(设置View的可见性为 View.INVISIBLE)
     *
     * @param ids 资源id, e.g. "R.id.view_in_layout".
     */
    protected void invisibleById(int... ids) {
        for (int id : ids) {
            findViewById(id).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置TextView的文本(拥有非空校验)
     */
    protected void setTextById(@IdRes int id, Object txt) {
        setText(findViewById(id), txt);
    }

    /**
     * @param v   TextView子类或可强制转型成TextView的View的子类
     * @param txt 需要被设置的文本
     */
    protected void setText(View v, Object txt) {
        // A null value takes the CharSequence branch and clears the text. Any other object is
        // shown through String.valueOf, so Integer 5 becomes "5". v must be a TextView or the cast
        // throws ClassCastException.
        if (txt == null || txt instanceof CharSequence) {
            ((TextView) v).setText((CharSequence) txt);
        } else {
            ((TextView) v).setText(String.valueOf(txt));
        }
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
        // Ids are resolved in order, so views[i] matches ids[i]; an unknown id leaves a null entry
        // in the array.
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = findViewById(ids[i]);
        }
        setClickListener(listener, views);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        state = STATE_CREATED;
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so shouldMonitorNetwork is asked once per activity instance.
        registerNetworkReceiver();
    }

    @Override
    protected void onResume() {
        state = STATE_RESUMED;
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, getIntent would keep returning the intent that first launched the
        // activity.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        state = STATE_CREATED;
        super.onPause();
    }

    @Override
    protected void onStop() {
        state = STATE_STOPPED;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancels every tracked subscription that is still active; null entries added through
        // addDisposable are skipped.
        state = STATE_DESTROYED;
        super.onDestroy();
        for (Disposable disposable : disposables) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        // networkReceiver is non-null only when onCreate built it.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

    private void registerNetworkReceiver() {
        try {
            if (!shouldMonitorNetwork()) {
                return;
            }
            networkReceiver = new BroadcastReceiver() {
                // only a change between connected and disconnected is reported
                boolean wasConnected = -1 != NetworkUtils.getNetworkType(BaseActivity.this);

                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        // The code treats -1 from NetworkUtils.getNetworkType as no connection.
                        int networkType = NetworkUtils.getNetworkType(context);
                        boolean isConnected = -1 != NetworkUtils.getNetworkType(BaseActivity.this);
                        // Example: wasConnected is true and a broadcast arrives with the network
                        // lost. isConnected is false, so the flag flips and onNetworkDisconnected
                        // runs. A second such broadcast finds both values false and is ignored.
                        if (isConnected != wasConnected) {
                            wasConnected = isConnected;
                            // networkType is read from the receiver context and the flag from the
                            // activity, so both calls must agree for the branch to match.
                            if (networkType == -1) {
                                onNetworkDisconnected();
                            } else {
                                // Any connected type other than TYPE_WIFI, for example mobile
                                // data, passes false.
                                onNetworkConnected(networkType == ConnectivityManager.TYPE_WIFI);
                            }
                        }
                    } catch (Exception e) {
                        ExceptionReporter.report(e);
                    }
                }
            };
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            // A failure here is reported and monitoring stays off for this activity.
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                // Null, non-resumed or user-hidden fragments are skipped. The first BaseFragment
                // that returns true consumes the event.
                if (fragment == null || !fragment.isResumed() || !fragment.getUserVisibleHint()) {
                    continue;
                }

                if (fragment instanceof BaseFragment) {
                    if (((BaseFragment) fragment).handleBackPressed()) {
                        // 该Fragment处理了Back事件
                        return;
                    }
                }
            }
        }

        // Reached when no fragment handled the back press.
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        try {
            // Launch failures, such as ActivityNotFoundException when no app handles the intent,
            // are reported instead of crashing the activity.
            super.startActivityForResult(intent, requestCode, options);
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        BitmapCache.getInstance().trimIfLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Runs for every trim level, not only the severe ones.
        BitmapCache.getInstance().evictUnused();
    }

    protected void postToDecor(SafeTask runnable) {
        // If there is no window or decor view, the task is dropped silently and never runs.
        if (getWindow() == null || getWindow().getDecorView() == null) {
            return;
        }
        getWindow().getDecorView().post(runnable);
    }

    protected void postToDecorDelayed(SafeTask runnable, long delayMillis) {
        if (getWindow() == null || getWindow().getDecorView() == null) {
            return;
        }
        getWindow().getDecorView().postDelayed(runnable, delayMillis);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isHandledByActivity = false;
        try {
            // If super throws, the method returns false, as if the event were unhandled.
            isHandledByActivity = super.dispatchKeyEvent(event);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }

        return isHandledByActivity;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isHandledByActivity = false;
        try {
            isHandledByActivity = super.onTouchEvent(event);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }

        return isHandledByActivity;
    }
}
