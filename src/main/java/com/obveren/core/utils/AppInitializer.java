package com.obveren.core.utils;

import android.app.Application;

import com.obveren.core.utils.exception.ExceptionListener;
import com.obveren.core.utils.exception.ExceptionReporter;
import com.obveren.core.widget.imagecache.DiskCache;

/**
 * Sets up what core needs before use; called by AppContext.init.
 */
public class AppInitializer {
    /**
     * Keeps a repeated init from adding the logcat listener twice.
     */
    private static boolean listenerAdded;

    public static void init(Application application) {
        // Runs on every call, unlike the listener registration below.
        DiskCache.init(null);
        // Reports go to logcat; the app may add more listeners.
        if (!listenerAdded) {
            listenerAdded = true;
            ExceptionReporter.addListener(new ExceptionListener() {
                @Override
                public void handle(Throwable throwable) {
                    Logger.e(throwable);
                }
            });
        }
    }
}
