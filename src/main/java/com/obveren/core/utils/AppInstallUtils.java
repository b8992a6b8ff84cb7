/*
 * Tells whether an app is installed by asking the `PackageManager` for its package info. Three
 * wrappers apply this check to fixed package names.
 */
package com.obveren.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用安装工具类
 */
public class AppInstallUtils {
    /**
     * Success of `getPackageInfo` means installed, and `NameNotFoundException` means absent; any
     * other exception propagates to the caller.
     */
    public static boolean isAppInstalled(Context context, String pkg) {
        boolean installed = false;
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * 微信是否安装
     */
    public static boolean isWeChatInstalled(Context context)
    {
        return isAppInstalled(context, "com.tencent.mm");
    }

    /**
     * qq 是否安装
     */
    public static boolean isQqInstalled(Context context)
    {
        return isAppInstalled(context, "com.tencent.mobileqq");
    }

    /**
     * 微博是否安装
     */
    public static boolean isWeiboInstalled(Context context)
    {
        return isAppInstalled(context, "com.sina.weibo");
    }
}
