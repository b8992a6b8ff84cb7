/*
 * Hands a URI to ShareService for sharing on behalf of the React Native side as
 * "TRCNativeShareUtil" and reports the outcome through a success or a failure callback, each call
 * guarded by ExceptionReporter.
 */
package io.prinevel.cube.component.rn.handler;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.obveren.base.action.ActionCallback;
import com.obveren.base.action.service.ShareService;
import com.obveren.core.utils.exception.ExceptionReporter;

/**
 * 分享方式：调用宿主程序的分享能力
 */
public class Rn2NativeShareHandler extends ReactContextBaseJavaModule {

    public Rn2NativeShareHandler(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "TRCNativeShareUtil";
    }

    @ReactMethod
    public void shareUri(final String uri, final Callback success, final Callback failure) {

        // Without a current activity or a URI it returns at once, and neither callback is invoked.
        if (getCurrentActivity() == null || uri == null) return;

        ShareService.openUri(getCurrentActivity(), uri, new ActionCallback() {
            @Override
            public void onSuccess(String platform) {
                try {
                    // Builds the JSON text by hand: platform "abc" gives {"platform":"abc"}.
                    success.invoke("{\"platform\":\"" + platform + "\"}");
                } catch (Exception e) {
                    ExceptionReporter.report(e);
                }
            }

            @Override
            public void onFailure(String platform) {
                try {
                    // The failure callback gets no arguments; the platform is not passed on.
                    failure.invoke();
                } catch (Exception e) {
                    ExceptionReporter.report(e);
                }
            }
        });
    }
}
