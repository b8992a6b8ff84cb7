/*
 * Dialog base that records the most recently shown instance in the static field current, so other
 * code can reach it. show and dismiss catch and log exceptions, such as those from a window whose
 * activity is gone, instead of letting them propagate.
 */
package com.obveren.core.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.obveren.core.utils.Logger;

public class BaseDialog extends Dialog implements android.view.View.OnClickListener {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    protected BaseDialog(Context context, boolean cancelable,
                         DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void show() {
        try {
            super.show();
            // Marked only after super.show succeeds; an exception there skips it.
            markAsCurrent();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    @Override
    public void dismiss() {
        try {
            // Cleared before dismissing, only if this dialog is the current one.
            if (current == this) {
                clearCurrent();
            }
            // With no context, dismiss is skipped but current has already been cleared.
            if (getContext() != null) {
                super.dismiss();
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    @Override
    public void onClick(View view) {

    }

    public void markAsCurrent() {
        if (getContext()!=null) {
            current = this;
        }
    }

    public void clearCurrent() {
        current= null;
    }

    /**
     * Static, so it holds at most one dialog for the whole process; each successful show replaces
     * it.
     */
    public static BaseDialog current;
}
