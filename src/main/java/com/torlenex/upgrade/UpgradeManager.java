/*
 * Tracks the app's foreground activity in the main process and, each time an activity resumes,
 * decides whether to open UpgradeDialogActivity for the stored upgrade record. init registers the
 * lifecycle callbacks, plus a listener callback that saves a changed upgrade record and clears the
 * reminded flag. checkVersion and activities annotated CheckUpgradeOnStop add similar callbacks to
 * the same listener. The static fields are shared by every callback, so init must run first;
 * before that, checkVersion only logs an error.
 */
package com.torlenex.upgrade;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.List;

public class UpgradeManager {
    /**
     * Set only after the main-process check passes; checkVersion refuses to run while this is
     * false.
     */
    static boolean initialized = false;

    static UpgradeListener upgradeChecker;
    static Application application;
    /**
     * Holds the most recently created or resumed activity; showUpgradeDialog opens the dialog from
     * it.
     */
    static Activity currentActivity;

    static Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            application = activity.getApplication();
            currentActivity = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Recorded before any early return, so showUpgradeDialog and the stop check see this
            // activity even when no dialog is shown.
            currentActivity = activity;

            UpgradeInfo upgradeInfo = UpgradeState.getUpgradeInfo();
            if (upgradeInfo == null) {
                return;
            }

            String lastCheckVersion = upgradeInfo.version;
            // The dialog is considered only when the stored version is newer than the installed one.
            if (compareVersions(lastCheckVersion, getVersionName()) <= 0) {
                return;
            }
            // The reminded flag blocks the dialog for every status; it is cleared whenever a
            // changed record is saved.
            if (UpgradeState.isReminded()) {
                return;
            }
            if (UpgradeState.isVersionIgnored(lastCheckVersion)) {
                return;
            }

            // 不弹窗的页面
            if (activity.getClass().isAnnotationPresent(NoUpgradeDialog.class)) {
                return;
            }

            // 自身不能触发自己
            if (activity instanceof UpgradeDialogActivity) {
                return;
            }

            maybeShowUpgradeDialog(activity, upgradeInfo);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (!activity.getClass().isAnnotationPresent(CheckUpgradeOnStop.class)) {
                return;
            }

            // The next activity resumes before the previous one stops, so this check passes when
            // the annotated activity goes to the background, not when it opens another activity in
            // the app.
            if (currentActivity != activity) {
                return;
            }

            // Failed checks and unchanged records are dropped; a different record is saved with
            // reminded reset, so the next resume can show it.
            upgradeChecker.addCallback((success, info) -> {
                if (!success) {
                    return;
                }
                if (info.equals(UpgradeState.getUpgradeInfo())) {
                    return;
                }
                UpgradeState.saveUpgradeInfo(info);
                UpgradeState.setReminded(false);
            });
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * NORMAL is skipped once reminded. INSTALL shows only when UpgradeGate allows, and otherwise
     * records a skip. FORCE is skipped only for an ignored version, NONE always shows, and unknown
     * statuses never do. upgradeInfo itself is not put into the intent.
     */
    private static void maybeShowUpgradeDialog(Activity activity, UpgradeInfo upgradeInfo) {
        boolean skipDialog = false;

        String lastCheckVersion = upgradeInfo.version;
        switch (upgradeInfo.status) {
            case UpgradeInfo.STATE_NORMAL:
                // 不强制，只提醒一次
                if (UpgradeState.isReminded()) {
                    skipDialog = true;
                }

                break;

            case UpgradeInfo.STATE_INSTALL:
                // 不强制，提醒多次
                if (!UpgradeGate.shouldRemind()) {
                    UpgradeGate.recordSkip();
                    skipDialog = true;
                }
                break;

            case UpgradeInfo.STATE_FORCE:
                // 强制更新
                if (UpgradeState.isVersionIgnored(lastCheckVersion)) {
                    skipDialog = true;
                }
                break;

            case UpgradeInfo.STATE_NONE:
                break;

            default:
                skipDialog = true;
                break;
        }

        if (!skipDialog) {
            activity.startActivity(new Intent(activity, UpgradeDialogActivity.class));
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Finds the entry whose pid matches this process and compares its name with the package name,
     * which is the default main process name; returns false when no entry matches.
     */
    public static boolean isMainProcess(Application application) {
        ActivityManager am = ((ActivityManager) application
                .getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = application.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            try {
                if (info.pid == myPid) {
                    return mainProcessName.equals(info.processName);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * Secondary processes return here, so they never register callbacks or set initialized.
     */
    public static void init(Application application, UpgradeListener upgradeChecker) {
        if (!isMainProcess(application)) {
            return;
        }

        UpgradeManager.application = application;
        UpgradeManager.upgradeChecker = upgradeChecker;
        initialized = true;

        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);

        // 监听版本更新
        UpgradeManager.upgradeChecker.addCallback((success, info) -> {
            if (!success) {
                return;
            }

            // Skipping an equal record keeps a repeated fetch from resetting the reminded flag, so
            // an already-reminded upgrade is not shown again.
            if (info.equals(UpgradeState.getUpgradeInfo())) {
                return;
            }

            UpgradeState.saveUpgradeInfo(info);
            UpgradeState.setReminded(false);
        });
    }

    /**
     * 检查版本
     *  @param callback 回调函数，其中第一个参数为：是否操作成功；第二个参数为：服务端返回的UpgradeInfo保存在本地后的值
     *
     */
    public static void checkVersion(UpgradeCallback callback) {
        if (!initialized) {
            warnNotInitialized();
            return;
        }
        // Unlike the callback in init, this saves every successful result and leaves the reminded
        // flag alone. The caller always gets the stored record, so on failure it receives the
        // previously saved one, which may be null.
        upgradeChecker.addCallback((success, info) -> {
            if (success) {
                UpgradeState.saveUpgradeInfo(info);
            }

            callback.onResult(success, UpgradeState.getUpgradeInfo());
        });
    }

    private static void warnNotInitialized() {
        UpgradeLog.logError("VersionUpgrade " + "在调用checkVersion(...)之前需要先调用init(...)");
    }

    /**
     * 按数字逐段比较版本号，如 1.10.0 > 1.9.0
     */
    static int compareVersions(String left, String right) {
        // Segments are compared left to right and missing ones count as 0. For example, "1.10.0"
        // vs "1.9": 1 equals 1, then 10 > 9, so the result is positive; "1.0" equals "1". A null
        // right becomes "null", which parses as 0.
        String[] a = left.split("\\."), b = String.valueOf(right).split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int c = Long.compare(versionPart(a, i), versionPart(b, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i) {
        // Removes the first non-digit and everything after it, so "2-beta" gives 2 and "rc1" gives
        // 0.
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /**
     * 获取本地软件应用的版本名
     * @return 版本名，如：1.0.0
     */
    static String getVersionName() {
        // This fallback is returned when the package lookup fails, so any stored version above 0
        // counts as newer.
        String version = "0";
        try {
            version = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return version;
    }

    /**
     * 立即弹出版本更新Dialog
     */
    public static void showUpgradeDialog() {
        // Clearing both flags lets NORMAL and FORCE records show, while INSTALL still depends on
        // UpgradeGate; the version, annotation and self checks done on resume are bypassed.
        UpgradeState.setReminded(false);
        UpgradeState.setIgnoredVersion(null);
        maybeShowUpgradeDialog(currentActivity, UpgradeState.getUpgradeInfo());
    }
}
