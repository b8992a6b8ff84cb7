/*
 * Gives the React Native side fingerprint checks as "TRCTouchIDUtil". isSupported answers at once
 * with FingerprintUtils.isSupported(); authenticate builds and shows a FingerprintDialog on the
 * main thread and forwards its outcome to one of two callbacks. Every callback call is wrapped so
 * exceptions are reported through ExceptionReporter instead of escaping into the bridge.
 */
package io.prinevel.cube.component.rn.handler;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.obveren.base.fingerprint.FingerprintDialog;
import com.obveren.base.utils.FingerprintUtils;
import com.obveren.core.utils.exception.ExceptionReporter;

import io.prinevel.cube.component.rn.RnDispatcher;

/**
 * 指纹TouchID的设置
 */
public class Rn2NativeFingerHandler extends ReactContextBaseJavaModule {

    public Rn2NativeFingerHandler(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "TRCTouchIDUtil";
    }

    @ReactMethod
    public void isSupported(Callback callback) {
        try {
            // Invoked directly, without the 250 ms RnDispatcher delay the other handlers use.
            callback.invoke(FingerprintUtils.isSupported());
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @ReactMethod
    public void authenticate(String payType, final Callback successCallback, final Callback errorCallback) {
        // Posted through RnDispatcher because the dialog must be created and shown on the main
        // thread, while React methods are called on the bridge's own module thread.
        RnDispatcher.post(new Runnable() {
            @Override
            public void run() {
                FingerprintDialog dialog = new FingerprintDialog(getCurrentActivity(),
                        FingerprintDialog.MODE_VERIFY_FINGERPRINT_TERTIARY,
                        new FingerprintDialog.FingerprintListener() {
                            @Override
                            public void onSucceeded() {
                                try {
                                    // The success callback receives no arguments.
                                    successCallback.invoke();
                                } catch (Exception e) {
                                    ExceptionReporter.report(e);
                                }
                            }

                            @Override
                            public void onFailed(int code) {
                                try {
                                    // Maps the dialog's codes to the numbers passed to
                                    // errorCallback: 1 or 2 gives 1, 3 gives 2, and anything else,
                                    // for example 0 or 7, gives 3.
                                    switch (code) {
                                        case 1:
                                        case 2:
                                            errorCallback.invoke(1);
                                            break;
                                        case 3:
                                            errorCallback.invoke(2);
                                            break;
                                        default:
                                            errorCallback.invoke(3);
                                            break;
                                    }
                                } catch (Exception e) {
                                    ExceptionReporter.report(e);
                                }
                            }
                        });
                dialog.show();
            }
        });
    }


}
