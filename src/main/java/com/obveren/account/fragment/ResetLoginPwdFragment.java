/*
 * Resets either the login password or the pay password once an SMS code has been sent, using the
 * account passed in the arguments. Three listener-maintained flags decide whether submit is
 * enabled. On submit the two new-password fields must match, and the entered values go into fields
 * that the asynchronous callbacks read later. The login path downloads a public-key file,
 * RSA-encrypts and Base64-encodes the password, then signs the user out and opens the login screen
 * on success. The pay path encrypts with PasswordEncryptor, calls findPayPwdByMessage and closes
 * the activity on success.
 */
package com.obveren.account.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obveren.account.LoginActivity;
import com.obveren.account.R;
import com.obveren.account.http.api.AvatarApi;
import com.obveren.base.utils.RsaUtils;
import com.obveren.base.common.base.BaseFragment;
import com.obveren.base.fingerprint.CircleLoadingDialogs;
import com.obveren.base.login.LoginStateManager;
import com.obveren.base.utils.PasswordEncryptor;
import com.obveren.base.utils.ToolbarUtils;
import com.obveren.base.widget.ClearEditText;
import com.obveren.core.http.BaseResponse;
import com.obveren.core.http.ResultCallback;
import com.obveren.core.http.ServerResultCode;
import com.obveren.core.utils.FileUtils;
import com.obveren.core.utils.ToastUtils;
import com.obveren.core.utils.exception.ExceptionReporter;

import java.io.File;

/**
 * 重设登录密码或者支付密码
 */

public class ResetLoginPwdFragment extends BaseFragment {
    /**
     * Argument keys written by newInstance and read in initViews and submitNewPassword, so the two
     * sides must use the same strings.
     */
    private static final String mustResetLoginPwdKey = "mustResetLoginPwd";
    private static final String loginOrPayPwdKey = "loginOrPayPwd";
    private static final String accountNumKey = "accountNum";


    private ClearEditText smsCodeInput;
    private ClearEditText newPwdInput;
    private ClearEditText confirmPwdInput;

    private Button submitButton;
    private Dialog loadingDialog;

    /**
     * Set in submitNewPassword and read later by encryptPassword and resetPasswordPlain from
     * download callbacks; on the pay path it is overwritten with the PasswordEncryptor output
     * before sending.
     */
    private String password;
    private String encryptedPwd;
    private String accountNum;
    private String smsCode;


    /**
     * 标记当前设置的是登录密码还是交易密码，true表示登录密码，false表示交易密码。
     */
    private boolean isLoginOrPayPwd = false;

    /**
     * Each flag is updated only by its field's text listener, and updateSubmitState enables submit
     * only when all three are true.
     */
    private boolean isSmsCodeFilled = false;
    private boolean isNewPwdValid = false;
    private boolean isConfirmPwdValid = false;

    /**
     * The account, the forced-reset flag and the login-or-pay flag all travel as arguments, which
     * initViews and submitNewPassword read through getArguments.
     */
    public static ResetLoginPwdFragment newInstance(String accountNum, boolean mustResetLoginPwd, boolean loginOrPayPwd) {
        Bundle args = new Bundle();
        args.putString(ResetLoginPwdFragment.accountNumKey, accountNum);
        args.putBoolean(ResetLoginPwdFragment.mustResetLoginPwdKey, mustResetLoginPwd);
        args.putBoolean(ResetLoginPwdFragment.loginOrPayPwdKey, loginOrPayPwd);
        ResetLoginPwdFragment fragment = new ResetLoginPwdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is reused when it already exists, so initViews and its listener setup
        // run once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.account_frg_reset_pwd, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    protected void initViews(View rootView) {
        Bundle bundle = getArguments();
        // Relies on arguments being present, which newInstance always provides.
        isLoginOrPayPwd = bundle.getBoolean(loginOrPayPwdKey);
        if (bundle.getBoolean(mustResetLoginPwdKey)) {
            //必须重设登录密码
            ToolbarUtils.setTitleWithBack("", this);
        } else {
            /**
             * 标记当前设置的是登录密码还是交易密码，true表示登录密码，false表示交易密码。
             */
            if (isLoginOrPayPwd) {
                ToolbarUtils.setTitleWithBack("", this);
            } else {
                ToolbarUtils.setTitleWithBack("", this);
            }
        }

        smsCodeInput = rootView.findViewById(R.id.editSmsCode);
        newPwdInput = rootView.findViewById(R.id.editPwd);
        confirmPwdInput = rootView.findViewById(R.id.confirmPwd);

        submitButton = rootView.findViewById(R.id.submit);
        // The fragment itself handles clicks for both submit and the dial link, and onClick
        // dispatches on the view id.
        submitButton.setOnClickListener(this);
        rootView.findViewById(R.id.tel).setOnClickListener(this);

        smsCodeInput.setAfterTextChangedListener(new ClearEditText.AfterTextChangedListener() {
            @Override
            public void afterTextChanged(String content) {
                isSmsCodeFilled = content.length() > 0;
                updateSubmitState();
            }
        });
        newPwdInput.setAfterTextChangedListener(new ClearEditText.AfterTextChangedListener() {
            @Override
            public void afterTextChanged(String content) {
                if (isLoginOrPayPwd) {
                    // Login password length must be 6 to 20 inclusive: 5 characters gives false, 6
                    // and 20 give true, and 21 gives false.
                    isNewPwdValid = content.length() > 5 && content.length() < 21;
                } else {
                    // A pay password only needs to be non-empty here; no length rule is applied on
                    // this path.
                    isNewPwdValid = content.length() > 0;
                }
                updateSubmitState();
            }
        });
        confirmPwdInput.setAfterTextChangedListener(new ClearEditText.AfterTextChangedListener() {
            @Override
            public void afterTextChanged(String content) {
                if (isLoginOrPayPwd) {
                    isConfirmPwdValid = content.length() > 5 && content.length() < 21;
                } else {
                    isConfirmPwdValid = content.length() > 0;
                }
                updateSubmitState();
            }
        });

        // One non-cancelable dialog is created here and shown on submit, and every success,
        // failure and exception path dismisses it.
        loadingDialog = CircleLoadingDialogs.createLoadingDialog(getActivity());
        loadingDialog.setCancelable(false);
    }

    private void updateSubmitState() {
        if (isSmsCodeFilled && isNewPwdValid && isConfirmPwdValid) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.tel) {
            //拨号
            com.seaway.android.common.widget.dialog.ConfirmDialog.show(getActivity(), "", "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only opens the dialer with the number filled in; it does not
                    // place the call.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("")));
                }
            });
        } else if (vid == R.id.submit) {
            submitNewPassword();
        }
    }

    private void submitNewPassword() {
        password = newPwdInput.getText().toString();
        String confirmNewPwd = confirmPwdInput.getText().toString();
        // The comparison is exact, with no trimming, so a trailing space on one side counts as a
        // mismatch and stops the request before the dialog is shown.
        if (!password.equals(confirmNewPwd)) {
            ToastUtils.show("两次密码输入不一致，请重新输入");
            return;
        }
        // The account and SMS code are stored in fields because the login path finishes in
        // callbacks that run after this method returns.
        accountNum = getArguments().getString(accountNumKey);
        smsCode = smsCodeInput.getText().toString();
        loadingDialog.show();
        if (isLoginOrPayPwd) {
            prepareEncryptionFile();
        } else {
            // The encrypted value replaces the raw text in the shared field before it is sent.
            password = PasswordEncryptor.encrypt(password);
            request(AvatarApi.findPayPwdByMessage(accountNum, com.obveren.base.utils.AppConstants.SOURCE_TYPE, smsCode, password), new ResultCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    loadingDialog.dismiss();
                    ToastUtils.show("支付密码设置成功!");
                    getActivity().finish();
                }

                @Override
                public void onFailure(ServerResultCode errCode, String msg) {
                    loadingDialog.dismiss();
                    ToastUtils.show(msg);
                }
            });
        }
    }

    private void prepareEncryptionFile() {
        // The file name comes from the current time in milliseconds, so each submit downloads into
        // a new cache file.
        final File cacheFile = FileUtils.getCacheFile("" + System.currentTimeMillis() + "");
        // The key download is asynchronous. Success continues in encryptPassword, and failure only
        // dismisses the dialog and shows a toast.
        FileUtils.downloadFile(com.obveren.account.config.api.ApiConfig.pubKeyUrl, cacheFile, new FileUtils.DownloadCallback() {
            @Override
            public void onSuccess() {
                encryptPassword(cacheFile);
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
                ToastUtils.show("服务器有点忙，请稍后重试");
            }
        });
    }

    private void encryptPassword(File cacheFile) {
        try {
            // The password is encoded as UTF-8 bytes, RSA-encrypted with the downloaded key file
            // and Base64-encoded. Any exception along the way lands in the catch below.
            encryptedPwd = RsaUtils.toBase64(RsaUtils.rsaEncrypt(password.getBytes("UTF-8"), cacheFile.getPath()));
            // A null result takes the resetLoginPwd request, which sends the password field as
            // entered.
            if (encryptedPwd != null) {
                resetPasswordEncrypted();
            } else {
                resetPasswordPlain();
            }
        } catch (Exception e) {
            // The exception is reported and the dialog dismissed, so the user can submit again.
            ExceptionReporter.report(e);
            loadingDialog.dismiss();
            ToastUtils.show("服务器有点忙，请稍后重试");
        }
    }

    private void resetPasswordPlain() {
        request(AvatarApi.resetLoginPwd(accountNum, password, smsCode), new ResultCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse resp) {
                loadingDialog.dismiss();
                ToastUtils.show(""); //密码设置成功后注销
                // The user is marked as logged out before the login screen starts, so that screen
                // begins from a signed-out state.
                LoginStateManager.setLoggedIn(false);
                startActivity(LoginActivity.newIntent(getActivity())); //注销后转登录页面
                getActivity().finish();
            }

            @Override
            public void onFailure(ServerResultCode code, String msg) {
                loadingDialog.dismiss();
                ToastUtils.show(msg);
            }
        });
    }

    private void resetPasswordEncrypted() {
        // Same success and failure handling as resetPasswordPlain, but this request carries the
        // Base64 ciphertext.
        request(AvatarApi.resetLoginPwdEncrypted(accountNum, encryptedPwd, smsCode), new ResultCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse resp) {
                loadingDialog.dismiss();
                ToastUtils.show(""); //密码设置成功后注销
                LoginStateManager.setLoggedIn(false);
                startActivity(LoginActivity.newIntent(getActivity())); //注销后转登录页面
                getActivity().finish();
            }

            @Override
            public void onFailure(ServerResultCode code, String msg) {
                loadingDialog.dismiss();
                ToastUtils.show(msg);
            }
        });
    }
}
