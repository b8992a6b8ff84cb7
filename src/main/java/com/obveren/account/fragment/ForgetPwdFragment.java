/*
 * First step of recovering the payment password: it sends an SMS code to the logged-in account's
 * phone, verifies the code the user types, and on success replaces itself with FindPwdSetFragment,
 * passing on the account name and the verified code. The smsSent flag ties these steps together.
 * It becomes true only when the SMS request succeeds, submission is refused until then, and once
 * it is true the back key raises a reminder dialog instead of leaving at once. Every click except
 * toolbar back first checks for a network connection.
 */
package com.obveren.account.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obveren.account.R;
import com.obveren.account.http.api.AvatarApi;
import com.obveren.base.common.base.BaseFragment;
import com.obveren.base.common.config.UserConfig;
import com.obveren.base.fingerprint.CircleLoadingDialogs;
import com.obveren.base.utils.AppConstants;
import com.obveren.base.utils.TextFormatUtils;
import com.obveren.base.utils.ToolbarUtils;
import com.obveren.base.widget.BaseSmsButton;
import com.obveren.base.widget.ClearEditText;
import com.obveren.core.http.ResultCallback;
import com.obveren.core.http.ServerResultCode;
import com.obveren.core.utils.Logger;
import com.obveren.core.utils.NetworkUtils;
import com.obveren.core.utils.ToastUtils;

// 找回支付密码：通过短信验证码校验用户
public class ForgetPwdFragment extends BaseFragment implements View.OnClickListener {
    private BaseSmsButton smsButton;
    private ClearEditText smsCodeInput;
    /**
     * Copied from the input at submit time; the verify callback then passes it on as the sign for
     * the next screen.
     */
    private String smsCode;
    private Button submitButton;
    private Dialog loadingDialog;

    /**
     * Stays false until the server accepts an SMS request. It gates both submission and the
     * back-key reminder.
     */
    private boolean smsSent = false;

    public static ForgetPwdFragment newInstance() {
        return new ForgetPwdFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.account_frg_set_forgetpwd, container, false);
            onViewCreated(rootView);
        }
        return rootView;
    }

    @Override
    protected void onViewCreated(View view) {
        ToolbarUtils.setTitleWithBack("找回支付密码", this);
        loadingDialog = CircleLoadingDialogs.createLoadingDialog(getActivity());
        loadingDialog.setCancelable(false);
        smsCodeInput = findView(R.id.set_forget_smscode);
        smsButton = findView(R.id.smscode_button);
        submitButton = findView(R.id.set_forget_submit_btn);

        // Reset whenever the view is built, so a freshly built view always needs a new SMS request
        // before submitting.
        smsSent = false;
        setClickListener(this, smsButton, submitButton);
        // The toolbar back button is also routed through onClick, where it bypasses the network
        // check.
        setClickListenerById(this, R.id.toolbar_back_btn);

        smsCodeInput.setAfterTextChangedListener(new ClearEditText.AfterTextChangedListener() {
            @Override
            public void onAfterTextChanged(String editable) {
                // Any non-empty text enables submit; the format of the code is not checked on the
                // client.
                if (editable.length() > 0) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });

        // The login account name serves as the phone number for every request in this flow; here
        // it is shown formatted.
        setTextById(R.id.set_forget_recharge, TextFormatUtils.formatPhoneNumber(UserConfig.getLoginAcctName()));
    }

    @Override
    public void onClick(View v) {
        // A network type of -1 is treated as no connection. The back button is exempt, so the user
        // can always leave offline.
        if (v.getId() != R.id.toolbar_back_btn && NetworkUtils.getNetworkType(getActivity()) == -1) {
            ToastUtils.show("请检查网络连接");
            return;
        }

        int id = v.getId();
        if (id == R.id.toolbar_back_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.smscode_button) {
            requestSmsCode();
        } else if (id == R.id.set_forget_submit_btn) {
            // Submitting before a successful SMS request is refused, even if a code has been
            // typed.
            if (!smsSent) {
                ToastUtils.show("请先获取验证码");
                return;
            }

            smsCode = smsCodeInput.getText().toString();
            if (TextUtils.isEmpty(smsCode)) {
                ToastUtils.show("请输入验证码!");
            } else {
                submitSmsCode();
            }
        }
    }

    /**
     * The SMS button is disabled before the request. On failure it is passed to
     * setSmsCodeFailed(false); on success smsSent is set and the button is not touched.
     */
    private void requestSmsCode() {
        // 点击获取验证码
        smsButton.setEnabled(false);
        request(AvatarApi.getSmsForFindPayPwd(UserConfig.getLoginAcctName(), AppConstants.MESSAGE_TYPE), new ResultCallback<String>() {
            @Override
            public void onSuccess(String t) {
                ToastUtils.show(String.format("验证码已发送至手机%1$s，请注意查收。", UserConfig.getLoginAcctName()));
                smsSent = true;
            }

            @Override
            public void onFailure(ServerResultCode type, String message) {
                smsButton.setSmsCodeFailed(false);
                ToastUtils.show(message);
            }
        });
    }

    /**
     * Shows the loading dialog for the verify request; both outcomes dismiss it before doing
     * anything else.
     */
    private void submitSmsCode() {
        loadingDialog.show();

        //校验短信验证码
        request(AvatarApi.verifySmsCode(UserConfig.getLoginAcctName(), AppConstants.MESSAGE_TYPE, smsCode), new ResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                loadingDialog.dismiss();
                // The verified code moves forward as the sign that FindPwdSetFragment sends along
                // with the new password.
                replaceFragment(FindPwdSetFragment.newInstance(UserConfig.getLoginAcctName(), smsCode));
            }

            @Override
            public void onFailure(ServerResultCode type, String message) {
                loadingDialog.dismiss();
                ToastUtils.show(message);
            }
        });
    }

    /**
     * Returns whether the reminder dialog was shown: true once smsSent is set, false otherwise.
     */
    @Override
    public boolean handleBackPressed() {
        boolean isNeedRemind = false;
        if (smsSent) {
            com.seaway.android.common.widget.dialog.TipDialogs.show(getActivity(), "短信验证码可能略有延迟，请稍后。", "不了", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Choosing to leave pops one fragment when the back stack holds more than
                        // one entry, and otherwise finishes the activity; any exception here is
                        // only logged.
                        FragmentManager manager = getActivity().getSupportFragmentManager();
                        int backCount = manager.getBackStackEntryCount();
                        if (backCount > 1) {
                            manager.popBackStack();
                        } else {
                            getActivity().finish();
                        }
                        // Both buttons dismiss the shared static dialog and then clear the
                        // reference.
                        com.seaway.android.common.widget.dialog.TipDialogs.dialog.dismiss();
                        com.seaway.android.common.widget.dialog.TipDialogs.dialog = null;
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            }, "好的", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.seaway.android.common.widget.dialog.TipDialogs.dialog.dismiss();
                    com.seaway.android.common.widget.dialog.TipDialogs.dialog = null;
                }
            });
            isNeedRemind = true;
        }
        return isNeedRemind;
    }
}
