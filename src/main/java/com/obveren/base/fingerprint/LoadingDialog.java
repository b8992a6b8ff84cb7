/*
 * A loading dialog that cannot be canceled, with no title, a centered transparent window and the
 * base_dialog_circle_loading layout. It can store a dismissCallback, which it only hands out
 * through its getter and never runs itself. Its dismiss() reports exceptions instead of throwing
 * them.
 */
package com.obveren.base.fingerprint;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Binder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obveren.base.R;
import com.obveren.core.utils.exception.ExceptionReporter;

public class LoadingDialog extends Dialog {
    Binder binder;
    private Runnable dismissCallback = null;
    public LoadingDialog(Context context) {
        super(context, R.style.CommonLoadingDialogStyle);
        initView(context);
    }

    public LoadingDialog(Context context, Runnable dismissCallback) {
        super(context, R.style.CommonLoadingDialogStyle);
        this.dismissCallback = dismissCallback;
        initView(context);
    }

    public Runnable getDismissCallback() {
        return dismissCallback;
    }

    private void initView(Context context) {
        setCancelable(false);
        // Inflated with a null parent, so the layout attributes of the root view are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.base_dialog_circle_loading, null);
        // requestFeature comes before setContentView below, as Android requires.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(view);
    }

    @Override
    public void dismiss() {
        // Dismissing a dialog whose window is no longer attached, such as after its activity has
        // gone, throws; here the exception is reported and swallowed.
        try {
            super.dismiss();
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }


}
