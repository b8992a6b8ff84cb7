/*
 * Runs the phone sign-up screen. The user types an 11-digit phone number, requests a 4-digit SMS
 * code and submits. Both the SMS button and the submit button first ask the server whether the
 * phone is already registered, and only an unregistered number goes on to sendSmsCode or
 * registerAccount. When sending the SMS fails with the image-captcha error, the captcha row is
 * shown and loadCaptcha fills captchaId, which later SMS requests carry along with the typed image
 * code. Submitting requires that an SMS request was started in this fragment, and a successful
 * registration records the login and finishes the host activity.
 */
package com.obveren.account.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seaway.android.common.widget.dialog.DialogUtils;
import com.obveren.account.R;
import com.obveren.account.config.api.ApiConfig;
import com.obveren.account.http.api.AvatarApi;
import com.obveren.account.http.model.CaptchaModel;
import com.obveren.account.http.model.ExistenceModel;
import com.obveren.account.http.model.LoginSessionModel;
import com.obveren.account.social.UserSession;
import com.obveren.account.track.AccountTracker;
import com.obveren.base.common.base.BaseFragment;
import com.obveren.base.common.base.FragmentHostActivity;
import com.obveren.base.common.config.UserConfig;
import com.obveren.base.fingerprint.LoadingDialog;
import com.obveren.base.router.UrlRouter;
import com.obveren.base.login.LoginStateManager;
import com.obveren.base.utils.TextFormatUtils;
import com.obveren.base.widget.BaseSmsButton;
import com.obveren.base.widget.ClearEditText;
import com.obveren.core.eventbus.EventBus;
import com.obveren.core.http.BaseResponse;
import com.obveren.core.http.ErrorCallback;
import com.obveren.core.http.ErrorConvertor;
import com.obveren.core.http.ResultCallback;
import com.obveren.core.http.ServerResultCode;
import com.obveren.core.utils.Logger;
import com.obveren.core.utils.ToastUtils;
import com.obveren.core.utils.image.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import retrofit2.adapter.rxjava2.HttpException;

public class RegisterFragment extends BaseFragment {

    /**
     * Argument key under which newInstanceWithInviteCode stores the invite code; onViewCreated
     * reads it back to prefill the invite field.
     */
    private static final String INVITE_CODE_ARG = "registInviteCode";

    private ClearEditText phoneEdit;
    private View imageCodeLayout;
    private ClearEditText imageCodeEdit;
    private ImageView imageCodeView;
    private View imageCodeLoading;
    private View imageCodeFailed;
    private ClearEditText smsCodeEdit;
    private ClearEditText inviteEdit;
    private BaseSmsButton smsButton;
    private View submitView;

    /**
     * Both flags are set by the text listeners in onViewCreated; updateSubmitState enables submit
     * only while both are true.
     */
    private boolean phoneValid = false;
    private boolean smsCodeValid = false;
    /**
     * Holds the id of the most recently loaded captcha image; it stays null until loadCaptcha
     * succeeds, and sendSmsCode sends a fixed literal in its place while it is empty.
     */
    private String captchaId;
    private LoadingDialog progressDialog;
    /**
     * Set by sendSmsCode as soon as an SMS request starts, whatever its outcome;
     * sendSmsOrRegister(true) refuses to submit while it is false.
     */
    private boolean smsSent = false;

    /**
     * Sets an empty argument bundle so getArguments() in onViewCreated is non-null; the
     * invite-code lookup there then returns null.
     */
    public static RegisterFragment newInstance() {
        Bundle bundle = new Bundle();
        RegisterFragment registerFragment = new RegisterFragment();
        registerFragment.setArguments(bundle);
        return registerFragment;
    }

    public static RegisterFragment newInstanceWithInviteCode(String inviterCode) {
        Bundle bundle = new Bundle();
        bundle.putString(INVITE_CODE_ARG, inviterCode);
        RegisterFragment registerFragment = new RegisterFragment();
        registerFragment.setArguments(bundle);
        return registerFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in rootView and reused, so the lookups and listeners in
        // onViewCreated are set up only once per fragment instance, even if the view is requested
        // again.
        if (null == rootView) {
            rootView = inflater
                    .inflate(R.layout.account_frg_regist, container, false);
            onViewCreated(rootView);
        }
        return rootView;
    }

    @Override
    protected void onViewCreated(View root) {
        TextView toolbarTitle = root.findViewById(R.id.toolbar_title);

        // 设置Title
        toolbarTitle.setText("手机号快速注册");
        phoneEdit = findView(R.id.accountRegistPhone);
        imageCodeLayout = findView(R.id.accountRegistImgView);
        imageCodeEdit = findView(R.id.accountRegistEditImgCode);
        imageCodeView = findView(R.id.accountRegistImgCode);
        imageCodeLoading = findView(R.id.accountRegistCodeLoading);
        imageCodeFailed = findView(R.id.accountRegistCodeFailed);
        smsCodeEdit = findView(R.id.accountRegistEditCode);
        inviteEdit = findView(R.id.accountLoginSmsInviteEdit);
        smsButton = findView(R.id.accountRegistBtnCode);
        submitView = findView(R.id.accountRegistSubmit);
        bindClickListener(this, submitView, smsButton, imageCodeView, imageCodeFailed);
        bindClickListenerByIds(this, R.id.toolbar_back_btn, R.id.accountRegistRules);
        phoneEdit.setAfterTextChangedListener(new ClearEditText.OnAfterTextChangedListener() {
            @Override
            public void afterTextChanged(String s) {
                // Grouping spaces are stripped before counting. For example, "138 1234 5678"
                // becomes 11 digits and is valid, and the formatter then restores the spacing in
                // the field.
                phoneValid = s.replace(" ", "").length() == 11;
                TextFormatUtils.insertSpaceAtGroupEdge(phoneEdit);
                updateSubmitState();
            }
        });
        smsCodeEdit.setAfterTextChangedListener(new ClearEditText.OnAfterTextChangedListener() {
            @Override
            public void afterTextChanged(String s) {
                // Only an exact length of 4 counts; 3 or 5 characters keep submit disabled.
                smsCodeValid = s.length() == 4;
                updateSubmitState();
            }
        });
        // Both factory methods set an arguments bundle, so getArguments() is non-null here.
        inviteEdit.setText(getArguments().getString(INVITE_CODE_ARG));
        // One dialog is created per view and reused by every submit; the submit callbacks dismiss
        // it.
        progressDialog = new LoadingDialog(getActivity());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.toolbar_back_btn) {                            //返回键
            handleBackPressed();
        } else if (id == R.id.accountRegistSubmit) {                  //提交表单
            sendSmsOrRegister(true);
        } else if (id == R.id.accountRegistImgCode
                || id == R.id.accountRegistCodeFailed) {              //获取图形验证码
            loadCaptcha();
        } else if (id == R.id.accountRegistBtnCode) {                 //获取短信验证码
            sendSmsOrRegister(false);
        } else if (R.id.accountRegistRules == id) {  // 注册协议
            UrlRouter.openLink(getActivity(), "示例平台用户协议", ApiConfig.baseUrl + "appprotocol/sample_service.html");
        }
    }

    private void updateSubmitState() {
        if (phoneValid && smsCodeValid) {
            submitView.setEnabled(true);
        } else {
            submitView.setEnabled(false);
        }
    }

    /**
     * 加载图形验证码
     */
    private void loadCaptcha() {
        // Only the spinner shows while the request is in flight. On success the image replaces it;
        // on failure the failed view does, and tapping either view calls loadCaptcha again through
        // onClick.
        showViews(imageCodeLoading);
        hideViews(imageCodeView, imageCodeFailed);
        request(AvatarApi.getCaptcha(), new ResultCallback<CaptchaModel>() {
            @Override
            public void onSuccess(CaptchaModel model) {
                // The id both builds the image URL and is stored for the next sendSmsCode call, so
                // a reload replaces the id with that of the image now shown.
                captchaId = model.captchaId;
                ImageLoader.fromUrl(ApiConfig.baseUrl + "captcha/captcha.jpeg?id=" + captchaId)
                        .placeholder(R.color.white).error(R.drawable.account_captcha_failed_img).into(imageCodeView);
                showViews(imageCodeView);
                hideViews(imageCodeLoading, imageCodeLoading);
            }

            @Override
            public void onFailure(ServerResultCode serverResultCode, String msg) {
                ToastUtils.show(msg);
                hideViews(imageCodeLoading, imageCodeView);
                showViews(imageCodeFailed);
            }
        });
    }

    /**
     * 发送短信验证码或发注册
     *
     * @param submit 提交
     */
    private void sendSmsOrRegister(final boolean submit) {
        // Submitting stops with a toast and makes no network call until an SMS request has been
        // started. Otherwise the loading dialog stays up until registerAccount or a failure
        // callback dismisses it.
        if (submit) {
            if (!smsSent) {
                ToastUtils.show("请先获取短信验证码");
                return;
            }
            progressDialog.show();
        } else {
            if (TextUtils.isEmpty(phoneEdit.getText())) {
                ToastUtils.show("请输入手机号");
                return;
            } else {
                // Disabled before the check so further taps are ignored while it runs; each
                // failure path below passes the button to setSmsCodeFailed(false).
                smsButton.setEnabled(false); // 按钮不可用
            }
        }

        // The server receives digits only, for example "13812345678" for the shown "138 1234
        // 5678".
        final String phone = phoneEdit.getText().toString().replace(" ", "");
        request(AvatarApi.checkPhoneRegistered(phone), new ResultCallback<ExistenceModel>() {
            @Override
            public void onSuccess(ExistenceModel model) {
                // A null result is routed through onFailure so the dialog or button is reset in
                // the same way as for a server error.
                if (null == model) {
                    onFailure(ServerResultCode.UNKNOWN_ERROR, "服务器有点忙");
                } else if (model.exists) {
                    if (submit) {
                        progressDialog.dismiss();
                    } else {
                        smsButton.setSmsCodeFailed(false);
                    }
                    ToastUtils.show("该号码已经注册过");
                } else {
                    if (submit) {
                        registerAccount(phone);
                    } else {
                        sendSmsCode(phone);
                    }
                }
            }

            @Override
            public void onFailure(ServerResultCode serverResultCode, String msg) {
                if (submit) {
                    progressDialog.dismiss();
                } else {
                    smsButton.setSmsCodeFailed(false);
                }
                ToastUtils.show(msg);
            }
        });

    }

    /**
     * 发送短信验证码
     *
     * @param phone phone
     */
    private void sendSmsCode(final String phone) {
        // Marked before the request is sent, so the submit guard in sendSmsOrRegister is passed
        // once any SMS attempt has begun.
        smsSent = true;
        // Before a captcha has been loaded, the id and the image code are empty, and fixed
        // literals are sent in their place. Once the captcha row is in use, the current id and the
        // typed code are sent.
        request(AvatarApi.sendSmsCode(
                TextUtils.isEmpty(captchaId) ? "blank1" : captchaId,
                TextUtils.isEmpty(imageCodeEdit.getText()) ? "000000" : imageCodeEdit.getText().toString(),
                phone
        ), new ErrorCallback<BaseResponse>() {

            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtils.show(String.format("验证码已发送至手机%1$s，请注意查收", phone));
            }

            @Override
            public void onError(Throwable throwable) {
                smsButton.setSmsCodeFailed(false);
                // Any exception thrown while converting or handling the error is only logged, so
                // it does not propagate out of the callback.
                try {
                    ErrorConvertor.ErrorResult error = ErrorConvertor.convert(throwable);
                    // Only HTTP errors change the captcha row; other throwables just show their
                    // converted message.
                    if (throwable instanceof HttpException) {
                        // Error code 8 means the server requires an image captcha, so the captcha
                        // row is shown and a captcha is loaded; any other HTTP error hides the row
                        // again.
                        if (error.code == ServerResultCode.NEED_IMAGE_CAPTCHA) {
                            showViews(imageCodeLayout);
                            loadCaptcha();
                        } else {
                            hideViews(imageCodeLayout);
                        }
                    }
                    ToastUtils.show(error.message);
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        });
    }

    /**
     * 注册
     */
    private void registerAccount(final String phone) {
        // Registration uses the SMS-code login request with the typed code; an empty invite field
        // is sent as null rather than as an empty string.
        request(AvatarApi.loginBySmsCode(phone, smsCodeEdit.getText().toString(),
                !TextUtils.isEmpty(inviteEdit.getText()) ? inviteEdit.getText().toString() : null), new ResultCallback<LoginSessionModel>() {
            @Override
            public void onSuccess(LoginSessionModel session) {
                // The dialog is closed first. The success page is then started in a new host
                // activity, and this activity finishes with RESULT_OK after the login state,
                // account name, analytics and tracking have been updated.
                progressDialog.dismiss();
                ToastUtils.show("注册成功");
                FragmentHostActivity.start(getActivity(), RegisterSuccessFragment.newInstance());
                // Notifies event bus subscribers with a fixed integer event.
                EventBus.getInstance().post(3003);
                UserConfig.setLoginAcctName(phone);
                MobclickAgent.onEvent(getActivity(), "Register_count");
                UserSession.refresh();
                LoginStateManager.setLoggedIn(true);
                AccountTracker.onRegisterSuccess(phone, "", "");
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }

            @Override
            public void onFailure(ServerResultCode serverResultCode, String msg) {
                progressDialog.dismiss();
                ToastUtils.show(msg);
            }
        });
    }

    @Override
    public boolean handleBackPressed() {
        // Always returns true, so the back press is consumed; the activity finishes only when the
        // user picks the give-up button in the dialog.
        DialogUtils.showConfirmDialog(getActivity(), "是否放弃注册？", "放弃", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both buttons dismiss the dialog held in the static
                        // DialogUtils.currentDialog and clear that reference.
                        DialogUtils.currentDialog.dismiss();
                        DialogUtils.currentDialog = null;
                        getActivity().finish();
                    }
                }, "继续注册", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.currentDialog.dismiss();
                        DialogUtils.currentDialog = null;
                    }
                });
        return true;
    }

}
