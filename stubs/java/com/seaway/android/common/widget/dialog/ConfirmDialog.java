package com.seaway.android.common.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * Replacement for the seaway library's ConfirmDialog (not served by Maven Central): a message with one
 * button, kept in {@link #dialog}, which the caller's listener dismisses. Back or a touch outside
 * closes it without confirming.
 */
public class ConfirmDialog {

    public static Dialog dialog;

    public static void show(Activity activity, String message, String buttonText, View.OnClickListener listener) {
        dialog = ButtonDialog.show(activity, message, buttonText, listener, null, null);
    }
}
