package io.prinevel.cube.component.rn;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the React Native modules' UI work on the main thread (their @ReactMethods are not called on it).
 */
public class RnDispatcher {
    /**
     * One handler on the main looper, made when the class loads; runnables posted from any thread
     * run on it in the order posted.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }
}
