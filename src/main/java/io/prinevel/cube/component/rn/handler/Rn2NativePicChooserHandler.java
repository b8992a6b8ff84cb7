/*
 * Lets the React Native side pick pictures as "TRCPicChooser": choosePic starts PicturesActivity
 * with the single flag and, for each onPicked call, sends the picked file's path to the callback
 * 250 ms later; a cancel sends nothing.
 */
package io.prinevel.cube.component.rn.handler;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.obveren.base.activity.PicturesActivity;
import com.obveren.core.utils.exception.ExceptionReporter;

import io.prinevel.cube.component.rn.RnDispatcher;

import java.io.File;

public class Rn2NativePicChooserHandler extends ReactContextBaseJavaModule {

    public Rn2NativePicChooserHandler(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "TRCPicChooser";
    }


    @ReactMethod
    public void choosePic(boolean single, Callback callback) {
        PicturesActivity.start(
                getCurrentActivity(),
                single,
                new PicturesActivity.PictureCallback() {

                    @Override
                    public void onPicked(final File file) {
                        RnDispatcher.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // A null file makes getPath throw, which the catch reports
                                    // instead of passing on.
                                    callback.invoke(file.getPath());
                                } catch (Exception e) {
                                    ExceptionReporter.report(e);
                                }
                            }
                        }, 250);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }
}
