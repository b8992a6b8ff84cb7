/*
 * Provides the password login page, page 0 of the login pager. Submit runs a chain of callbacks in
 * order: it downloads a public key, encrypts the password, sends the login request, then asks for
 * a password-validity notice before finishing the activity through onLoginSuccess or a dialog. The
 * loading dialog shown at submit is dismissed at each end of that chain. The phone field is also
 * filled from event 3001 when the parent picks a saved profile, and each click here posts event
 * 3000 to the parent.
 */
package com.obveren.account.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seaway.android.common.widget.dialog.DialogUtils;
import com.obveren.account.R;
import com.obveren.account.config.api.ApiConfig;
import com.obveren.account.http.api.AvatarApi;
import com.obveren.account.http.model.PasswordValidityModel;
import com.obveren.account.http.model.PhoneModel;
import com.obveren.account.http.model.UserProfileModel;
import com.obveren.account.social.UserSession;
import com.obveren.account.track.AccountTracker;
import com.obveren.base.login.LoginStateManager;
import com.obveren.base.common.base.BaseFragment;
import com.obveren.base.common.base.FragmentHostActivity;
import com.obveren.base.common.config.UserConfig;
import com.obveren.base.fingerprint.CircleLoadingDialogs;
import com.obveren.base.utils.RsaUtils;
import com.obveren.base.utils.TextFormatUtils;
import com.obveren.base.widget.ClearEditText;
import com.obveren.core.eventbus.Action;
import com.obveren.core.eventbus.EventBus;
import com.obveren.core.http.ResultCallback;
import com.obveren.core.http.ServerResultCode;
import com.obveren.core.utils.FileUtils;
import com.obveren.core.utils.Logger;
import com.obveren.core.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * Password login fragment with phone and password input
 */
public class PasswordLoginFragment extends BaseFragment {

    /**
     * The phone field's text may hold grouping spaces, so every read of it for a request strips
     * them.
     */
    private ClearEditText phoneInput;
    private ClearEditText passwordInput;
    private View submitButton;
    private ImageView eyeToggle;

    /**
     * Toggled by the eye icon; true shows the password as plain text.
     */
    private boolean passwordVisible = false;
    /**
     * True when the phone has exactly 11 characters once spaces are removed.
     */
    private boolean phoneValid = false;
    /**
     * True for lengths 6 to 20.
     */
    private boolean passwordValid = false;
    /**
     * Set while the must-reset dialog is open; further login errors then return right after
     * dismissing the loading dialog, until a dialog button clears it.
     */
    private boolean resetDialogShown = false;
    private Dialog loadingDialog;

    public static PasswordLoginFragment newInstance() {
        return new PasswordLoginFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates once and keeps the view in rootView, so initViews runs only while rootView is
        // null.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.account_frg_login_pw, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole lifetime so onProfileSelected receives event 3001.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    @Override
    protected void initViews(View view) {
        phoneInput = findView(R.id.accountLoginPwPhone);
        passwordInput = findView(R.id.accountLoginPwPw);
        eyeToggle = findView(R.id.accountLoginPwEye);
        submitButton = findView(R.id.accountLoginPwSubmit);

        setClickListener(this, eyeToggle, submitButton, phoneInput, passwordInput);
        setClickListenerById(this, R.id.accountLoginPwRegist, R.id.accountLoginPwForget);

        passwordInput.setClearIcon(true);

        phoneInput.setAfterTextChangedListener(new ClearEditText.AfterTextChangedListener() {
            @Override
            public void onAfterTextChanged(String text) {
                // Spaces are removed before counting, so a value typed as 3, 4 and 4 digit groups
                // with two spaces still counts as 11.
                phoneValid = text.replace(" ", "").length() == 11;
                TextFormatUtils.insertSpaceAtGroupEdge(phoneInput);
                updateSubmitState();
            }
        });

        passwordInput.setAfterTextChangedListener(new ClearEditText.AfterTextChangedListener() {
            @Override
            public void onAfterTextChanged(String text) {
                // Lengths are checked on the raw text: 5 characters fails, 6 and 20 pass, 21
                // fails.
                passwordValid = text.length() > 5 && text.length() < 21;
                updateSubmitState();
            }
        });

        // Any editor action on the password field submits; returning false lets the default editor
        // action run as well.
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submitLogin();
                return false;
            }
        });

        loadingDialog = CircleLoadingDialogs.createLoadingDialog(getActivity());
        loadingDialog.setCancelable(false);
    }

    /**
     * Submit is enabled only when both the phone and the password checks pass.
     */
    private void updateSubmitState() {
        if (phoneValid && passwordValid) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Posted on every click here so the parent leaves its profile edit mode.
        EventBus.getInstance().post(3000);

        int id = view.getId();
        if (id == R.id.accountLoginPwSubmit) {
            submitLogin();
        } else if (id == R.id.accountLoginPwEye) {
            if (passwordVisible) {
                passwordVisible = false;
                eyeToggle.setImageResource(R.drawable.common_trc_hidden);
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                passwordVisible = true;
                eyeToggle.setImageResource(R.drawable.common_trc_show);
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            // Keeps the cursor at the end after the transformation method is swapped.
            TextFormatUtils.moveCursorToEnd(passwordInput);
        } else if (id == R.id.accountLoginPwRegist) {
            FragmentHostActivity.start(getActivity(), RegisterFragment.newInstance());
        } else if (id == R.id.accountLoginPwForget) {
            startActivity(AccountFindOrModifyPwdActivity.createIntent(getActivity(), false, true, true));
        }
    }

    private void submitLogin() {
        // A phone made only of spaces counts as empty here.
        if (TextUtils.isEmpty(phoneInput.getText()) ||
                TextUtils.isEmpty(phoneInput.getText().toString().replace(" ", ""))) {
            ToastUtils.show("请先输入手机号");
            phoneInput.requestFocus();
            return;
        }

        loadingDialog.show();
        // Each attempt downloads the key into a new cache file named with the current time in
        // milliseconds.
        final File pubKeyFile = FileUtils.getCacheFile("Pub_Key" +
                System.currentTimeMillis() + ".der");
        FileUtils.downloadFile(ApiConfig.pubKeyUrl, pubKeyFile,
                new FileUtils.DownloadCallback() {
                    @Override
                    public void onSuccess() {
                        // The password is taken as UTF-8 bytes, encrypted with the downloaded key
                        // file and then Base64-encoded for the request.
                        try {
                            byte[] encrypted = RsaUtils.rsaEncrypt(
                                    passwordInput.getText().toString().getBytes("UTF-8"),
                                    pubKeyFile.getPath());
                            String base64Encrypted = RsaUtils.toBase64(encrypted);
                            if (base64Encrypted == null) {
                                loginWithPassword();
                            } else {
                                loginWithEncryptedPassword(base64Encrypted);
                            }
                        } catch (Exception e) {
                            // An encryption error is handled like a failed download: the dialog is
                            // dismissed and the busy toast shown, then the exception is logged.
                            onFailure();
                            Logger.error(e);
                        }
                    }

                    @Override
                    public void onFailure() {
                        loadingDialog.dismiss();
                        ToastUtils.show("服务器有点忙，请稍后重试");
                    }
                });
    }

    /**
     * Sends the stripped phone and the raw password text; both login variants go on to
     * checkPasswordStatus with the phone the server returned, or to handleLoginError.
     */
    private void loginWithPassword() {
        execute(AvatarApi.login(phoneInput.getText().toString().replace(" ", ""),
                passwordInput.getText().toString()), new ResultCallback<PhoneModel>() {
            @Override
            public void onSuccess(PhoneModel data) {
                checkPasswordStatus(data.phone);
            }

            @Override
            public void onFailure(ServerResultCode resultCode, String errorMessage) {
                handleLoginError(resultCode, errorMessage);
            }
        });
    }

    private void loginWithEncryptedPassword(String encryptedPassword) {
        execute(AvatarApi.loginEncrypted(phoneInput.getText().toString().replace(" ", ""),
                encryptedPassword), new ResultCallback<PhoneModel>() {
            @Override
            public void onSuccess(PhoneModel data) {
                checkPasswordStatus(data.phone);
            }

            @Override
            public void onFailure(ServerResultCode resultCode, String errorMessage) {
                handleLoginError(resultCode, errorMessage);
            }
        });
    }

    /**
     * Acts on the validity notice's code. Codes 100 and 103 complete the login at once. Code 102
     * shows a dialog whose two buttons both complete it, one also opening the password-change
     * screen. Any other code shows a dialog whose decline button logs out and closes the activity.
     * If the request itself fails, the login is completed anyway.
     */
    private void checkPasswordStatus(String phone) {
        execute(AvatarApi.getPwValidityNotice(phone),
                new ResultCallback<PasswordValidityModel>() {
                    @Override
                    public void onSuccess(PasswordValidityModel data) {
                        loadingDialog.dismiss();
                        // A null body only dismisses the loading dialog, so the user stays on this
                        // page.
                        if (data != null) {
                            switch (data.code) {
                                case "100":
                                case "103":
                                    onLoginSuccess();
                                    break;
                                case "102":
                                    DialogUtils.show(getActivity(), data.message, "暂不修改",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    DialogUtils.dialog.dismiss();
                                                    onLoginSuccess();
                                                }
                                            }, "马上修改",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    DialogUtils.dialog.dismiss();
                                                    // The change screen is started before onLoginSuccess
                                                    // finishes this activity.
                                                    startActivity(AccountFindOrModifyPwdActivity
                                                            .createIntent(getActivity(),
                                                                    false, false, true));
                                                    onLoginSuccess();
                                                }
                                            });
                                    break;
                                default:
                                    DialogUtils.show(getActivity(), data.message, "暂不修改",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    DialogUtils.dialog.dismiss();
                                                    // Declining here marks the user logged out and
                                                    // closes the activity without going through
                                                    // onLoginSuccess.
                                                    LoginStateManager.setLoggedIn(false);
                                                    getActivity().finish();
                                                }
                                            }, "马上修改",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    DialogUtils.dialog.dismiss();
                                                    // This branch uses createIntentWithLogin and then
                                                    // completes the login as well.
                                                    startActivity(AccountFindOrModifyPwdActivity
                                                            .createIntentWithLogin(getActivity(),
                                                                    false, false, true, true));
                                                    onLoginSuccess();
                                                }
                                            });
                            }
                        }
                    }

                    @Override
                    public void onFailure(ServerResultCode resultCode, String errorMessage) {
                        onLoginSuccess();
                    }
                });
    }

    /**
     * Every path that completes a login ends here: it saves the stripped phone as the account
     * name, refreshes the session, marks the user logged in, records the analytics events and
     * closes the activity with RESULT_OK.
     */
    private void onLoginSuccess() {
        loadingDialog.dismiss();
        UserConfig.setLoginAcctName(phoneInput.getText().toString().replace(" ", ""));
        ToastUtils.show("登录成功");
        UserSession.refresh();
        LoginStateManager.setLoggedIn(true);
        MobclickAgent.onEvent(getActivity(), "Login_count");
        AccountTracker.onLoginSuccess();
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * MUST_RESET_LOGIN_PWD marks the user logged out and opens a dialog offering a reset screen;
     * any other error is toasted and clears the flag.
     */
    private void handleLoginError(ServerResultCode resultCode, String errorMessage) {
        loadingDialog.dismiss();
        if (resetDialogShown) {
            return;
        }
        if (ServerResultCode.MUST_RESET_LOGIN_PWD == resultCode) {
            resetDialogShown = true;
            LoginStateManager.setLoggedIn(false);
            DialogUtils.show(getActivity(), errorMessage, "取消", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetDialogShown = false;
                    DialogUtils.dialog.dismiss();
                    DialogUtils.dialog = null;
                }
            }, "立即重置", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetDialogShown = false;
                    startActivity(AccountFindOrModifyPwdActivity.createIntent(getActivity(), true, true, true));
                    DialogUtils.dialog.dismiss();
                    DialogUtils.dialog = null;
                }
            });
        } else {
            ToastUtils.show(errorMessage);
            resetDialogShown = false;
        }
    }

    /**
     * Event 3001 handler: writes the chosen profile's phone into the phone field in formatted
     * form.
     */
    @Action(value = 3001)
    public void onProfileSelected(String phone, ArrayList<UserProfileModel> profiles) {
        TextFormatUtils.setFormattedPhone(phoneInput, phone);
    }
}
