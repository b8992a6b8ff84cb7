package com.obveren.base.utils;

import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {

    public static void clearTranslucentStatus(Window window) {
        // Translucent status overrides the status bar colour, so it is cleared before a colour is
        // set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * Lets the window draw the system bars' background (API 21+), so setStatusBarColor takes effect.
     */
    public static void drawSystemBarBackgrounds(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }
}
