package com.seaway.android.common.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * Replacement for the seaway library's DialogUtils (not served by Maven Central): two-button dialogs.
 * show keeps the shown dialog in {@link #dialog}, showConfirmDialog in {@link #currentDialog}; the
 * callers' listeners dismiss it through that field.
 */
public class DialogUtils {

    public static Dialog dialog;
    public static Dialog currentDialog;

    public static void show(Activity activity, String message, String leftText, View.OnClickListener leftListener,
                            String rightText, View.OnClickListener rightListener) {
        dialog = ButtonDialog.show(activity, message, leftText, leftListener, rightText, rightListener);
    }

    public static void showConfirmDialog(Activity activity, String message, String leftText,
                                         View.OnClickListener leftListener, String rightText,
                                         View.OnClickListener rightListener) {
        currentDialog = ButtonDialog.show(activity, message, leftText, leftListener, rightText, rightListener);
    }
}
