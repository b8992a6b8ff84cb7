/*
 * Reads the app's package info through the application held by AppContext and formats it, with
 * Build fields, into a version name and a multi-line debug text. getPackageInfo yields null when
 * there is no context or the lookup fails, and both callers turn that null into empty fields.
 */
package com.obveren.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.obveren.core.base.AppContext;

/**
 * 应用与设备信息.
 */
public class AppInfo {

    /**
     * The app's version name from its package, "" when it has none.
     */
    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 运行时信息: app version, package, device and system, one per line, for debug display.
     */
    public static String getRuntimeInfo() {
        PackageInfo info = getPackageInfo();
        // Without package info the version, code and package lines stay empty while the device and
        // system lines still fill.
        return "versionName: " + getVersionName()
                + "\nversionCode: " + (info == null ? "" : String.valueOf(info.versionCode))
                + "\npackage: " + (info == null ? "" : info.packageName)
                + "\ndevice: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nandroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    private static PackageInfo getPackageInfo() {
        Context context = AppContext.getApplication();
        if (context == null) {
            return null;
        }
        try {
            // Flag 0 asks only for the basic fields; an unknown package raises an exception,
            // caught below.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
