/*
 * Exposes general helpers to the React Native side as "TRCNativeBridge": opening a URL through
 * UrlRouter from the current activity, storing a cookie in the CookieManager, finishing the
 * current activity, and logging a message that is also shown as a toast.
 */
package io.prinevel.cube.component.rn.handler;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.obveren.base.router.UrlRouter;
import com.obveren.core.utils.ToastUtils;
import com.obveren.core.utils.exception.ExceptionReporter;
import com.tencent.smtt.sdk.CookieManager;

/**
 * RN 2 Native 的基本交互
 * 包括各种打开，交互以及log
 */
public class Rn2NativeBridgeHandler extends ReactContextBaseJavaModule {

    public Rn2NativeBridgeHandler(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "TRCNativeBridge";
    }

    @ReactMethod
    public void openUrl(String url) {
        UrlRouter.open(getCurrentActivity(), url);
    }

    @ReactMethod
    public void setCookie(String url, String cookie) {
        Uri uri = Uri.parse(url);
        CookieManager.getInstance().setCookie(uri.getHost(), cookie);
    }


    @ReactMethod
    public void dismiss() {
        try {
            Activity activity = getCurrentActivity();
            // With no current activity this throws NullPointerException, which the catch reports
            // instead of passing on.
            activity.finish();
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @ReactMethod
    public void log(final String message) {
        Log.e("FromRn", message);
        // new Handler() uses the calling thread's Looper, so the toast runs from that thread's
        // queue.
        new Handler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(message);
                    }
                });
    }
}
