/*
 * Sets the pay password from two fields, the password and its confirmation. Listeners keep two
 * flags that enable submit when the first field is non-empty and the confirmation is 6 to 20
 * characters long. On click the two values must match. The value is then encrypted with
 * PasswordEncryptor and sent through setPayPwd with the login account name from UserConfig, and
 * the activity finishes on success.
 */
package com.obveren.account.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obveren.account.R;
import com.obveren.account.http.api.AvatarApi;
import com.obveren.base.common.base.BaseFragment;
import com.obveren.base.common.config.UserConfig;
import com.obveren.base.utils.PasswordEncryptor;
import com.obveren.base.utils.ToolbarUtils;
import com.obveren.base.widget.ClearEditText;
import com.obveren.core.http.ResultCallback;
import com.obveren.core.http.ServerResultCode;
import com.obveren.core.utils.Logger;
import com.obveren.core.utils.ToastUtils;

/**
 * 设置支付密码
 */
public class SetPayPwdFragment extends BaseFragment implements View.OnClickListener {
    private ClearEditText payPwdInput;
    private ClearEditText confirmPayPwdInput;
    private Button submitButton;

    /**
     * 支付密码是否为空
     */
    private boolean isPayPwdEmpty = false;
    /**
     * 确认支付密码是否无效
     */
    private boolean isConfirmPayPwdInvalid = false;

    /**
     * No arguments are set, since this fragment reads none.
     */
    public static SetPayPwdFragment newInstance() {
        return new SetPayPwdFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.account_frg_set_paypw, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    protected void initViews(View view) {
        ToolbarUtils.setTitleWithBack("", this);
        payPwdInput = findView(R.id.set_jypwd);
        confirmPayPwdInput = findView(R.id.set_make_jypwd);
        submitButton = findView(R.id.set_setjipwd_submit_btn);

        setOnClickListeners(this, new View[]{submitButton});

        payPwdInput.setAfterTextChangedListener(new ClearEditText.AfterTextChangedListener() {
            @Override
            public void afterTextChanged(String content) {
                // The first field is only checked for being non-empty; its length is never checked
                // on its own.
                isPayPwdEmpty = content.length() <= 0;
                updateSubmitState();
            }
        });
        confirmPayPwdInput.setAfterTextChangedListener(new ClearEditText.AfterTextChangedListener() {
            @Override
            public void afterTextChanged(String content) {
                // Invalid when 5 or fewer or 21 or more characters: 5 is invalid, 6 and 20 are
                // valid, and 21 is invalid. The match check in onClick carries the length rule
                // over to the first field.
                isConfirmPayPwdInvalid = content.length() <= 5 || content.length() >= 21;
                updateSubmitState();
            }
        });
    }

    /**
     * 更新提交按钮状态，当且仅当密码与确认密码内容符合规则要求时，该按钮才能点击
     */
    private void updateSubmitState() {
        if (!isPayPwdEmpty && !isConfirmPayPwdInvalid) {
            //提交按钮可用
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        if (R.id.set_setjipwd_submit_btn == view.getId()) {
            // Taken from the confirmation field, which equals the first field once the check below
            // passes.
            String pwd = confirmPayPwdInput.getText().toString();
            String loginAccountName = UserConfig.getLoginAcctName();
            // On a mismatch, a toast is shown and nothing is sent.
            if (!payPwdInput.getText().toString().equals(confirmPayPwdInput.getText().toString())) {
                ToastUtils.show("两次输入密码不一致！");
                return;
            }
            try {
                pwd = PasswordEncryptor.encrypt(pwd);
            } catch (Exception e) {
                // Encryption errors are only logged, not shown to the user.
                Logger.e(e);
            }
            // No loading dialog is shown here, so the user can tap submit again while the request
            // is still running.
            request(AvatarApi.setPayPwd(loginAccountName, pwd), new ResultCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    ToastUtils.show("支付密码设置成功!");
                    getActivity().finish();
                }

                @Override
                public void onFailure(ServerResultCode errCode, String msg) {
                    ToastUtils.show(msg);
                }
            });
        }
    }
}
