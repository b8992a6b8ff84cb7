/*
 * Builds, without showing it, a loading dialog that the back key cannot cancel, with no title, a
 * centered transparent window and the base_dialog_circle_loading layout; the caller shows and
 * dismisses it.
 */
package com.obveren.base.fingerprint;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.obveren.base.R;
import com.obveren.core.base.BaseDialog;

public class CircleLoadingDialogs {
    public static Dialog createLoadingDialog(Activity activity) {
        // 创建自定义样式dialog
        Dialog dialog = new BaseDialog(activity);
        // requestFeature must come before setContentView, or Android throws an
        // AndroidRuntimeException.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);// 不可以用“返回键”取消
        dialog.setContentView(R.layout.base_dialog_circle_loading);
        return dialog;
    }
}
