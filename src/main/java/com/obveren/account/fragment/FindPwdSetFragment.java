/*
 * Second step of recovering the payment password: it takes a new password typed twice, encrypts
 * it, and posts it with the phone number and verified SMS code held in the fragment arguments.
 * Each input has a listener that updates its own validity flag and calls refreshSubmitButton, so
 * submit is enabled only while both entries are 6 to 20 characters long. A click checks that the
 * two entries match, shows a non-cancelable loading dialog during the request, and on success
 * closes the hosting activity.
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

import com.obveren.account.R;
import com.obveren.account.http.api.AvatarApi;
import com.obveren.base.common.base.BaseFragment;
import com.obveren.base.common.config.UserConfig;
import com.obveren.base.fingerprint.CircleLoadingDialogs;
import com.obveren.base.utils.AppConstants;
import com.obveren.base.utils.PasswordEncryptor;
import com.obveren.base.utils.ToolbarUtils;
import com.obveren.base.widget.ClearEditText;
import com.obveren.core.http.ResultCallback;
import com.obveren.core.http.ServerResultCode;
import com.obveren.core.utils.Logger;
import com.obveren.core.utils.ToastUtils;

// 找回支付密码：设置新的支付密码
public class FindPwdSetFragment extends BaseFragment {
    private ClearEditText findPwdInput;
    private ClearEditText makePwdInput;
    private Button submitButton;
    private Dialog loadingDialog;

    private static final String MOBILE_KEY = "MOBILE";
    private static final String SIGN_KEY = "SIGN";

    /**
     * Both flags start invalid, so refreshSubmitButton cannot enable the button until each field
     * has been edited into range.
     */
    private boolean firstPwdInvalid = true;
    private boolean secondPwdInvalid = true;

    /**
     * This is the only place the mobile and sign arguments are set, and onClick reads them without
     * a null check, so the fragment must be created here.
     */
    public static FindPwdSetFragment newInstance(String mobile, String sign) {
        Bundle bundle = new Bundle();
        bundle.putString(MOBILE_KEY, mobile);
        bundle.putString(SIGN_KEY, sign);
        FindPwdSetFragment payFoundResetFragment = new FindPwdSetFragment();
        payFoundResetFragment.setArguments(bundle);
        return payFoundResetFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in rootView and reused, so onViewCreated and its listener
        // setup run only on the first inflation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.account_frg_set_findpwd, container, false);
            onViewCreated(rootView);
        }
        return rootView;
    }

    @Override
    protected void onViewCreated(View rootView) {
        ToolbarUtils.setTitleWithBack("找回支付密码", this);
        findPwdInput = findView(R.id.set_found_pwd);
        makePwdInput = findView(R.id.set_make_pwd);
        submitButton = findView(R.id.set_found_submit_btn);

        findPwdInput.setAfterTextChangedListener(new ClearEditText.AfterTextChangedListener() {
            @Override
            public void onAfterTextChanged(String editable) {
                firstPwdInvalid = false;
                // Lengths of 5 or less and 21 or more are rejected: "12345" (5) stays invalid,
                // while "123456" (6) and a 20-character entry pass.
                if (editable.length() <= 5 || editable.length() >= 21) {
                    firstPwdInvalid = true;
                }
                refreshSubmitButton();
            }
        });

        makePwdInput.setAfterTextChangedListener(new ClearEditText.AfterTextChangedListener() {
            @Override
            public void onAfterTextChanged(String editable) {
                secondPwdInvalid = false;
                if (editable.length() <= 5 || editable.length() >= 21) {
                    secondPwdInvalid = true;
                }
                refreshSubmitButton();
            }
        });

        setClickListener(this, submitButton);
        // The dialog is created once and shared by both request callbacks. It is not cancelable,
        // so the user cannot dismiss it while the request is pending.
        loadingDialog = CircleLoadingDialogs.createLoadingDialog(getActivity());
        loadingDialog.setCancelable(false);
    }

    private void refreshSubmitButton() {
        if (firstPwdInvalid || secondPwdInvalid) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.set_found_submit_btn == v.getId()) {
            final String firstInput = findPwdInput.getText().toString();
            final String secondInput = makePwdInput.getText().toString();
            // Only equality is checked here, because the length rule is already enforced through
            // the button's enabled state.
            if (!firstInput.equals(secondInput)) {
                ToastUtils.show("两次输入密码不一致，请重新输入");
                return;
            }

            String encryptPwd = "";
            try {
                //对支付密码进行加密
                encryptPwd = PasswordEncryptor.encrypt(secondInput);
            } catch (Exception e) {
                // An encryption failure returns before the loading dialog is shown, so there is
                // nothing to dismiss.
                Logger.e(e);
                ToastUtils.show("支付密码设置失败，请重试");
                return;
            }

            loadingDialog.show();
            Bundle bundle = getArguments();
            String mobile = bundle.getString(MOBILE_KEY);
            String sign = bundle.getString(SIGN_KEY);
            // The sign is the SMS code verified on the previous screen, and only the encrypted
            // form of the password is sent.
            request(AvatarApi.findPayPwdByMessage(mobile, AppConstants.MESSAGE_TYPE, sign, encryptPwd), new ResultCallback<String>() {
                @Override
                public void onSuccess(String t) {
                    loadingDialog.dismiss();
                    // The stored fingerprint-pay value is replaced with the new entry only when
                    // one is already stored; an empty value stays empty.
                    if (!TextUtils.isEmpty(UserConfig.getFingerprintPayLianlian())) {
                        UserConfig.setFingerprintPayLianlian(secondInput);
                    }
                    ToastUtils.show("支付密码设置成功!");
                    // Finishing the activity, rather than popping this fragment, ends the whole
                    // recovery flow.
                    getActivity().finish();
                }

                @Override
                public void onFailure(ServerResultCode type, String message) {
                    // On failure the dialog is dismissed and the server's message is shown, and
                    // both entries are left in place for another try.
                    loadingDialog.dismiss();
                    ToastUtils.show(message);
                }
            });
        }
    }
}
