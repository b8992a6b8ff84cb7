package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for React Native's ReactApplicationContext (see ReactPackage for why): the context the native modules
 * share. The host activity passes its lifecycle on through onHostResume(activity), onHostPause() and
 * onHostDestroy(); the context keeps the resumed activity as the current one and tells the listeners.
 */
public class ReactApplicationContext extends ContextWrapper {

    private final CopyOnWriteArraySet<LifecycleEventListener> listeners = new CopyOnWriteArraySet<>();
    private WeakReference<Activity> currentActivity;

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }

    /**
     * Unlike React Native, a listener added while the host is already resumed gets no onHostResume
     * call here.
     */
    public void addLifecycleEventListener(LifecycleEventListener listener) {
        listeners.add(listener);
    }

    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    /** The host activity resumed: it becomes the current activity. */
    public void onHostResume(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        for (LifecycleEventListener listener : listeners) {
            listener.onHostResume();
        }
    }

    /** The host activity paused; it stays the current activity. */
    public void onHostPause() {
        for (LifecycleEventListener listener : listeners) {
            listener.onHostPause();
        }
    }

    /** The host activity is destroyed: there is no current activity any more. */
    public void onHostDestroy() {
        for (LifecycleEventListener listener : listeners) {
            listener.onHostDestroy();
        }
        currentActivity = null;
    }
}
