/*
 * Trampoline activity that lets code without an Activity of its own start another activity for a
 * result. start stores the callback in a static SparseArray, then launches BridgeActivity with the
 * target intent and the key as extras. BridgeActivity looks the callback up, forwards its
 * lifecycle events and the result to it, and removes it in onDestroy. Exceptions thrown by the
 * callback are reported, not propagated, and transition animations are turned off both on entry
 * and on exit.
 */
package com.obveren.core.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.obveren.core.utils.exception.ExceptionReporter;

public class BridgeActivity extends Activity {
    public static final String EXTRA_INTENT = "Intent";
    public static final String EXTRA_KEY = "key";

    private BridgeCallback callback;

    // callbacks are kept by their hashCode, which is passed to the bridge activity as EXTRA_KEY
    private static SparseArray<BridgeCallback> callbacks = new SparseArray<>(1);

    public static void start(Intent intent, BridgeCallback callback) {
        // Two starts with the same callback before the first bridge is destroyed share one slot.
        int key = callback.hashCode();
        callbacks.put(key, callback);

        // Launches from the current activity when there is one, otherwise from the Application.
        // FLAG_ACTIVITY_NEW_TASK is needed when starting from a non-Activity context.
        Context context = AppContext.getCurrentActivity();
        if (context == null) {
            context = AppContext.getApplication();
        }

        Intent bridge = new Intent(context, BridgeActivity.class);
        bridge.putExtra(EXTRA_INTENT, intent);
        bridge.putExtra(EXTRA_KEY, key);
        bridge.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(bridge);

        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    public static void startWithoutIntent(BridgeCallback callback) {
        // With a null intent the bridge launches nothing and only delivers lifecycle calls to the
        // callback.
        start(null, callback);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the extra is missing; the callback lookup then normally yields null.
        int key = getIntent().getIntExtra(EXTRA_KEY, 0);
        callback = callbacks.get(key);

        Intent intent = getIntent().getParcelableExtra(EXTRA_INTENT);

        // Without its callback the bridge has nothing to hand a result to, so it closes.
        if (callback == null) {
            finish();
            return;
        }
        try {
            callback.onCreate(this);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }

        if (intent != null) {
            try {
                // Request code 0 is not passed on, since the bridge makes this single request.
                startActivityForResult(intent, 0);
            } catch (Exception e) {
                ExceptionReporter.report(e);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (callback != null) {
            try {
                callback.onResume(this);
            } catch (Exception e) {
                ExceptionReporter.report(e);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (callback != null) {
            try {
                callback.onPause(this);
            } catch (Exception e) {
                ExceptionReporter.report(e);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (callback != null) {
            try {
                callback.onDestroy(this);
            } catch (Exception e) {
                ExceptionReporter.report(e);
            }
        }

        // The entry is removed by the key from the intent, even when no callback was found.
        callbacks.remove(getIntent().getIntExtra(EXTRA_KEY, 0));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callback != null) {
            try {
                callback.onActivityResult(this, resultCode, data);
            } catch (Exception e) {
                ExceptionReporter.report(e);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish to suppress the exit animation.
        overridePendingTransition(0, 0);
    }

}
