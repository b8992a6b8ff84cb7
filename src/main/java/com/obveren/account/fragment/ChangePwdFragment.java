/*
 * Changes either the login password or the pay password, chosen by a boolean argument. Each of the
 * three input fields re-checks its own length rule on every edit, and the submit button is enabled
 * only while all three pass. Submit checks for a network connection, that the new password differs
 * from the old one and that the confirmation matches, then shows a loading dialog. The pay
 * password is run through PasswordEncryptor and sent by changePayPwd. The login password waits for
 * a public key file to download, is RSA-encrypted and Base64-encoded, and is then sent by
 * changeLoginPwdEncrypted. A successful login-password change logs the user out and opens
 * LoginActivity.
 */
package com.obveren.account.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obveren.account.LoginActivity;
import com.obveren.account.R;
import com.obveren.account.http.api.AvatarApi;
import com.obveren.account.config.api.ApiConfig;
import com.obveren.base.utils.RsaUtils;
import com.obveren.base.login.LoginStateManager;
import com.obveren.base.fingerprint.CircleLoadingDialogs;
import com.obveren.base.common.base.BaseFragment;
import com.obveren.base.common.config.UserConfig;
import com.obveren.base.utils.PasswordEncryptor;
import com.obveren.base.widget.ClearEditText;
import com.obveren.core.http.BaseResponse;
import com.obveren.core.http.ResultCallback;
import com.obveren.core.http.ServerResultCode;
import com.obveren.core.utils.FileUtils;
import com.obveren.core.utils.Logger;
import com.obveren.core.utils.NetworkUtils;
import com.obveren.core.utils.ToastUtils;
import com.obveren.core.utils.exception.ExceptionReporter;

import java.io.File;

public class ChangePwdFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument key for the mode: true means login password, false means pay password.
     * Bundle.getBoolean returns false when the key is absent.
     */
    private static final String KEY_LOGIN_OR_PAY_PWD = "loginOrPayPwd";  //login or pay password
    /**
     * Argument key; when true, leaving the screen also marks the user as logged out. The
     * single-argument newInstance never sets it, so it reads as false there.
     */
    private static final String KEY_FROM_LOGIN = "fromLogin";  //从登录页面进来的

    private ClearEditText oldPwdEdit;
    private ClearEditText newPwdEdit;
    private ClearEditText confirmPwdEdit;
    private Button submitButton;

    /**
     * Base64 RSA ciphertexts written by encryptAndChange and read by changeLoginPwdEncrypted. They
     * are kept as fields because the request is sent only after the asynchronous key download
     * finishes.
     */
    private String encryptedOldPwd;
    private String encryptedNewPwd;
    /**
     * Raw field text captured in submit. In pay mode both values are replaced with
     * PasswordEncryptor output before they are sent.
     */
    private String oldPwd;
    private String newPwd;

    private Dialog loadingDialog;
    /**
     * These start as true (invalid), so the submit button stays disabled until the user has edited
     * each field into range.
     */
    private boolean oldPwdInvalid = true;
    private boolean newPwdInvalid = true;
    private boolean confirmPwdInvalid = true;
    private boolean isLoginPwd = true;
    private boolean fromLogin = false;

    /**
     * Sets only the mode, so fromLogin falls back to false.
     */
    public static ChangePwdFragment newInstance(boolean loginOrPayPwd) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_LOGIN_OR_PAY_PWD, loginOrPayPwd);
        ChangePwdFragment fragment = new ChangePwdFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static ChangePwdFragment newInstance(boolean loginOrPayPwd, boolean fromLogin) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_LOGIN_OR_PAY_PWD, loginOrPayPwd);
        bundle.putBoolean(KEY_FROM_LOGIN, fromLogin);
        ChangePwdFragment fragment = new ChangePwdFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached in rootView, so a second onCreateView returns it without
        // inflating again or re-attaching the listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.account_frg_set_change_paypwd, container, false);
            onViewCreated(rootView);
        }
        return rootView;
    }

    @Override
    protected void onViewCreated(View view) {
        Bundle args = getArguments();
        // getArguments is used without a null check, so the fragment must be created through one
        // of the newInstance methods.
        isLoginPwd = args.getBoolean(KEY_LOGIN_OR_PAY_PWD);
        fromLogin = args.getBoolean(KEY_FROM_LOGIN);
        if (isLoginPwd) {
            setTextById(R.id.toolbar_title, "修改登录密码");
        } else {
            setTextById(R.id.toolbar_title, "修改支付密码");
        }
        oldPwdEdit = findView(R.id.set_beforepwd);
        newPwdEdit = findView(R.id.set_newpwd);
        confirmPwdEdit = findView(R.id.set_againpwd);
        submitButton = findView(R.id.set_submit_btn);

        //监听
        oldPwdEdit.setAfterTextChangedListener(new ClearEditText.AfterTextChangedListener() {
            @Override
            public void afterTextChanged(String text) {
                if (isLoginPwd) {
                    // A login password must be 6 to 20 characters long: a length of 5 or 21 is
                    // invalid, while 6 and 20 pass. A pay password only has to be non-empty.
                    oldPwdInvalid = text.length() <= 5 || text.length() >= 21;
                } else {
                    oldPwdInvalid = !(text.length() > 0);
                }
                updateSubmitState();
            }
        });
        newPwdEdit.setAfterTextChangedListener(new ClearEditText.AfterTextChangedListener() {
            @Override
            public void afterTextChanged(String text) {
                if (isLoginPwd) {
                    newPwdInvalid = text.length() <= 5 || text.length() >= 21;
                } else {
                    newPwdInvalid = !(text.length() > 0);
                }
                updateSubmitState();
            }
        });
        confirmPwdEdit.setAfterTextChangedListener(new ClearEditText.AfterTextChangedListener() {
            @Override
            public void afterTextChanged(String text) {
                if (isLoginPwd) {
                    confirmPwdInvalid = text.length() <= 5 || text.length() >= 21;
                } else {
                    confirmPwdInvalid = !(text.length() > 0);
                }
                updateSubmitState();
            }
        });
        setClickListener(this, submitButton);
        setClickListenerById(this, R.id.set_forgetepwd, R.id.toolbar_back_btn);
        // The dialog is made once here and cannot be cancelled by the user, so only the request
        // callbacks close it.
        loadingDialog = CircleLoadingDialogs.createLoadingDialog(getActivity());
        loadingDialog.setCancelable(false);
    }

    private void updateSubmitState() {
        // The button is enabled only when none of the three fields is flagged invalid.
        if (oldPwdInvalid || newPwdInvalid || confirmPwdInvalid) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.toolbar_back_btn) {
            handleBackPressed();
        } else if (vid == R.id.set_forgetepwd) {
            // In login mode the forgot-password link opens the SMS reset screen and passes
            // isLoginPwd on. In pay mode it opens ForgetPwdFragment.
            if (isLoginPwd) {
                replaceFragment(ResetPwdBySmsFragment.newInstance(false, isLoginPwd));
            } else {
                replaceFragment(ForgetPwdFragment.newInstance());
            }
        } else if (vid == R.id.set_submit_btn) {
            submit();
        }
    }

    private void submit() {
        // A network type of -1 is treated as having no connection.
        if (NetworkUtils.getNetworkType(getActivity()) == -1) {
            ToastUtils.show("请检查网络连接");
        } else {
            //新密码不能和原密码相同
            newPwd = newPwdEdit.getText().toString();
            oldPwd = oldPwdEdit.getText().toString();
            // The checks run in this order: network, new equal to old, then confirmation mismatch.
            // Each failure only shows a toast, before the loading dialog appears.
            if (newPwd.equals(oldPwd)) {
                ToastUtils.show("新密码与原密码相同");
            } else {
                //两次密码输入一致
                String confirmPwd = confirmPwdEdit.getText().toString();
                if (!newPwd.equals(confirmPwd)) {
                    ToastUtils.show("两次密码输入不一致!");
                } else {
                    //加密
                    if (!isLoginPwd) {
                        try {
                            oldPwd = PasswordEncryptor.encrypt(oldPwd);
                            newPwd = PasswordEncryptor.encrypt(newPwd);
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    }
                    // The dialog is shown before either branch runs, and each asynchronous path
                    // that follows dismisses it when it fails.
                    loadingDialog.show();
                    if (isLoginPwd) {
                        fetchKeyAndSubmit();
                    } else {
                        // Spaces are removed from the stored account name, so "138 0000 0000" is
                        // sent as "13800000000".
                        changePayPwd(loadingDialog, UserConfig.getLoginAcctName().replace(" ", ""), oldPwd, newPwd);
                    }
                }
            }
        }
    }

    private void fetchKeyAndSubmit() {
        //修改登录密码时先下载加密公钥
        final File file = FileUtils.getCacheFile("Pub_Key" + System.currentTimeMillis() + ".der");
        // The download is asynchronous; encryption and the request continue in onSuccess.
        FileUtils.downloadFile(ApiConfig.pubKeyUrl, file, new FileUtils.DownloadCallback() {
            @Override
            public void onSuccess() {
                //加密登录密码
                encryptAndChange(file);
            }

            @Override
            public void onFailure() {
                //下载失败时提示用户稍后重试
                loadingDialog.dismiss();
                ToastUtils.show("服务器有点忙，请稍后重试");
            }
        });
    }

    private void encryptAndChange(File file) {
        //加密oldPwd，newPwd
        try {
            // Both passwords are encrypted as UTF-8 bytes with the downloaded key file and then
            // Base64-encoded. A null from either one takes the same path as a failed download.
            encryptedOldPwd = RsaUtils.toBase64(RsaUtils.rsaEncrypt(oldPwd.getBytes("UTF-8"), file.getPath()));
            encryptedNewPwd = RsaUtils.toBase64(RsaUtils.rsaEncrypt(newPwd.getBytes("UTF-8"), file.getPath()));
            if (encryptedOldPwd == null || encryptedNewPwd == null) {
                loadingDialog.dismiss();
                ToastUtils.show("服务器有点忙，请稍后重试");
            } else {
                changeLoginPwdEncrypted(loadingDialog);
            }
        } catch (Exception e) {
            // Any encryption exception is reported, the dialog is closed and the same busy toast
            // is shown.
            ExceptionReporter.report(e);
            loadingDialog.dismiss();
            ToastUtils.show("服务器有点忙，请稍后重试");
        }
    }

    /**
     * Sends the two given strings unencrypted. On success it shows a toast, logs the user out and
     * goes to LoginActivity. On error it closes the dialog and shows the server message.
     */
    private void changeLoginPwd(final Dialog loadingDialog, String oldPwd, String newPwd) {  //非加密登录密码修改
        request(AvatarApi.changeLoginPwd(oldPwd, newPwd), new ResultCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtils.show("登录密码修改成功,请重新登录");
                LoginStateManager.setLoggedIn(false);
                startActivity(LoginActivity.createIntent(getActivity()));
                getActivity().finish();
            }

            @Override
            public void onError(ServerResultCode errorCode, String message) {
                loadingDialog.dismiss();
                ToastUtils.show(message);
            }
        });
    }

    /**
     * Reads encryptedOldPwd and encryptedNewPwd from the fields rather than from parameters, so
     * encryptAndChange must have set them before this is called.
     */
    private void changeLoginPwdEncrypted(final Dialog loadingDialog) {  //加密
        request(AvatarApi.changeLoginPwdEncrypted(encryptedOldPwd, encryptedNewPwd), new ResultCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                loadingDialog.dismiss();
                ToastUtils.show("登录密码修改成功,请重新登录");
                // The user is logged out before LoginActivity starts, so they have to sign in
                // again with the new password.
                LoginStateManager.setLoggedIn(false);
                startActivity(LoginActivity.createIntent(getActivity()));
                getActivity().finish();
            }

            @Override
            public void onError(ServerResultCode errorCode, String message) {
                loadingDialog.dismiss();
                ToastUtils.show(message);
            }
        });
    }

    private void changePayPwd(final Dialog loadingDialog, String userName, String oldPwd, String newPwd) {
        request(AvatarApi.changePayPwd(userName, oldPwd, newPwd), new ResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                loadingDialog.dismiss();
                // If a fingerprint-pay value is stored, it is replaced with the text in
                // newPwdEdit. That is the typed password, not newPwd, which now holds the
                // PasswordEncryptor output.
                if (!TextUtils.isEmpty(UserConfig.getFingerprintPayLianlian())) {
                    //已开启指纹支付时更新保存的支付密码
                    UserConfig.setFingerprintPayLianlian(newPwdEdit.getText().toString());
                }
                ToastUtils.show("支付密码修改成功!");
                // A pay-password change only finishes the activity; the user stays logged in.
                getActivity().finish();
            }

            @Override
            public void onError(ServerResultCode errorCode, String message) {
                loadingDialog.dismiss();
                ToastUtils.show(message);
            }
        });
    }

    @Override
    public boolean handleBackPressed() {
        // Used for both the toolbar back button and the system back key. It always finishes the
        // activity and returns true to consume the event.
        if (fromLogin) {
            LoginStateManager.setLoggedIn(false);
        }
        getActivity().finish();
        return true;
    }
}
