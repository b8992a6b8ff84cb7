/*
 * Handler subclass whose `dispatchMessage` catches any `Exception` or `Error` raised by a callback
 * or by `handleMessage`. It logs the stack trace instead of letting the throwable escape to the
 * looper thread.
 */
package com.obveren.core.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class SafeHandler extends Handler {
    public SafeHandler() {
    }

    public SafeHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (Exception e) {
            Logger.e(SafeHandler.class.getName(), Log.getStackTraceString(e));
        } catch (Error e) {
            Logger.e(SafeHandler.class.getName(), Log.getStackTraceString(e));
        }
    }
}
