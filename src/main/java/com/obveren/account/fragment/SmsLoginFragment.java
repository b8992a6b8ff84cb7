/*
 * Logs in or registers a user by phone number and SMS code. When the phone field reaches 11
 * digits, the code picks login or registration. It uses the account list received through event
 * 3001 when that list contains the number, and otherwise asks the server with a silent
 * submitPhone(false); the result changes the button label and the invite and rules views. If
 * sending the SMS fails with NEED_IMAGE_CAPTCHA, the image-captcha row is shown and loaded, and
 * its captchaId goes with later SMS requests. Submitting looks up registration again, then calls
 * loginOrRegister, which stores the account, sets the logged-in state and finishes with RESULT_OK.
 */
package com.obveren.account.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obveren.account.R;
import com.obveren.account.http.api.AvatarApi;
import com.obveren.account.http.model.CaptchaModel;
import com.obveren.account.http.model.ExistenceModel;
import com.obveren.account.http.model.LoginSessionModel;
import com.obveren.account.http.model.UserProfileModel;
import com.obveren.account.social.UserSession;
import com.obveren.account.track.AccountTracker;
import com.obveren.account.config.api.ApiConfig;
import com.obveren.base.login.LoginStateManager;
import com.obveren.base.fingerprint.CircleLoadingDialogs;
import com.obveren.base.router.UrlRouter;
import com.obveren.base.common.base.BaseFragment;
import com.obveren.base.common.base.FragmentHostActivity;
import com.obveren.base.common.config.UserConfig;
import com.obveren.base.utils.TextFormatUtils;
import com.obveren.base.widget.BaseSmsButton;
import com.obveren.base.widget.ClearEditText;
import com.obveren.core.eventbus.Action;
import com.obveren.core.eventbus.EventBus;
import com.obveren.core.http.BaseResponse;
import com.obveren.core.http.ErrorCallback;
import com.obveren.core.http.ErrorConvertor;
import com.obveren.core.http.ResultCallback;
import com.obveren.core.http.ServerResultCode;
import com.obveren.core.utils.Logger;
import com.obveren.core.utils.ObjectUtils;
import com.obveren.core.utils.ToastUtils;
import com.obveren.core.utils.image.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import retrofit2.adapter.rxjava2.HttpException;

/**
 * 登录/注册：用户输入手机号发送验证码，输入验证码进行登录/注册
 */
public class SmsLoginFragment extends BaseFragment {

    //UI
    private ClearEditText phoneEdit;
    /**
     * Shown or hidden by sendSmsCode's error handling and hidden by onAccountsReceived. Its
     * visibility decides whether updateSubmitState requires the image code.
     */
    private View imgCodeLayout;
    private ClearEditText imgCodeEdit;
    private ImageView imgCodeView;
    private View imgLoadingView;
    private View imgCodeFailedView;
    private ClearEditText smsCodeEdit;
    private ClearEditText inviteCodeEdit;
    private BaseSmsButton smsButton;
    private View submitButton;
    private Dialog loadingDialog;

    /**
     * Set by the text listeners; all three start false, so the button starts disabled.
     */
    private boolean phoneValid = false;
    private boolean imgCodeValid = false;
    private boolean smsCodeValid = false;

    /**
     * Captcha id from getCaptcha. It is part of the image URL and is sent with every later SMS
     * request.
     */
    private String captchaId;  //图形验证码ID

    /**
     * Guards loadCaptcha so that repeated taps do not start overlapping captcha requests.
     */
    private boolean captchaLoading = false;  //图形验证码是否正在加载中
    /**
     * Set as soon as sending is tapped, even if that request later fails. A full submit is refused
     * until it is true.
     */
    private boolean smsSent = false;  //短信验证码是否已经获取过

    /**
     * Replaced as a whole by onAccountsReceived. The phone listener also handles a null list.
     */
    private ArrayList<UserProfileModel> accountList = new ArrayList<>();

    public static SmsLoginFragment newInstance() {
        return new SmsLoginFragment();
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and wired only once; later calls reuse rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.account_frg_login_sms, container, false);
            onViewCreated(rootView);
        }
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so onAccountsReceived can receive
        // events even while the view is not created.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    @Override
    protected void onViewCreated(View view) {
        phoneEdit = findView(R.id.accountLoginSmsPhone);
        imgCodeLayout = findView(R.id.accountLoginSmsImgCodeView);
        imgCodeEdit = findView(R.id.accountLoginEditImgCode);
        imgCodeView = findView(R.id.accountLoginImgCode);
        imgLoadingView = findView(R.id.accountLoginImgLoading);
        imgCodeFailedView = findView(R.id.accountLoginImgCodeFailed);
        smsCodeEdit = findView(R.id.accountLoginSmsEditCode);
        inviteCodeEdit = findView(R.id.accountLoginSmsInviteEdit);
        smsButton = findView(R.id.accountLoginSmsBtnCode);
        submitButton = findView(R.id.accountLoginSmsSubmit);

        setClickListener(this, phoneEdit, imgCodeEdit, imgCodeView, imgCodeFailedView, smsCodeEdit, smsButton, submitButton);
        setClickListenerById(this, R.id.accountRegistRules);
        phoneEdit.setAfterTextChangedListener(new ClearEditText.AfterTextChangedListener() {
            @Override
            public void afterTextChanged(String text) {
                // Spaces are removed before counting, so "138 0000 0000" gives 11 characters and
                // counts as valid.
                String phone = text.replace(" ", "");
                if (phone.length() == 11) {
                    phoneValid = true;
                    //不知道是注册还是登录
                    if (accountList == null || accountList.size() == 0) {
                        submitPhone(false);
                    } else {
                        boolean needRegister = true;
                        // If the number matches a cached account, the login UI is set directly and
                        // no request is made.
                        for (int i = 0; i < accountList.size(); i++) {
                            if (ObjectUtils.isEqual(phone, accountList.get(i).phone)) {
                                needRegister = false;
                                break;
                            }
                        }
                        if (needRegister) {
                            submitPhone(false);
                        } else {
                            hideById(R.id.accountLoginSmsInviteView);
                            ((TextView) findView(R.id.accountLoginSmsSubmit)).setText("登录");
                            hideById(R.id.accountRegistRules);
                        }
                    }
                } else {
                    // Any length other than 11 is invalid and sends no request.
                    phoneValid = false;
                }
                // Moves the cursor back to the end after an edit.
                TextFormatUtils.moveCursorToEnd(phoneEdit);  //重置光标位置
                updateSubmitState();
            }
        });
        imgCodeEdit.setAfterTextChangedListener(new ClearEditText.AfterTextChangedListener() {
            @Override
            public void afterTextChanged(String text) {
                // The image code must be exactly 6 characters; the SMS code below must be exactly
                // 4.
                imgCodeValid = text.length() == 6;
                updateSubmitState();
            }
        });
        smsCodeEdit.setAfterTextChangedListener(new ClearEditText.AfterTextChangedListener() {
            @Override
            public void afterTextChanged(String text) {
                smsCodeValid = text.length() == 4;
                updateSubmitState();
            }
        });
        // Any editor action on the SMS field runs a full submit. Returning false lets the default
        // action handling run as well.
        smsCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                submitPhone(true);
                return false;
            }
        });
        loadingDialog = CircleLoadingDialogs.createLoadingDialog(getActivity());
        loadingDialog.setCancelable(false);
    }

    private void updateSubmitState() {
        // The image code counts only while its row is visible; when the row is GONE, a valid phone
        // and SMS code are enough.
        if (phoneValid && smsCodeValid) {
            if (View.GONE == imgCodeLayout.getVisibility()) {
                submitButton.setEnabled(true);
            } else {
                if (imgCodeValid) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        } else {
            submitButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Event 3000 is posted on every click, before the click is dispatched by view id.
        EventBus.getInstance().post(3000);
        int vid = view.getId();
        if (vid == R.id.accountLoginImgCode || vid == R.id.accountLoginImgCodeFailed) {
            loadCaptcha();
        } else if (vid == R.id.accountLoginSmsBtnCode) {
            sendSmsCode();
        } else if (vid == R.id.accountLoginSmsSubmit) {
            submitPhone(true);
        } else if (R.id.accountRegistRules == vid) {
            // Opens the user-agreement page, whose address is built from ApiConfig.baseUrl.
            UrlRouter.openLink(getActivity(), "示例平台用户协议", ApiConfig.baseUrl + "appprotocol/taihe_service.html");
        }
    }

    /**
     * With submit=false this is a silent lookup: it only switches the UI between login and
     * register and ignores errors. With submit=true it requires smsSent, shows the dialog and goes
     * on to loginOrRegister, and errors close the dialog and show a toast.
     */
    private void submitPhone(boolean submit) {
        if (submit) {
            if (!smsSent) {
                ToastUtils.show("请先获取短信验证码");
                return;
            }
            loadingDialog.show();
        } else {
            // Both checks are needed: input made only of spaces is not empty in the first test but
            // is empty once the spaces are removed.
            if (TextUtils.isEmpty(phoneEdit.getText()) || TextUtils.isEmpty(phoneEdit.getText().toString().replace(" ", ""))) {
                ToastUtils.show("请先输入手机号");
                return;
            }
        }
        final String phone = phoneEdit.getText().toString().replace(" ", "");
        request(AvatarApi.checkPhoneRegistered(phone), new ResultCallback<ExistenceModel>() {
            @Override
            public void onSuccess(ExistenceModel existenceModel) {
                if (existenceModel == null) {
                    // In submit mode an empty response is sent to onError so the dialog closes; in
                    // silent mode it is ignored.
                    if (submit) {
                        onError(ServerResultCode.UNKNOWN_ERROR, "服务器有点忙");
                    }
                } else {
                    if (!submit) {
                        if (existenceModel.exists) {
                            //登录
                            ((TextView) findView(R.id.accountLoginSmsSubmit)).setText("登录");
                            hideById(R.id.accountLoginSmsInviteView);
                            hideById(R.id.accountRegistRules);
                        } else {
                            //注册：显示填写邀请码
                            ((TextView) findView(R.id.accountLoginSmsSubmit)).setText("注册");
                            showById(R.id.accountLoginSmsInviteView);
                            showById(R.id.accountRegistRules);
                        }
                    } else {
                        // An existing number takes the login path; a new one registers, using the
                        // invite code if one was entered.
                        loginOrRegister(phone, existenceModel.exists);
                    }
                }
            }

            @Override
            public void onError(ServerResultCode errorCode, String message) {
                if (submit) {  //错误toast提示
                    loadingDialog.dismiss();
                    ToastUtils.show(message);
                }
            }
        });
    }

    private void loadCaptcha() {
        if (!captchaLoading) {
            captchaLoading = true;
            // While the captcha loads, only the spinner is visible.
            makeVisible(imgLoadingView);
            hide(imgCodeView, imgCodeFailedView);
            request(AvatarApi.getCaptcha(), new ResultCallback<CaptchaModel>() {
                @Override
                public void onSuccess(CaptchaModel captchaModel) {
                    captchaLoading = false;
                    captchaId = captchaModel.captchaId;
                    // If the request succeeds but the image itself fails to load, ImageLoader
                    // shows the error drawable, which is separate from the failure view.
                    ImageLoader.fromUrl(ApiConfig.baseUrl + "captcha/captcha.jpeg?id=" + captchaId)
                            .placeholder(R.color.white)
                            .error(R.drawable.account_captcha_failed_img)
                            .into(imgCodeView);
                    makeVisible(imgCodeView);
                    hide(imgCodeFailedView, imgLoadingView);
                }

                @Override
                public void onError(ServerResultCode errorCode, String message) {
                    captchaLoading = false;
                    hide(imgLoadingView, imgCodeView);
                    // The failure view is clickable, and onClick sends it back to loadCaptcha to
                    // retry.
                    makeVisible(imgCodeFailedView);
                    ToastUtils.show(message);
                }
            });
        }
    }

    private void sendSmsCode() {
        // The button is disabled before the request is sent. If the request fails,
        // setSmsCodeFailed is called on it.
        smsSent = true;
        smsButton.setEnabled(false);
        final String phone = phoneEdit.getText().toString().replaceAll(" ", "");
        // When there is no captcha id yet, or the image field is empty, fixed placeholder strings
        // are sent in their place.
        request(AvatarApi.sendSmsCode(TextUtils.isEmpty(captchaId) ? "blank1" : captchaId, TextUtils.isEmpty(imgCodeEdit.getText()) ? "000000" : imgCodeEdit.getText().toString(), phone), new ErrorCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                ToastUtils.show(String.format("验证码已发送至手机%1$s，请注意查收", phone));
            }

            @Override
            public void onError(Throwable e) {
                smsButton.setSmsCodeFailed(false);
                try {
                    ErrorConvertor.ErrorResult error = ErrorConvertor.convert(e);
                    //获取错误码
                    if (e instanceof HttpException) {
                        if (error.code == ServerResultCode.NEED_IMAGE_CAPTCHA) {
                            //需要图形验证码
                            makeVisible(imgCodeLayout);
                            loadCaptcha();
                        } else {
                            hide(imgCodeLayout);
                        }
                    }
                    ToastUtils.show(error.message);
                } catch (Exception ex) {
                    ToastUtils.show("服务器有点忙");
                    Logger.error(ex);
                }
            }
        });
    }

    private void loginOrRegister(final String phone, final boolean login) {
        // The invite code is sent only when registering and only if the field is non-empty;
        // otherwise it is null.
        String inviteCode = null;
        if (!login) {
            if (!TextUtils.isEmpty(inviteCodeEdit.getText())) {
                inviteCode = inviteCodeEdit.getText().toString();
            }
        }
        request(AvatarApi.loginBySmsCode(phone, smsCodeEdit.getText().toString(), inviteCode), new ResultCallback<LoginSessionModel>() {
            @Override
            public void onSuccess(LoginSessionModel loginSessionModel) {
                loadingDialog.dismiss();
                // The account name, session and logged-in flag are updated before the login or
                // register branch runs.
                UserConfig.setLoginAcctName(phone);
                UserSession.refresh();
                LoginStateManager.setLoggedIn(true);
                if (login) {
                    ToastUtils.show("登录成功");
                    MobclickAgent.onEvent(getActivity(), "Login_count");
                    AccountTracker.onLoginSuccess();
                } else {
                    ToastUtils.show("注册成功");
                    // After registering, the profile setup screen is opened in a new host before
                    // this activity finishes.
                    FragmentHostActivity.start(getActivity(), SetProfileFragment.newInstance());
                    MobclickAgent.onEvent(getActivity(), "Register_count");
                    AccountTracker.onRegisterSuccess(phone, "", "");
                }
                // RESULT_OK is returned to the caller after both login and registration.
                getActivity().setResult(Activity.RESULT_OK);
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
     * Handles event 3001: stores the pushed account list, hides the image-captcha row and fills
     * the phone field with the formatted number.
     */
    @Action(value = 3001)
    public void onAccountsReceived(String phone, ArrayList<UserProfileModel> accountList) {
        this.accountList = accountList;
        hide(imgCodeLayout);
        TextFormatUtils.setFormattedPhone(phoneEdit, phone);
    }
}
