package com.seaway.android.common.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * Replacement for the seaway library's TipDialogs (not served by Maven Central): a two-button tip
 * dialog kept in {@link #dialog}, which the callers' listeners dismiss.
 */
public class TipDialogs {

    public static Dialog dialog;

    public static void show(Activity activity, String message, String leftText, View.OnClickListener leftListener,
                            String rightText, View.OnClickListener rightListener) {
        dialog = ButtonDialog.show(activity, message, leftText, leftListener, rightText, rightListener);
    }
}
