/*
 * First step of a password reset: the user enters an 11-digit phone number and an image captcha,
 * then requests an SMS code. On success this fragment is replaced by ResetLoginPwdFragment, which
 * receives the cleaned account and both mode flags. For the login password the captcha id and
 * captcha text go with the request. For the pay password only the account and source type are
 * sent. The visibility of the captcha image, progress and failure views doubles as the captcha
 * load state that the reset click checks.
 */
package com.obveren.account.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.obveren.account.R;
import com.obveren.account.http.api.AvatarApi;
import com.obveren.account.http.model.CaptchaModel;
import com.obveren.base.common.base.BaseFragment;
import com.obveren.base.fingerprint.CircleLoadingDialogs;
import com.obveren.base.utils.TextFormatUtils;
import com.obveren.base.utils.ToolbarUtils;
import com.obveren.base.widget.ClearEditText;
import com.obveren.core.http.BaseResponse;
import com.obveren.core.http.ResultCallback;
import com.obveren.core.http.ServerResultCode;
import com.obveren.core.utils.ToastUtils;
import com.obveren.core.utils.image.ImageLoader;

/**
 * 短信验证码重设密码Fragment
 */
public class ResetPwdBySmsFragment extends BaseFragment {
    /**
     * Key shared between newInstance and initViews; the login-or-pay flag uses a literal key in
     * both places instead.
     */
    private static final String mustResetLoginPwdKey = "mustResetLoginPwd";
    private static final String EMPTY = "";
    private ClearEditText accountInput;
    private ClearEditText captchaInput;
    private ImageView captchaImage;
    private View captchaProgress;
    private View captchaFailed;
    private Button resetButton;

    /**
     * 是否必须要重设登录密码
     */
    private boolean mustResetLoginPwd = false;
    /**
     * 当前正在设置的密码是否为登录密码或者支付密码，true表示设置登录密码，false表示设置交易密码。
     */
    private boolean isLoginOrPayPwd = false;

    /**
     * 本地判断当前输入账号是否有效，即当且仅当输入11位手机号，则有效
     */
    private boolean isAccountValid = false;
    /**
     * 是否已填写图形验证码
     */
    private boolean isCaptchaFilled = false;

    /**
     * Set on each successful captcha load and sent with the typed captcha text, so a reload
     * replaces the id the next request uses.
     */
    private String captchaId;

    /**
     * Both flags are stored as arguments and later forwarded unchanged to ResetLoginPwdFragment.
     */
    public static ResetPwdBySmsFragment newInstance(boolean mustResetLoginPwd, boolean isLoginOrPayPwd) {
        Bundle args = new Bundle();
        args.putBoolean(ResetPwdBySmsFragment.mustResetLoginPwdKey, mustResetLoginPwd);
        args.putBoolean("loginOrPayPwd", isLoginOrPayPwd);
        ResetPwdBySmsFragment fragment = new ResetPwdBySmsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.account_frg_reset_pwd_by_sms, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    protected void initViews(View rootView) {
        Bundle bundle = getArguments();
        mustResetLoginPwd = bundle.getBoolean(mustResetLoginPwdKey);
        isLoginOrPayPwd = bundle.getBoolean("loginOrPayPwd");
        if (mustResetLoginPwd) {
            //必须重设登录密码
            ToolbarUtils.setTitleWithBack("", this);
        } else if (isLoginOrPayPwd){
            ToolbarUtils.setTitleWithBack("", this);
        } else {
            ToolbarUtils.setTitleWithBack("", this);
        }

        accountInput = findView(R.id.resetAccount);
        captchaInput = findView(R.id.editCode);
        captchaImage = findView(R.id.imgCode);
        captchaProgress = findView(R.id.imgProgressBar);
        captchaFailed = findView(R.id.imgCodeFailed);
        resetButton = findView(R.id.reset);

        captchaFailed.setOnClickListener(this);
        captchaImage.setOnClickListener(this);
        resetButton.setOnClickListener(this);

        accountInput.setAfterTextChangedListener(new ClearEditText.AfterTextChangedListener() {
            @Override
            public void afterTextChanged(String content) {
                // Spaces are removed before counting, so the formatted input 123 4567 8901 counts
                // as 11 digits and is valid.
                isAccountValid = content.replace(" ", "").length() == 11;
                //修改手机号码格式
                TextFormatUtils.insertSpaceAtGroupEdge(accountInput);
                updateSubmitState();
            }
        });
        captchaInput.setAfterTextChangedListener(new ClearEditText.AfterTextChangedListener() {
            @Override
            public void afterTextChanged(String content) {
                isCaptchaFilled = content.length() > 0;
                updateSubmitState();
            }
        });

        // A captcha request starts as soon as the views are set up, before the user types
        // anything.
        loadCaptcha();
    }

    private void updateSubmitState() {
        if (isAccountValid && isCaptchaFilled) {
            resetButton.setEnabled(true);
        } else {
            resetButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Tapping either the failure view or the image itself fetches a new captcha id and image.
        if (vId == R.id.imgCodeFailed || vId == R.id.imgCode) {
            //加载验证码
            loadCaptcha();
        } else if (vId == R.id.reset) {
            // The failure view means the last captcha request failed. A GONE image means a load is
            // still in progress, because loadCaptcha hides the image until success.
            if (captchaFailed.getVisibility() == View.VISIBLE) {
                ToastUtils.show("");
            } else if (captchaImage.getVisibility() == View.GONE) {
                ToastUtils.show("图形码正在加载中，请稍后再试");
            } else {
                // A new non-cancelable dialog is made for each submit and handed to the send
                // methods, which dismiss it in both callbacks.
                final Dialog loadingDialog = CircleLoadingDialogs.createLoadingDialog(getActivity());
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                // Spaces added for display are stripped, so the request and the next fragment get
                // the bare 11 digits.
                final String account = accountInput.getText().toString().replace(" ", "");
                // The login password flow sends the captcha with the request. The pay password
                // flow uses a separate endpoint that takes the account and source type only.
                if (isLoginOrPayPwd){
                    sendSmsCode(account, loadingDialog);
                } else {
                    sendSmsCodeByAccount(account,loadingDialog);
                }
            }
        }
    }

    private void loadCaptcha() {
        // Showing only the progress view marks a load in progress, which the reset click reads as
        // the image being GONE.
        hideViews(new View[]{captchaImage, captchaFailed});
        showViews(new View[]{captchaProgress});
        request(AvatarApi.getCaptcha(), new ResultCallback<CaptchaModel>() {
            @Override
            public void onSuccess(CaptchaModel captchaModel) {
                captchaId = captchaModel.captchaId;
                // The image URL is built from the base URL plus the captcha id. Until the image
                // arrives a white placeholder shows, and a failed image load shows the error
                // drawable.
                ImageLoader.fromUrl(com.obveren.account.config.api.ApiConfig.baseUrl + "captcha/captcha.jpeg?id=" + captchaId)
                        .placeholder(R.color.white)
                        .error(R.drawable.account_captcha_failed_img)
                        .into(captchaImage);
                // The image view is shown as soon as the load is handed to ImageLoader, so it
                // stays visible even if that image load later fails.
                hideViews(new View[]{captchaProgress, captchaFailed});
                showViews(new View[]{captchaImage});
            }

            @Override
            public void onFailure(ServerResultCode code, String msg) {
                // Showing only the failure view makes the next reset click show a toast, and
                // tapping the view retries.
                hideViews(new View[]{captchaProgress, captchaImage});
                showViews(new View[]{captchaFailed});
                ToastUtils.show(msg);
            }
        });
    }

    /**
     * 携带图形验证码请求短信验证码，用于重设登录密码
     */
    private void sendSmsCode(final String account, final Dialog loadingDialog) {
        request(AvatarApi.sendLoginPwdSmsCode(captchaId, captchaInput.getText().toString(), account), new ResultCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse s) {
                loadingDialog.dismiss();
                // The message shows the digits without spaces through the positional placeholder.
                String tips = String.format("验证码已发送至手机%1$s，请注意查收", account);
                ToastUtils.show(tips);
                // The cleaned account and both flags pass to the next step, whose
                // ResetLoginPwdFragment submit path reads the account back from its arguments.
                replaceFragment(ResetLoginPwdFragment.newInstance(account, mustResetLoginPwd, isLoginOrPayPwd));
            }

            @Override
            public void onFailure(ServerResultCode errCode, String msg) {
                loadingDialog.dismiss();
                ToastUtils.show(msg);
            }
        });
    }

    /**
     * 请求短信验证码，用于重设支付密码
     */
    private void sendSmsCodeByAccount(final String account, final Dialog loadingDialog) {
        request(AvatarApi.getSmsForFindPayPwd(account, com.obveren.base.utils.AppConstants.SOURCE_TYPE), new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                loadingDialog.dismiss();
                String tips = String.format("验证码已发送至手机%1$s，请注意查收", account);
                ToastUtils.show(tips);
                // Both send paths end in the same fragment swap; only the request differs.
                replaceFragment(ResetLoginPwdFragment.newInstance(account, mustResetLoginPwd, isLoginOrPayPwd));
            }

            @Override
            public void onFailure(ServerResultCode errCode, String msg) {
                loadingDialog.dismiss();
                ToastUtils.show(msg);
            }
        });
    }
}
