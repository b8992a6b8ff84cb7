/*
 * Sends error and warning messages to logcat under one tag, but only while the static enabled flag
 * is true, and it defaults to false.
 */
package com.torlenex.upgrade;

import android.util.Log;

public class UpgradeLog
{
    public static final String TAG = "Upgrade";
    public static boolean enabled = false;

    public static void logError(String message)
    {
        if (enabled)
            Log.e(TAG, message);
    }

    public static void logWarning(String message)
    {
        if (enabled)
            Log.w(TAG, message);
    }
}
