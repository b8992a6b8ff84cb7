/*
 * Holds process-wide static references to the Application and to the latest resumed Activity. A
 * lifecycle callback that init registers on the application keeps that Activity reference current.
 * init must run before getApplication, getCurrentActivity or isMainProcess give useful results,
 * because until then the application reference is null. The resumed flag turns true on each resume
 * and false on each pause, so it tells whether the tracked activity is in the foreground.
 */
package com.obveren.core.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.obveren.core.utils.AppInitializer;
import com.obveren.core.utils.exception.ExceptionReporter;

public class AppContext {
    private static Application application;

    private static boolean resumed;

    /**
     * Only resume, pause and destroy change state; the other callbacks are empty.
     */
    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Cleared when this activity is destroyed; it can still point to a paused one.
            currentActivity = activity;
            resumed = true;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // When switching from activity A to B, A pauses before B resumes, so the flag ends
            // true. It stays false only while no activity is resumed.
            resumed = false;
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // The reference is cleared only when the destroyed activity is the tracked one.
            // Destroying an older activity in the back stack leaves the reference to the resumed
            // one in place.
            if (currentActivity == activity) {
                currentActivity = null;
            }
        }
    };

    public static Application getApplication() {
        return application;
    }

    /**
     * Package-private; written by the lifecycle callbacks and reset by init.
     */
    static Activity currentActivity;

    @Nullable
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static boolean isActivityResumed() {
        return resumed;
    }

    public static void init(Application application) {
        AppContext.application = application;
        // A new application has no activity yet (Robolectric starts one per test in the same process).
        currentActivity = null;
        resumed = false;
        AppInitializer.init(application);
        AppContext.application.registerActivityLifecycleCallbacks(lifecycleCallbacks);

    }

    /**
     * 判断当前进程是否为应用的主进程
     */
    public static boolean isMainProcess() {
        // Looks up this process's pid among the running app processes. The match counts as the
        // main process only when its name equals the package name, since extra processes declared
        // with a ":" suffix carry a longer name.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) AppContext.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            try {
                if (appProcess.pid == pid) {
                    return AppContext.getApplication().getPackageName().equals(
                            appProcess.processName);
                }
            } catch (Exception e) {
                // An exception while comparing is reported and the loop moves on to the next
                // entry.
                ExceptionReporter.report(e);
            }
        }
        // Reached when no entry has this pid.
        return false;
    }
}
