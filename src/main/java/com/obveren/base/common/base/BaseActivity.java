package com.obveren.base.common.base;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.Window;

import com.obveren.base.utils.StatusBarUtils;

/**
 * App activity over core's BaseActivity: hosts fragments in the content view and styles the status bar.
 */
public class BaseActivity extends com.obveren.core.base.BaseActivity {

    /**
     * Adds the fragment to the content view; it is not put on the back stack.
     */
    public void addFragmentNoBackStack(Fragment fragment) {
        // commit() runs the transaction later on the main thread; if called after the activity has
        // saved its state, it throws.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }

    /**
     * Replaces whatever fragment the content view holds; it is not put on the back stack.
     */
    public void replaceFragmentNoBackStack(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    /**
     * Draws the status bar in the given colour (API 21+).
     */
    public void applyStatusBarStyle(int color) {
        // setStatusBarColor exists only from API 21, so on older systems this call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The status bar colour is drawn only when translucent status is off and the window
            // draws the bar backgrounds, so both flags come before the colour.
            StatusBarUtils.clearTranslucentStatus(window);
            StatusBarUtils.drawSystemBarBackgrounds(window);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Core's hideById under the name the screens call.
     */
    protected void hideViews(int... ids) {
        hideById(ids);
    }

    /**
     * Looks up the screen's views; a screen that needs it calls it after setContentView.
     */
    protected void initViews() {
    }
}
