package com.seaway.android.common.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Part of the replacement for the seaway dialog library (com.seaway.android.common.widget.dialog, not
 * served by Maven Central): the dialog that ConfirmDialog, DialogHelper, DialogUtils and TipDialogs
 * show. A message over a row of buttons; a click goes to the caller's listener alone, and the caller
 * dismisses the dialog through the static field it was kept in.
 */
final class ButtonDialog {

    private ButtonDialog() {
    }

    /** Shows the message with one button, or two when a second text is given. */
    static Dialog show(Activity activity, String message, String firstText, View.OnClickListener firstListener,
                       String secondText, View.OnClickListener secondListener) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(activity, 20);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        TextView text = new TextView(activity);
        text.setText(message);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setPadding(0, 0, 0, pad);
        root.addView(text);
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.addView(button(activity, firstText, firstListener));
        if (secondText != null) {
            buttons.addView(button(activity, secondText, secondListener));
        }
        root.addView(buttons);
        dialog.setContentView(root, new ViewGroup.LayoutParams(dp(activity, 280), ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
        return dialog;
    }

    private static Button button(Activity activity, String label, View.OnClickListener listener) {
        Button button = new Button(activity);
        // A button the caller gave no word still says what it does.
        button.setText(TextUtils.isEmpty(label) ? "确定" : label);
        button.setOnClickListener(listener);
        button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private static int dp(Activity activity, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }
}
