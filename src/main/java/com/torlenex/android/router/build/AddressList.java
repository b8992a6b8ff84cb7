/*
 * Keeps a fixed array of five activity classes and exposes it through one static getter for router
 * code to read.
 */
package com.torlenex.android.router.build;

import com.obveren.account.LoginActivity;
import com.obveren.base.webview.WebViewActivity;
import com.obveren.taiheapp.CustomShareActivity;

import io.prinevel.cube.component.MainActivity;
import io.prinevel.cube.component.rn.RnHostActivity;

public class AddressList
{
    private static final Class[] CLASSES = {
            MainActivity.class,
            RnHostActivity.class,
            CustomShareActivity.class,
            WebViewActivity.class,
            LoginActivity.class,
    };

    public static Class[] getAnnotatedClasses()
    {
        // Returns the shared array itself, so a change made by one caller is seen by every other
        // caller.
        return CLASSES;
    }
}
