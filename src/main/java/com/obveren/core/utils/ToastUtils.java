/*
 * Posts each toast to the main looper, so background threads can show one too. showToast is an
 * alias of show.
 */
package com.obveren.core.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.obveren.core.base.AppContext;

/**
 * Shows a short toast from any thread; an empty message shows nothing.
 */
public class ToastUtils {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void show(final String msg) {
        // TextUtils.isEmpty treats null and "" alike, so neither posts anything.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The application context is used, so no activity is needed to show the toast.
                Toast.makeText(AppContext.getApplication(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(String msg) {
        show(msg);
    }
}
