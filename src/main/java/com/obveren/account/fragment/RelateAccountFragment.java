/*
 * Links a third-party login to a phone account. The user enters a phone number, gets an SMS code
 * and submits; the account is then logged in or registered and bound to the third-party value
 * passed in the arguments. Once the phone field reaches 11 digits, a registration check runs
 * unless the number is among the cached user profiles, and its answer decides whether the invite
 * and rules rows are shown. Submitting repeats the check, bindAccount logs in with the SMS code,
 * and bindThirdAccount binds the account before the activity closes. When sending the SMS raises
 * the image-captcha error, the captcha row appears and submit also needs a 6-character image code.
 */
package com.obveren.account.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obveren.account.R;
import com.obveren.account.config.api.ApiConfig;
import com.obveren.account.http.api.AvatarApi;
import com.obveren.account.http.model.CaptchaModel;
import com.obveren.account.http.model.ExistenceModel;
import com.obveren.account.http.model.LoginSessionModel;
import com.obveren.account.http.model.UserProfileModel;
import com.obveren.account.track.AccountTracker;
import com.obveren.base.common.base.BaseFragment;
import com.obveren.base.common.base.FragmentHostActivity;
import com.obveren.base.common.config.PageKeys;
import com.obveren.base.common.config.UserConfig;
import com.obveren.base.fingerprint.CircleLoadingDialogs;
import com.obveren.base.router.UrlRouter;
import com.obveren.base.login.LoginStateManager;
import com.obveren.base.utils.TextFormatUtils;
import com.obveren.base.utils.ToolbarUtils;
import com.obveren.base.widget.BaseSmsButton;
import com.obveren.base.widget.ClearEditText;
import com.obveren.core.http.BaseResponse;
import com.obveren.core.http.ErrorCallback;
import com.obveren.core.http.ErrorConvertor;
import com.obveren.core.http.ResultCallback;
import com.obveren.core.http.ServerResultCode;
import com.obveren.core.utils.CacheUtils;
import com.obveren.core.utils.Logger;
import com.obveren.core.utils.ObjectUtils;
import com.obveren.core.utils.ToastUtils;
import com.obveren.core.utils.image.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import retrofit2.adapter.rxjava2.HttpException;

public class RelateAccountFragment extends BaseFragment {

    private static final String IMAGE_URL_ARG_KEY = "imageUrl";
    private static final String ACCOUNT_ORIGIN_ARG_KEY = "accountOrigin";
    private static final String ACCOUNT_NAME_ARG_KEY = "accountName";
    /**
     * Argument key holding the third-party value that bindThirdAccount sends to the server.
     */
    private static final String THIRD_PARTY_ARG_KEY = "txThird";

    private ClearEditText phoneEdit;
    private View imageCodeLayout;
    private ClearEditText imageCodeEdit;
    private ImageView imageCodeView;
    private ClearEditText smsCodeEdit;
    private ClearEditText inviteEdit;
    private BaseSmsButton smsButton;
    private View submitView;
    private View imageCodeLoading;
    private View imageCodeFailed;
    private Dialog progressDialog;
    private String captchaId;

    private boolean phoneValid = false;
    private boolean smsCodeValid = false;
    /**
     * Consulted only while the captcha row is visible; see updateSubmitState.
     */
    private boolean imageCodeValid = false;
    /**
     * Keeps loadCaptcha from starting a second request while one is running; both callbacks clear
     * it.
     */
    private boolean captchaLoading = false;
    private boolean smsSent = false;
    /**
     * Starts empty and is replaced when the asynchronous cache read returns. The cached result may
     * be null, which the phone listener treats like an empty list. Until the read returns, every
     * complete number triggers a server check.
     */
    private ArrayList<UserProfileModel> accountList = new ArrayList<>();

    /**
     * All four values go into the arguments. onViewCreated displays the image, origin and name,
     * and bindThirdAccount reads the third-party value.
     */
    public static RelateAccountFragment newInstance(String imageUrl, String accountName, String accountOrigin,
                                                    String txThird) {
        Bundle bundle = new Bundle();
        bundle.putString(IMAGE_URL_ARG_KEY, imageUrl);
        bundle.putString(ACCOUNT_ORIGIN_ARG_KEY, accountOrigin);
        bundle.putString(ACCOUNT_NAME_ARG_KEY, accountName);
        bundle.putString(THIRD_PARTY_ARG_KEY, txThird);
        RelateAccountFragment relateAccountFragment = new RelateAccountFragment();
        relateAccountFragment.setArguments(bundle);
        return relateAccountFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in rootView and reused, so the setup in onViewCreated,
        // including the cache read, runs once per fragment instance.
        if (null == rootView) {
            rootView = inflater
                    .inflate(R.layout.account_frg_related, container, false);
            onViewCreated(rootView);
        }
        return rootView;
    }

    @Override
    protected void onViewCreated(View root) {
        ToolbarUtils.setTitleWithBack("关联账号", this);
        phoneEdit = findView(R.id.accountRelatePhone);
        imageCodeLayout = findView(R.id.accountRelateImgCodeView);
        imageCodeEdit = findView(R.id.accountRelateSmsEditImgCode);
        imageCodeView = findView(R.id.accountRelateSmsImgCode);
        imageCodeLoading = findView(R.id.accountRelateSmsLoading);
        imageCodeFailed = findView(R.id.accountRelateSmsImgCodeFailed);
        smsCodeEdit = findView(R.id.accountRelateSmsEditCode);
        inviteEdit = findView(R.id.accountRelatedInviteEdit);
        smsButton = findView(R.id.accountRelateSmsBtnCode);
        submitView = findView(R.id.accountRelateSubmit);
        bindClickListener(this, imageCodeView, imageCodeFailed, smsButton, submitView);
        bindClickListenerByIds(this, R.id.accountRegistRules);
        phoneEdit.setAfterTextChangedListener(new ClearEditText.OnAfterTextChangedListener() {
            @Override
            public void afterTextChanged(String s) {
                // Grouping spaces are removed before counting and comparing, so "138 1234 5678" is
                // matched against cached phones as "13812345678".
                String tempPhone = s.replace(" ", "");

                if (tempPhone.length() == 11) {
                    phoneValid = true;

                    // With no cached profiles, every 11-digit number is checked on the server in
                    // check-only mode, which only toggles the invite and rules rows.
                    if (accountList == null || accountList.size() == 0) {
                        sendSmsOrBind(false);
                    } else {

                        // A number found among the cached profiles is treated as already
                        // registered without a network call, so the invite and rules rows are
                        // hidden directly.
                        boolean notCached = true;
                        for (int i = 0; i < accountList.size(); i++) {
                            if (ObjectUtils.isEquals(tempPhone, accountList.get(i).phone)) {
                                notCached = false;
                                break;
                            }
                        }

                        if (notCached) {
                            sendSmsOrBind(false);
                        } else {
                            hideViewsById(R.id.accountRelatedInviteView);
                            hideViewsById(R.id.accountRegistRules);
                        }
                    }
                } else {
                    phoneValid = false;
                }

                TextFormatUtils.insertSpaceAtGroupEdge(phoneEdit);
                updateSubmitState();
            }
        });
        imageCodeEdit.setAfterTextChangedListener(new ClearEditText.OnAfterTextChangedListener() {
            @Override
            public void afterTextChanged(String s) {
                // The image code counts only at exactly 6 characters.
                imageCodeValid = s.length() == 6;
                updateSubmitState();
            }
        });
        smsCodeEdit.setAfterTextChangedListener(new ClearEditText.OnAfterTextChangedListener() {
            @Override
            public void afterTextChanged(String s) {
                smsCodeValid = s.length() == 4;
                updateSubmitState();
            }
        });
        ImageLoader.loadUrl(getArguments().getString(IMAGE_URL_ARG_KEY), findView(R.id.accountRelateImg));
        // The origin text from the arguments is placed inside a fixed greeting.
        setViewText(R.id.accountRelateOrigin, "亲爱的" + getArguments().getString(ACCOUNT_ORIGIN_ARG_KEY) + "用户：");
        setViewText(R.id.accountRelateName, getArguments().getString(ACCOUNT_NAME_ARG_KEY));


        progressDialog = CircleLoadingDialogs.createLoadingDialog(getActivity());
        // The user cannot cancel the dialog, so it stays until a callback in sendSmsOrBind,
        // bindAccount or bindThirdAccount dismisses it.
        progressDialog.setCancelable(false);
        // The read completes asynchronously; until onResult runs, accountList keeps its initial
        // empty list.
        CacheUtils.readAsync(new CacheUtils.ReadCallback<ArrayList<UserProfileModel>>() {
            @Override
            public void onResult(ArrayList<UserProfileModel> profileList) {
                accountList = profileList;
            }
        }, PageKeys.accountUserProfileList);
    }

    private void updateSubmitState() {
        if (phoneValid && smsCodeValid) {
            // Any visibility other than GONE counts as a visible captcha row. For example, with
            // valid phone and SMS codes, submit is enabled if the row is GONE, but with the row
            // shown it also needs imageCodeValid.
            if (View.GONE == imageCodeLayout.getVisibility()) {
                submitView.setEnabled(true);
            } else if (imageCodeValid) {
                submitView.setEnabled(true);
            } else {
                submitView.setEnabled(false);
            }
        } else {
            submitView.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.accountRelateSmsImgCode
                || id == R.id.accountRelateSmsImgCodeFailed) {              //获取图形验证码
            loadCaptcha();
        } else if (id == R.id.accountRelateSmsBtnCode) {
            // Unlike the submit path, the SMS button sends the code without first checking
            // registration.
            sendSmsCode();
        } else if (id == R.id.accountRelateSubmit) {
            sendSmsOrBind(true);
        } else if (R.id.accountRegistRules == id) {  // 注册协议
            UrlRouter.openLink(getActivity(), "示例平台用户协议",
                    ApiConfig.baseUrl + "appprotocol/sample_service.html");
        }
    }

    /**
     * 检查手机号是否注册或者提交关联
     *
     * @param submit 提交
     */
    private void sendSmsOrBind(final boolean submit) {
        // Submitting needs a started SMS request and shows the non-cancelable dialog before the
        // check.
        if (submit) {
            if (!smsSent) {
                ToastUtils.show("请先获取短信验证码");
                return;
            }
            progressDialog.show();
        } else if (TextUtils.isEmpty(phoneEdit.getText())) {
            ToastUtils.show("请先输入手机号");
            return;
        }

        final String phone = phoneEdit.getText().toString().replace(" ", "");
        request(AvatarApi.checkPhoneRegistered(phone), new ResultCallback<ExistenceModel>() {
            @Override
            public void onSuccess(ExistenceModel model) {
                // In check-only mode a null result or a failure is silent, because that mode runs
                // automatically while the phone is typed; only submit reports errors and dismisses
                // the dialog.
                if (null == model) {
                    if (submit) {
                        onFailure(ServerResultCode.UNKNOWN_ERROR, "服务器有点忙");
                    }
                } else {
                    // Check-only mode just updates the rows: an existing account hides the invite
                    // and rules rows, and a new one shows them.
                    if (!submit) {
                        if (model.exists) {
                            hideViewsById(R.id.accountRelatedInviteView);
                            hideViewsById(R.id.accountRegistRules);
                        } else {
                            showViewsById(R.id.accountRelatedInviteView);
                            showViewsById(R.id.accountRegistRules);
                        }
                    } else {
                        // The existence result is passed on so bindAccount knows whether this is a
                        // login or a registration.
                        bindAccount(phone, model.exists);
                    }
                }
            }

            @Override
            public void onFailure(ServerResultCode serverResultCode, String msg) {
                if (submit) {
                    progressDialog.dismiss();
                    ToastUtils.show(msg);
                }
            }
        });
    }

    /**
     * 关联账号/登陆
     *
     * @param phone  手机号
     * @param exists 是否存在
     */
    private void bindAccount(final String phone, final boolean exists) {
        // An invite code is sent only for a new account with a non-empty invite field; for an
        // existing account null is sent even if something was typed.
        String invitecode = null;
        if (!exists && !TextUtils.isEmpty(inviteEdit.getText())) {
            invitecode = inviteEdit.getText().toString();
        }
        request(AvatarApi.loginBySmsCode(phone, smsCodeEdit.getText().toString(), invitecode), new ResultCallback<LoginSessionModel>() {
            @Override
            public void onSuccess(LoginSessionModel session) {
                // The login state is recorded before the third-party binding, so it stays set even
                // if bindThirdAccount then fails.
                UserConfig.setLoginAcctName(phone);
                LoginStateManager.setLoggedIn(true);
                // The toast, analytics event and tracking call differ for an existing account
                // (login) and a new one (registration).
                if (exists) {
                    ToastUtils.show("登录成功");
                    MobclickAgent.onEvent(getActivity(), "Login_count");
                    AccountTracker.onLoginSuccess();
                } else {
                    ToastUtils.show("注册成功");
                    MobclickAgent.onEvent(getActivity(), "Register_count");
                    AccountTracker.onRegisterSuccess(phone, "", "");
                }
                // The dialog stays open through the binding request, and bindThirdAccount
                // dismisses it in both outcomes.
                bindThirdAccount(exists);
            }

            @Override
            public void onFailure(ServerResultCode serverResultCode, String msg) {
                progressDialog.dismiss();
                ToastUtils.show(msg);
            }
        });
    }

    /**
     * 加载验证码
     */
    private void loadCaptcha() {
        // A tap while a load is running is ignored; the flag is cleared in both callbacks, so a
        // failed load can be retried.
        if (!captchaLoading) {
            captchaLoading = true;
            smsSent = true;
            showViews(imageCodeLoading);
            hideViews(imageCodeView, imageCodeFailed);
            request(AvatarApi.getCaptcha(), new ResultCallback<CaptchaModel>() {
                @Override
                public void onSuccess(CaptchaModel model) {
                    captchaLoading = false;
                    // The stored id builds the image URL and is sent by the next sendSmsCode, so
                    // the request carries the id of the image now shown.
                    captchaId = model.captchaId;
                    ImageLoader.fromUrl(ApiConfig.baseUrl + "captcha/captcha.jpeg?id=" + captchaId)
                            .placeholder(R.color.white).error(R.drawable.account_captcha_failed_img).into(imageCodeView);
                    showViews(imageCodeView);
                    hideViews(imageCodeFailed, imageCodeLoading);
                }

                @Override
                public void onFailure(ServerResultCode serverResultCode, String msg) {
                    captchaLoading = false;
                    hideViews(imageCodeLoading, imageCodeView);
                    showViews(imageCodeFailed);
                    ToastUtils.show(msg);
                }
            });
        }
    }

    /**
     * 发送短信验证码
     */
    private void sendSmsCode() {
        // An empty field only shows a toast; the button stays enabled and smsSent is unchanged.
        if (TextUtils.isEmpty(phoneEdit.getText())) {
            ToastUtils.show("请输入手机号");
        } else {
            smsSent = true;
            // Disabled before the request; the error callback passes the button to
            // setSmsCodeFailed(false).
            smsButton.setEnabled(false);
            final String phone = phoneEdit.getText().toString().replaceAll(" ", "");
            // Before a captcha is loaded, the id and image code are empty and fixed literals are
            // sent instead; once the captcha row is in use, the current id and the typed code are
            // sent.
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
                    // Exceptions during conversion or handling are only logged and do not leave
                    // the callback.
                    try {
                        ErrorConvertor.ErrorResult error = ErrorConvertor.convert(throwable);
                        // Only HTTP errors toggle the captcha row; other throwables just show
                        // their converted message.
                        if (throwable instanceof HttpException) {
                            // Error code 8 shows the captcha row and loads a captcha; once the row is
                            // visible, updateSubmitState also requires the image code.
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
    }

    /**
     * 绑定第三方账号
     */
    private void bindThirdAccount(final boolean exists) {
        // On success a new account is shown the registration success page before the activity
        // finishes with RESULT_OK, while an existing account closes directly.
        request(AvatarApi.bindThirdAccount(getArguments().getString(THIRD_PARTY_ARG_KEY)), new ResultCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse model) {
                progressDialog.dismiss();
                ToastUtils.show("恭喜，账号绑定成功！");

                if (!exists) {
                    FragmentHostActivity.start(getActivity(), RegisterSuccessFragment.newInstance());
                }

                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }

            @Override
            public void onFailure(ServerResultCode serverResultCode, String msg) {
                // A failed binding only closes the dialog and shows the message; the login
                // recorded by bindAccount remains set.
                progressDialog.dismiss();
                ToastUtils.show(msg);
            }
        });
    }
}
