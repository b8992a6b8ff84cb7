/*
 * Thin wrappers over android.util.Log under the single tag "Logger". The error methods are aliases
 * of e, and each message goes through String.valueOf, so a null message is logged as the text
 * null. writeToFile is synchronized on the class, so lines written by concurrent callers are not
 * interleaved. Any IO failure in it is logged through e and not thrown.
 */
package com.obveren.core.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 日志工具，写到 logcat；writeToFile 追加到应用的 log 目录。
 */
public class Logger {
    private static final String TAG = "Logger";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void error(Throwable t) {
        e(t);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    /**
     * Appends content to log/fileName under the app's external files dir (internal if none).
     * Called from any thread.
     */
    public static synchronized void writeToFile(String content, String fileName, Context context) {
        File dir = context.getExternalFilesDir("log");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "log");
        }
        // The result of mkdirs is ignored; if the directory can't be made, opening the stream
        // throws and that IOException is logged.
        dir.mkdirs();
        // true opens the file in append mode, and try-with-resources closes the stream even when
        // the write fails.
        try (OutputStream out = new FileOutputStream(new File(dir, fileName), true)) {
            out.write((content + "\n").getBytes("UTF-8"));
        } catch (IOException e) {
            e(e);
        }
    }
}
