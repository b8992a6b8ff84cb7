/*
 * Sets a new login password from a single field with a show/hide toggle and submits it through
 * changeLoginPwd with a null first argument. The fromSettingPage argument picks one of two modes.
 * In setting mode, submit is enabled only for 6 to 20 characters, and the hint, label and
 * description change. Otherwise submit stays enabled and its label depends on whether the field
 * has text. Tapping submit with an empty field just closes the activity. A successful change opens
 * the login screen and finishes the current activity.
 */
package com.obveren.account.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obveren.account.LoginActivity;
import com.obveren.account.R;
import com.obveren.account.http.api.AvatarApi;
import com.obveren.base.common.base.BaseFragment;
import com.obveren.base.utils.TextFormatUtils;
import com.obveren.base.utils.ToolbarUtils;
import com.obveren.base.widget.ClearEditText;
import com.obveren.core.http.BaseResponse;
import com.obveren.core.http.ResultCallback;
import com.obveren.core.http.ServerResultCode;
import com.obveren.core.utils.ToastUtils;

/**
 * <p/>
 * 设置登录密码
 */
public class SetLoginPwdFragment extends BaseFragment {
    private static final String fromSettingPageKey = "fromSettingPage";
    /**
     * 密码可视
     */
    private boolean isPasswordVisible = false;
    /**
     * 是否来自于设置页面
     */
    private boolean isFromSettingPage = false;
    /**
     * 密码输入框
     */
    private ClearEditText passwordInput;

    /**
     * No flag is stored, so initViews falls back to the default false and the fragment runs in
     * non-setting mode.
     */
    public static SetLoginPwdFragment newInstance() {
        Bundle args = new Bundle();
        SetLoginPwdFragment fragment = new SetLoginPwdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @param fromSettingPage 是否来自于设置页面
     */
    public static SetLoginPwdFragment newInstanceFromSetting(boolean fromSettingPage) {
        Bundle args = new Bundle();
        args.putBoolean(fromSettingPageKey, fromSettingPage);
        SetLoginPwdFragment fragment = new SetLoginPwdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.account_frg_set_login_pwd, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    protected void initViews(View view) {
        //设置工具栏
        ToolbarUtils.setTitleWithoutBack("", this);
        // Reads with a default of false, so arguments from newInstance and from
        // newInstanceFromSetting both work.
        isFromSettingPage = getArguments().getBoolean(SetLoginPwdFragment.fromSettingPageKey, false);
        passwordInput = findView(R.id.accountSetLoginPw);
        passwordInput.setClearIcon(true);
        // 监听密码输入框
        passwordInput.setAfterTextChangedListener(new ClearEditText.AfterTextChangedListener() {
            @Override
            public void afterTextChanged(String content) {
                if (isFromSettingPage) {
                    // In setting mode the listener enforces 6 to 20 characters inclusive: 5
                    // disables, 6 and 20 enable, and 21 disables.
                    if (content.length() > 5 && content.length() < 21) {
                        findView(R.id.accountSetLoginSubmit).setEnabled(true);
                    } else {
                        findView(R.id.accountSetLoginSubmit).setEnabled(false);
                    }
                } else {
                    // Outside setting mode the listener never disables submit; it only swaps the
                    // label depending on whether any text is present.
                    if (content.length() > 0) {
                        ((TextView) findView(R.id.accountSetLoginSubmit)).setText("");
                    } else {
                        ((TextView) findView(R.id.accountSetLoginSubmit)).setText("");
                    }
                }
            }
        });
        // Starts disabled in setting mode until the listener sees a valid length, and enabled
        // otherwise.
        findView(R.id.accountSetLoginSubmit).setEnabled(!isFromSettingPage);
        if (isFromSettingPage) {
            passwordInput.setHint("");
            ((TextView) findView(R.id.accountSetLoginSubmit)).setText("");
            // In setting mode the description view is hidden, and the hint and button label are
            // replaced.
            hideViewsById(new int[]{R.id.accountSetLoginDes});
        }
        setOnClickListenersById(this, new int[]{R.id.accountSetLoginSubmit, R.id.accountSetLoginEye});
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (R.id.accountSetLoginEye == vId) {
            // The flag tracks the current mode. Each tap flips it and sets the matching eye icon
            // and transformation method, which masks or reveals the characters.
            if (isPasswordVisible) {
                isPasswordVisible = false;
                ((ImageView) findView(R.id.accountSetLoginEye)).setImageResource(R.drawable.common_trc_hidden);
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                isPasswordVisible = true;
                ((ImageView) findView(R.id.accountSetLoginEye)).setImageResource(R.drawable.common_trc_show);
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            // Keeps the caret at the end of the text after the display mode changes.
            TextFormatUtils.moveCursorToEnd(passwordInput);
        } else if (R.id.accountSetLoginSubmit == vId) {
            // An empty field closes the activity without any request, in either mode.
            if (TextUtils.isEmpty(passwordInput.getText())) {
                getActivity().finish();
            } else {
                // The 6 to 20 check is repeated here because, outside setting mode, submit is
                // enabled for any length. Shorter or longer input only gets a toast.
                if (passwordInput.getText().toString().length() >= 6 && passwordInput.getText().toString().length() <= 20) {
                    showLoadingDialog();
                    // The first argument is null and only the new password text is sent; the
                    // loading dialog comes from BaseFragment.
                    request(AvatarApi.changeLoginPwd(null, passwordInput.getText().toString()), new ResultCallback<BaseResponse>() {

                        @Override
                        public void onSuccess(BaseResponse s) {
                            dismissLoadingDialog();
                            ToastUtils.show("");
                            // After a successful change the login screen is started and the
                            // current activity finishes.
                            LoginActivity.start(getActivity());
                            getActivity().finish();
                        }

                        @Override
                        public void onFailure(ServerResultCode errCode, String msg) {
                            dismissLoadingDialog();
                            ToastUtils.show(msg);
                        }
                    });
                } else {
                    ToastUtils.show("密码由6-20位字母、数字与符号中的两种组成");
                }
            }
        }
    }
}
