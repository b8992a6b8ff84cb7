package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng analytics' MobclickAgent. The served SDK (com.umeng.umsdk:analytics with
 * common) resolves, but its classes fail the JVM's bytecode verifier here (VerifyError: no stack map
 * frames), so it cannot load. Analytics is not rebuilt: these calls record nothing anywhere.
 */
public class MobclickAgent {
    public static void reportError(Context context, String error) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
