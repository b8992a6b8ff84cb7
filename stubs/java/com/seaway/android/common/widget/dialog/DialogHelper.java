package com.seaway.android.common.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * Replacement for the seaway library's DialogHelper (not served by Maven Central): a two-button
 * confirm dialog kept in {@link #currentDialog}, which the callers' listeners dismiss.
 */
public class DialogHelper {

    public static Dialog currentDialog;

    public static void showConfirm(Activity activity, String message, String leftText, View.OnClickListener leftListener,
                                   String rightText, View.OnClickListener rightListener) {
        currentDialog = ButtonDialog.show(activity, message, leftText, leftListener, rightText, rightListener);
    }
}
