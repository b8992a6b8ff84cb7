/*
 * Runs sign-in and account binding through WeChat and QQ. It first checks that the client app is
 * installed, offering a store link if it is not. It then starts the third-party authorization and
 * sends the returned code or access token to the server through AvatarApi. Whether a finished
 * authorization binds or logs in depends on the LoginRetryCallback: null means bind, non-null
 * means login, and a 401 on login passes the server's token to that callback. Variants taking a
 * BaseFragment send the request through the fragment, and their login forms finish its activity
 * with RESULT_OK. The Direct and Code variants subscribe through RxHelper and leave any activity
 * alone.
 */
package com.obveren.account.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.seaway.android.common.widget.dialog.DialogHelper;
import com.obveren.account.http.api.AvatarApi;
import com.obveren.base.common.base.BaseFragment;
import com.obveren.base.common.config.UserConfig;
import com.obveren.base.login.LoginStateManager;
import com.obveren.core.eventbus.EventBus;
import com.obveren.core.http.ErrorBody;
import com.obveren.core.http.ErrorCallback;
import com.obveren.core.http.ErrorResponse;
import com.obveren.core.http.RxHelper;
import com.obveren.core.utils.AppInstallUtils;
import com.obveren.core.utils.Logger;
import com.obveren.core.utils.ToastUtils;
import com.obveren.core.utils.exception.ExceptionReporter;
import com.obveren.taiheapp.QqLoginActivity;
import com.obveren.taiheapp.ShareCallbackHolder;
import com.obveren.taiheapp.ShareKeys;
import com.obveren.taiheapp.WxApiHolder;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava2.HttpException;

public class SocialLoginHelper {

    /**
     * Package id that picks the QQ install check in ensureAppInstalled, and the id used in the
     * store link when QQ is missing.
     */
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    /**
     * Only this exact value selects the WeChat check in ensureAppInstalled; every other package
     * name is treated as QQ.
     */
    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * Returns whether the client is present, and shows a two-button confirm dialog when it is not.
     * Cancel only closes the dialog. Install opens the market details page for packageName and
     * then closes it. Both buttons close the dialog through DialogHelper.currentDialog and then
     * clear that field, so they depend on showConfirm having stored the dialog there.
     */
    public static boolean ensureAppInstalled(final Activity activity, final String packageName) {
        boolean installed;
        String appName;
        // Calls equals on packageName, so packageName must be non-null.
        if (packageName.equals(WECHAT_PACKAGE)) {
            installed = AppInstallUtils.isWeChatInstalled(activity);
            appName = "微信";
        } else {
            installed = AppInstallUtils.isQqInstalled(activity);
            appName = "QQ";
        }
        if (!installed) {
            // The app name fills both slots of the message, so for QQ the text names QQ twice.
            DialogHelper.showConfirm(activity, "抱歉，您尚未安装" + appName + "或" + appName + "版本过低", "取消", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogHelper.currentDialog.dismiss();
                    DialogHelper.currentDialog = null;
                }
            }, "安装", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    DialogHelper.currentDialog.dismiss();
                    DialogHelper.currentDialog = null;
                }
            });
        }
        return installed;
    }

    /**
     * Does nothing beyond the install prompt when WeChat is missing. Otherwise it shows the
     * dialog, sends an authorization request with the user-info scope, and installs a response
     * handler on the ShareCallbackHolder singleton. The handler dismisses the dialog on every
     * outcome and toasts on failure or cancel.
     */
    public static void loginWithWeChat(final Dialog dialog, final BaseFragment baseFragment, final LoginRetryCallback loginRetryCallback) {
        if (ensureAppInstalled(baseFragment.getActivity(), WECHAT_PACKAGE)) {
            dialog.show();
            IWXAPI wxApi = WxApiHolder.getWxApi(baseFragment.getActivity());
            // The app must be registered with its app id on this API instance before sendReq.
            wxApi.registerApp(ShareKeys.WX_APP_ID);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // This state value goes out with the request and comes back in the response, which
            // forwards it to the server alongside the code.
            req.state = "wechat_sdk_demo_test";
            wxApi.sendReq(req);
            // The holder keeps one callback, and starting another WeChat login replaces this one.
            ShareCallbackHolder.getInstance().setCallback(new ShareCallbackHolder.ShareCallback() {
                @Override
                public void onSuccess(BaseResp baseResp) {
                    dialog.dismiss();
                    try {
                        // The response is turned into JSON with Gson and parsed again so its code
                        // and state fields can be read by name. A missing field throws
                        // JSONException, which is only logged, so the dialog stays dismissed and
                        // no request is sent.
                        JSONObject jsonObject = new JSONObject(new GsonBuilder().create().toJson(baseResp));
                        // No retry callback means the code is bound to the current account. With
                        // one, the code is used to log in instead.
                        if (loginRetryCallback == null) {
                            SocialLoginHelper.bindWeChat(jsonObject.getString("code"), jsonObject.getString("state"), baseFragment, dialog);
                        } else {
                            SocialLoginHelper.loginWeChatCodeAndExit(jsonObject.getString("code"), jsonObject.getString("state"), baseFragment, dialog, loginRetryCallback);
                        }
                    } catch (JSONException e) {
                        Logger.error(e);
                    }
                }

                @Override
                public void onFailure(BaseResp baseResp) {
                    dialog.dismiss();
                    ToastUtils.show("微信授权登录发生错误，请稍后再试");
                }

                @Override
                public void onCancel() {
                    dialog.dismiss();
                    ToastUtils.show("您已取消登录授权");
                }
            });
        }
    }

    /**
     * Exchanges a WeChat code for a session through the fragment's request. On success it saves
     * the phone entry from the response as the login account name, refreshes the user session and
     * marks the app logged in. It then finishes the host activity with RESULT_OK so the screen
     * that launched it can see that login completed.
     */
    private static void loginWeChatCodeAndExit(String code, String state, final BaseFragment baseFragment, final Dialog dialog, final LoginRetryCallback loginRetryCallback) {
        dialog.show();
        baseFragment.request(AvatarApi.loginWeChat(code, state), new ErrorCallback<Map>() {
            @Override
            public void onSuccess(Map map) {
                dialog.dismiss();
                // The response map must hold a phone entry; its string form becomes the stored
                // account name.
                UserConfig.setLoginAcctName(map.get("phone").toString());
                UserSession.refresh();
                LoginStateManager.setLoggedIn(true);
                baseFragment.getActivity().setResult(Activity.RESULT_OK);
                baseFragment.getActivity().finish();
            }

            @Override
            public void onError(Throwable throwable) {
                dialog.dismiss();
                try {
                    // A throwable that is not an HttpException fails this cast and lands in the
                    // catch below, which shows the generic toast and logs the exception.
                    int code = ((HttpException) throwable).code();
                    // Codes from 400 through 500 inclusive are read as a server error body. For
                    // example, 403 toasts the server's message, 401 goes to the retry callback,
                    // and 502 gets the generic toast.
                    if (400 <= code && code <= 500) {
                        // The raw error body is parsed with Gson into ErrorBody, whose error part
                        // carries the message and, for a 401, the token passed to retry.
                        ErrorResponse errorResponse = new Gson().fromJson(((HttpException) throwable).response().errorBody().string(), ErrorBody.class).getError();
                        if (401 == code) {
                            // The dialog dismissed a moment earlier is shown again so that it is
                            // visible while the retry callback works with the token and dialog it
                            // receives.
                            dialog.show();
                            loginRetryCallback.retry(errorResponse.getToken(), dialog);
                        } else {
                            ToastUtils.show(errorResponse.getMessage());
                        }
                    } else {
                        ToastUtils.show("微信登录发生错误，请稍后再试");
                    }
                } catch (Exception e) {
                    ToastUtils.show("微信登录发生错误，请稍后再试");
                    Logger.error(e);
                }
            }
        });
    }

    /**
     * Performs the same WeChat code exchange and error handling as loginWeChatCodeAndExit, but
     * subscribes through RxHelper without a fragment. On success it only saves the account name,
     * refreshes the session and marks the app logged in, with no activity result or finish.
     */
    public static void loginWeChatCode(String code, String state, final Dialog dialog, final LoginRetryCallback loginRetryCallback) {
        dialog.show();
        RxHelper.subscribe(AvatarApi.loginWeChat(code, state), new ErrorCallback<Map>() {
            @Override
            public void onSuccess(Map map) {
                dialog.dismiss();
                UserConfig.setLoginAcctName(map.get("phone").toString());
                UserSession.refresh();
                LoginStateManager.setLoggedIn(true);
            }

            @Override
            public void onError(Throwable throwable) {
                dialog.dismiss();
                try {
                    // Uses the same status rule as the fragment variant: 401 retries, other codes
                    // from 400 through 500 toast the server message, and anything else toasts the
                    // generic text.
                    int code = ((HttpException) throwable).code();
                    if (400 <= code && code <= 500) {
                        ErrorResponse errorResponse = new Gson().fromJson(((HttpException) throwable).response().errorBody().string(), ErrorBody.class).getError();
                        if (401 == code) {
                            dialog.show();
                            loginRetryCallback.retry(errorResponse.getToken(), dialog);
                        } else {
                            ToastUtils.show(errorResponse.getMessage());
                        }
                    } else {
                        ToastUtils.show("微信登录发生错误，请稍后再试");
                    }
                } catch (Exception e) {
                    ToastUtils.show("微信登录发生错误，请稍后再试");
                    Logger.error(e);
                }
            }
        });
    }

    /**
     * Binds a WeChat code to the current account through RxHelper. On success it toasts, posts
     * event 2003 with false and marks the app logged in. QQ binds post the same event with true
     * instead.
     */
    public static void bindWeChatDirect(String code, String state, final Dialog dialog) {
        dialog.show();
        RxHelper.subscribe(AvatarApi.bindWeChat(code, state), new ErrorCallback<Map>() {
            @Override
            public void onSuccess(Map map) {
                dialog.dismiss();
                ToastUtils.show("微信绑定成功");
                EventBus.getInstance().post(2003, false);
                LoginStateManager.setLoggedIn(true);
            }

            @Override
            public void onError(Throwable throwable) {
                dialog.dismiss();
                try {
                    int code = ((HttpException) throwable).code();
                    // Binding has no retry path, so a 401 shows the server's message like any
                    // other code from 400 through 500.
                    if (400 <= code && code <= 500) {
                        ToastUtils.show(new Gson().fromJson(((HttpException) throwable).response().errorBody().string(), ErrorBody.class).getError().getMessage());
                    } else {
                        ToastUtils.show("微信绑定发生错误，请稍后再试");
                    }
                } catch (Exception e) {
                    // Parse failures and non-HTTP errors go to ExceptionReporter here, while the
                    // WeChat login variants pass them to Logger.
                    ToastUtils.show("微信绑定发生错误，请稍后再试");
                    ExceptionReporter.report(e);
                }
            }
        });
    }

    /**
     * Performs the same bind as bindWeChatDirect, but sends the request through the fragment.
     * loginWithWeChat reaches this method when no retry callback is given.
     */
    public static void bindWeChat(String code, String state, BaseFragment baseFragment, final Dialog dialog) {
        dialog.show();
        baseFragment.request(AvatarApi.bindWeChat(code, state), new ErrorCallback<Map>() {
            @Override
            public void onSuccess(Map map) {
                dialog.dismiss();
                ToastUtils.show("微信绑定成功");
                EventBus.getInstance().post(2003, false);
                LoginStateManager.setLoggedIn(true);
            }

            @Override
            public void onError(Throwable throwable) {
                dialog.dismiss();
                try {
                    int code = ((HttpException) throwable).code();
                    if (400 <= code && code <= 500) {
                        ToastUtils.show(new Gson().fromJson(((HttpException) throwable).response().errorBody().string(), ErrorBody.class).getError().getMessage());
                    } else {
                        ToastUtils.show("微信绑定发生错误，请稍后再试");
                    }
                } catch (Exception e) {
                    ToastUtils.show("微信绑定发生错误，请稍后再试");
                    ExceptionReporter.report(e);
                }
            }
        });
    }

    /**
     * Posts event 2002 with false before launching QqLoginActivity, then reacts to its listener.
     * Success posts 2002 with true and passes the access token and expiry on. Cancel and error
     * post 2002 with false, dismiss the dialog and show a toast. The dialog stays up through
     * success so the following request can dismiss it.
     */
    public static void loginWithQq(final Dialog dialog, final BaseFragment baseFragment, final LoginRetryCallback loginRetryCallback) {
        if (ensureAppInstalled(baseFragment.getActivity(), QQ_PACKAGE)) {
            dialog.show();
            EventBus.getInstance().post(2002, false);
            QqLoginActivity.start(baseFragment.getActivity(), new QqLoginActivity.LoginListener() {
                @Override
                public void onSuccess(String accessToken, String expiresIn) {
                    // Only the expiry is written to the log, at error level; the access token
                    // itself is left out.
                    Logger.error("QQ", "AccessToken received  expires_in:" + expiresIn);
                    EventBus.getInstance().post(2002, true);
                    // As with WeChat, a null retry callback binds the QQ token to the current
                    // account and a non-null one logs in with it.
                    if (loginRetryCallback == null) {
                        SocialLoginHelper.bindQq(accessToken, expiresIn, baseFragment, dialog);
                    } else {
                        SocialLoginHelper.loginQqCodeAndExit(accessToken, expiresIn, baseFragment, dialog, loginRetryCallback);
                    }
                }

                @Override
                public void onCancel() {
                    EventBus.getInstance().post(2002, false);
                    dialog.dismiss();
                    ToastUtils.show("您已取消登录授权");
                }

                @Override
                public void onError() {
                    EventBus.getInstance().post(2002, false);
                    dialog.dismiss();
                    ToastUtils.show("QQ登录发生错误，请稍后再试");
                }
            }, null);
        }
    }

    /**
     * The dialog shown by loginWithQq is still visible here, so the request starts without showing
     * it again. On success it saves the phone entry as the account name, marks the app logged in
     * and finishes the activity with RESULT_OK. A 401 follows the same retry path as WeChat login.
     */
    private static void loginQqCodeAndExit(String accessToken, String expiresIn, final BaseFragment baseFragment, final Dialog dialog, final LoginRetryCallback loginRetryCallback) {
        baseFragment.request(AvatarApi.loginQq(accessToken, expiresIn), new ErrorCallback<Map>() {
            @Override
            public void onSuccess(Map map) {
                dialog.dismiss();
                UserConfig.setLoginAcctName(map.get("phone").toString());
                LoginStateManager.setLoggedIn(true);
                baseFragment.getActivity().setResult(Activity.RESULT_OK);
                baseFragment.getActivity().finish();
            }

            @Override
            public void onError(Throwable throwable) {
                dialog.dismiss();
                try {
                    int code = ((HttpException) throwable).code();
                    if (400 <= code && code <= 500) {
                        ErrorResponse errorResponse = new Gson().fromJson(((HttpException) throwable).response().errorBody().string(), ErrorBody.class).getError();
                        if (401 == code) {
                            dialog.show();
                            loginRetryCallback.retry(errorResponse.getToken(), dialog);
                        } else {
                            ToastUtils.show(errorResponse.getMessage());
                        }
                    } else {
                        ToastUtils.show("QQ登录发生错误，请稍后再试");
                    }
                } catch (Exception e) {
                    ToastUtils.show("QQ登录发生错误，请稍后再试");
                    ExceptionReporter.report(e);
                }
            }
        });
    }

    /**
     * Performs the QQ token login through RxHelper with no fragment or activity handling. It never
     * shows the dialog first; it only dismisses it on each result and shows it again just before a
     * 401 retry.
     */
    public static void loginQqCode(String accessToken, String expiresIn, final Dialog dialog, final LoginRetryCallback loginRetryCallback) {
        RxHelper.subscribe(AvatarApi.loginQq(accessToken, expiresIn), new ErrorCallback<Map>() {
            @Override
            public void onSuccess(Map map) {
                dialog.dismiss();
                UserConfig.setLoginAcctName(map.get("phone").toString());
                LoginStateManager.setLoggedIn(true);
            }

            @Override
            public void onError(Throwable throwable) {
                dialog.dismiss();
                try {
                    int code = ((HttpException) throwable).code();
                    // Codes from 400 through 500 inclusive read the error body. A 401 hands its
                    // token to retry, and other codes in that range toast the server's message.
                    if (400 <= code && code <= 500) {
                        ErrorResponse errorResponse = new Gson().fromJson(((HttpException) throwable).response().errorBody().string(), ErrorBody.class).getError();
                        if (401 == code) {
                            dialog.show();
                            loginRetryCallback.retry(errorResponse.getToken(), dialog);
                        } else {
                            ToastUtils.show(errorResponse.getMessage());
                        }
                    } else {
                        ToastUtils.show("QQ登录发生错误，请稍后再试");
                    }
                } catch (Exception e) {
                    ToastUtils.show("QQ登录发生错误，请稍后再试");
                    ExceptionReporter.report(e);
                }
            }
        });
    }

    /**
     * Reached from loginWithQq when no retry callback is given. It binds the QQ token to the
     * current account through the fragment and posts event 2003 with true on success.
     */
    private static void bindQq(String accessToken, String expiresIn, BaseFragment baseFragment, final Dialog dialog) {
        baseFragment.request(AvatarApi.bindQq(accessToken, expiresIn), new ErrorCallback<Map>() {
            @Override
            public void onSuccess(Map map) {
                dialog.dismiss();
                ToastUtils.show("QQ绑定成功");
                EventBus.getInstance().post(2003, true);
                LoginStateManager.setLoggedIn(true);
            }

            @Override
            public void onError(Throwable throwable) {
                dialog.dismiss();
                try {
                    int code = ((HttpException) throwable).code();
                    // Binding has no retry path, so a 401 shows the server's message like any
                    // other code from 400 through 500.
                    if (400 <= code && code <= 500) {
                        ToastUtils.show(new Gson().fromJson(((HttpException) throwable).response().errorBody().string(), ErrorBody.class).getError().getMessage());
                    } else {
                        ToastUtils.show("QQ绑定发生错误，请稍后再试");
                    }
                } catch (Exception e) {
                    ToastUtils.show("QQ绑定发生错误，请稍后再试");
                    ExceptionReporter.report(e);
                }
            }
        });
    }

    /**
     * Performs the same QQ bind as bindQq through RxHelper without a fragment. Like loginQqCode,
     * it only dismisses the dialog and relies on the caller to have shown it.
     */
    public static void bindQqDirect(String accessToken, String expiresIn, final Dialog dialog) {
        RxHelper.subscribe(AvatarApi.bindQq(accessToken, expiresIn), new ErrorCallback<Map>() {
            @Override
            public void onSuccess(Map map) {
                dialog.dismiss();
                ToastUtils.show("QQ绑定成功");
                EventBus.getInstance().post(2003, true);
                LoginStateManager.setLoggedIn(true);
            }

            @Override
            public void onError(Throwable throwable) {
                dialog.dismiss();
                try {
                    int code = ((HttpException) throwable).code();
                    if (400 <= code && code <= 500) {
                        ToastUtils.show(new Gson().fromJson(((HttpException) throwable).response().errorBody().string(), ErrorBody.class).getError().getMessage());
                    } else {
                        ToastUtils.show("QQ绑定发生错误，请稍后再试");
                    }
                } catch (Exception e) {
                    ToastUtils.show("QQ绑定发生错误，请稍后再试");
                    ExceptionReporter.report(e);
                }
            }
        });
    }

    /** Called when the server answers a social login with HTTP 401. */
    public interface LoginRetryCallback {
        /**
         * token is the value from the 401 error body. dialog is the progress dialog, already shown
         * again just before this call.
         */
        void retry(String token, Dialog dialog);
    }
}
