/*
 * Opens the QR code scanner for the React Native side as "TRCEcardScanner". scanEcard starts
 * QrCodeScanActivity through BridgeActivity so the result comes back to a BridgeCallback, then
 * sends the scanned text to the callback 250 ms later. scan only opens the scanner and collects no
 * result.
 */
package io.prinevel.cube.component.rn.handler;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.obveren.core.base.BridgeActivity;
import com.obveren.core.base.BridgeCallback;
import com.obveren.core.utils.exception.ExceptionReporter;

import io.prinevel.cube.component.QrCodeScanActivity;
import io.prinevel.cube.component.rn.RnDispatcher;

/**
 * 二维码扫描处理，RN到Native
 */
public class Rn2NativeScanHandler extends ReactContextBaseJavaModule {

    @Override
    public String getName() {
        return "TRCEcardScanner";
    }


    public Rn2NativeScanHandler(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void scanEcard(final Callback callback) {

        // no activity in the foreground: nothing to start the scan from, as a cancel no callback
        if (getCurrentActivity() == null) {
            return;
        }
        BridgeActivity.start(QrCodeScanActivity.createIntent(getCurrentActivity()),
                new BridgeCallback() {

                    @Override
                    public void onActivityResult(BridgeActivity activity, int resultCode, Intent data) {
                        try {
                            // The bridge activity is finished first, whatever the result, so it
                            // closes even when the result is not RESULT_OK or reading the result
                            // throws.
                            activity.finish();

                            // Any other result code, such as a cancel, ends without a reply.
                            if (Activity.RESULT_OK == resultCode) {
                                // A null data intent throws here and is reported by the outer
                                // catch, with no reply.
                                final String scannedText = data.getStringExtra(QrCodeScanActivity.RESULT_KEY);

                                RnDispatcher.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            callback.invoke(scannedText);
                                        } catch (Exception e) {
                                            ExceptionReporter.report(e);
                                        }
                                    }
                                }, 250);

                            }
                        } catch (Exception e) {
                            ExceptionReporter.report(e);
                        }
                    }
                });
    }

    @ReactMethod
    public void scan() {
        // no activity in the foreground: nothing to start the scan from
        if (getCurrentActivity() == null) {
            return;
        }
        Intent intent = QrCodeScanActivity.createIntent(getCurrentActivity());
        // Plain startActivity, so the scanned text is not returned to the JS side.
        getCurrentActivity().startActivity(intent);
    }
}
