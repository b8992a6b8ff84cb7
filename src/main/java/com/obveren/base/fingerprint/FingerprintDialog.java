/*
 * Shows a prompt while a fingerprint scan runs and reports the result to a FingerprintListener.
 * The constructor starts the scan through FingerprintManagerCompat on API 23 and up, with a cipher
 * from FingerprintKeyStore as its CryptoObject. The scan's callbacks then update the text, count
 * failures, report to the listener and dismiss the dialog. The fields cancellationSignal,
 * failedCount and hasError are shared between the button handler, the callbacks and show(). The
 * mode picks the prompt text and decides whether the password option is offered and what its
 * button does.
 */
package com.obveren.base.fingerprint;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.view.View;
import android.widget.TextView;

import com.obveren.base.R;
import com.obveren.core.utils.ClickUtils;
import com.obveren.core.utils.Logger;
import com.obveren.core.utils.ToastUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 指纹dialog
 */
public class FingerprintDialog extends Dialog implements View.OnClickListener {


    /**
     * Odd values are set modes and even values are verify modes for the prompt text; only
     * MODE_VERIFY_FINGERPRINT reveals the password option and reports REASON_USE_PASSWORD from it.
     */
    public static final int MODE_SET_FINGERPRINT = 1;
    public static final int MODE_VERIFY_FINGERPRINT = 2;
    public static final int MODE_SET_FINGERPRINT_PWD = 3;
    public static final int MODE_VERIFY_PWD = 4;
    public static final int MODE_SET_FINGERPRINT_SECONDARY = 5;
    public static final int MODE_VERIFY_FINGERPRINT_SECONDARY = 6;
    public static final int MODE_SET_FINGERPRINT_TERTIARY = 7;
    public static final int MODE_VERIFY_FINGERPRINT_TERTIARY = 8;

    /**
     * Source retention and no list of values, so any int passes as a mode; a value outside 1 to 8
     * leaves the prompt text from the layout.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FingerprintMode{}

    /**
     * These codes are the reasons passed to onFailed.
     */
    public interface FingerprintListener {
        /**
         * REASON_TOO_MANY_FAILURES comes from the third failed match, and REASON_USE_PASSWORD also
         * comes from the password button in MODE_VERIFY_FINGERPRINT.
         */
        int REASON_TOO_MANY_FAILURES = 1;
        int REASON_LOCKOUT = 2;
        int REASON_CANCELED = 3;
        int REASON_USE_PASSWORD = 4;

        /**
         * 验证成功回调
         */
        void onSucceeded();

        /**
         * 验证失败回调
         *
         * @param reason 失败原因
         */
        void onFailed(int reason);
    }


    @Override
    public void onClick(View v) {
        ClickUtils.disableClickFor(v, 500L);
        int id = v.getId();
        if (id == R.id.fingerprintCancle) {
            // The signal is null below API 23 or after a success has cleared it.
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
                cancellationSignal = null;
            }
            dismiss();

        } else if (id == R.id.fingerprintUsePwd) {
            cancellationSignal.cancel();
            // In the other modes the scan is canceled here, but the dialog stays open and the
            // listener hears nothing from this click.
            if (MODE_VERIFY_FINGERPRINT == mode) {
                if (listener != null) {
                    listener.onFailed(FingerprintListener.REASON_USE_PASSWORD);
                }
                dismiss();
            }

        }
    }

    private @FingerprintMode
    int mode;
    /**
     * Created only by startAuthentication on API 23 and up; it stays null below that.
     */
    private CancellationSignal cancellationSignal = null;
    private FingerprintListener listener;
    private TextView descriptionView;
    /**
     * Starts at 1 so the count seen equals the failure number: failures 1 and 2 only prompt again,
     * and failure 3 reports REASON_TOO_MANY_FAILURES.
     */
    private int failedCount = 1;
    private TextView usePwdView;
    private View cutLineView;
    /**
     * Set by an error callback so that a later show() does nothing; the help, failed and success
     * callbacks reset it.
     */
    private boolean hasError = false;

    public FingerprintDialog(Context context, @FingerprintMode int mode, FingerprintListener listener) {
        super(context, R.style.CommonLoadingDialogStyle);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setCancelable(false);
        this.listener = listener;
        this.mode = mode;
        // The scan starts before the layout is set and the view fields are found; the callbacks
        // that write to descriptionView and usePwdView depend on those fields being set by the
        // time they run.
        startAuthentication();
        setContentView(R.layout.dialog_for_fingerprint);
        descriptionView = findViewById(R.id.fingerprintDes);
        usePwdView = findViewById(R.id.fingerprintUsePwd);
        cutLineView = findViewById(R.id.fingerprintCutLine);
        usePwdView.setOnClickListener(this);
        findViewById(R.id.fingerprintCancle).setOnClickListener(this);
        if (mode == MODE_SET_FINGERPRINT || mode == MODE_SET_FINGERPRINT_SECONDARY || mode == MODE_SET_FINGERPRINT_TERTIARY || mode == MODE_SET_FINGERPRINT_PWD) {
            ((TextView) findViewById(R.id.fingerprintDes)).setText("手指放于指纹区域以设置指纹密码");
        } else if (mode == MODE_VERIFY_FINGERPRINT || mode == MODE_VERIFY_FINGERPRINT_SECONDARY || mode == MODE_VERIFY_FINGERPRINT_TERTIARY || mode == MODE_VERIFY_PWD) {
            ((TextView) findViewById(R.id.fingerprintDes)).setText("手指放于指纹区域以验证已有指纹");
        }
    }

    /**
     * Below API 23 nothing is started and no callback will ever come. Any exception from the key
     * store, the cipher or the authenticate call shows a toast and is logged, and the listener is
     * not told.
     */
    private void startAuthentication() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                FingerprintKeyStore keyStore = new FingerprintKeyStore();
                if (cancellationSignal == null) {
                    cancellationSignal = new CancellationSignal();
                }
                FingerprintManagerCompat.from(getContext()).authenticate(keyStore.createCryptoObject()
                        , 0
                        , cancellationSignal
                        , createAuthCallback(),
                        null);
            }
        } catch (Exception e) {
            ToastUtils.show("指纹识别功能出了点小状况，请重试");
            Logger.e(e);
        }
    }

    private FingerprintManagerCompat.AuthenticationCallback createAuthCallback() {
        return new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                super.onAuthenticationError(errMsgId, errString);
                Logger.log("Fingerprint-Error:" + errString);
                hasError = true;
                ToastUtils.show(errString.toString());
                // A cancel is reported as reason 3 and a lockout as reason 2; every other error is
                // reported as reason 4.
                switch (errMsgId) {
                    case FingerprintManager.FINGERPRINT_ERROR_CANCELED://指纹操作取消
                        // The third wrong finger and the password way report before they cancel the
                        // scan and keep the signal; the cancel button clears it and is reported here.
                        if (cancellationSignal == null || !cancellationSignal.isCanceled()) {
                            listener.onFailed(FingerprintListener.REASON_CANCELED);
                        }
                        break;
                    case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
                        listener.onFailed(FingerprintListener.REASON_LOCKOUT);
                        break;
                    default:
                        listener.onFailed(FingerprintListener.REASON_USE_PASSWORD);
                        break;
                }
                // The error can arrive before show() or after a click handler has already
                // dismissed the dialog.
                if (isShowing()) {
                    dismiss();
                }
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                super.onAuthenticationHelp(helpMsgId, helpString);
                Logger.log("Fingerprint-Help:" + helpString);
                hasError = false;
                // Other help codes are only logged.
                switch (helpMsgId) {
                    case FingerprintManager.FINGERPRINT_ACQUIRED_INSUFFICIENT:
                        ToastUtils.show("您的手指可能比较干燥，您可以对着手指哈哈气然后再试");
                        break;
                    case FingerprintManager.FINGERPRINT_ACQUIRED_IMAGER_DIRTY:
                        ToastUtils.show("指纹传感器可能有灰尘，您可以擦拭一下然后再试");
                        break;
                    case 1002:
                        descriptionView.setText("正在识别...");
                        break;
                }

            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                Logger.log("Fingerprint-Success");
                hasError = false;
                descriptionView.setText("指纹匹配成功");
                // The listener runs before the signal is cleared and the dialog dismissed.
                listener.onSucceeded();
                // With the signal cleared, a later cancel-button press skips cancel().
                cancellationSignal = null;
                dismiss();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                Logger.log("Fingerprint-Failed:" + failedCount);
                hasError = false;
                descriptionView.setText("再试一次");
                // Trace: failedCount 1 and 2 fall through and become 2 and 3; the third call sees
                // 3, reports, cancels the scan and dismisses.
                if (failedCount == 3) {
                    listener.onFailed(FingerprintListener.REASON_TOO_MANY_FAILURES);
                    cancellationSignal.cancel();
                    dismiss();
                } else if (MODE_VERIFY_FINGERPRINT == mode) {
                    usePwdView.setText("验证登录密码");
                    cutLineView.setVisibility(View.VISIBLE);
                    usePwdView.setVisibility(View.VISIBLE);
                }
                failedCount++;
            }
        };
    }

    @Override
    public void show() {
        // Skips showing when an error callback has already run, for example one raised as soon as
        // the scan started.
        if (!hasError) {
            super.show();
        }
    }
}
