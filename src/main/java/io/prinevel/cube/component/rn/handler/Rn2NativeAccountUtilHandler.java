/*
 * Bridges account work from the React Native side, as "TRCAccountUtil", into native storage and
 * social login. Profile fields, the phone number and the session token are written to UserConfig
 * settings and read back from there. LoginStateManager is switched on when a profile is saved and
 * off when the token is reported invalid. WeChat and QQ login run on the main thread through
 * RnDispatcher.post, show a LoadingDialog, and answer the JS callback with either credentials or
 * an error map. Every reply is posted through RnDispatcher.postDelayed with a 250 ms delay, and
 * the WeChat dialog is kept in a field so onHostResume can close it as well as the login listener.
 */
package io.prinevel.cube.component.rn.handler;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obveren.account.social.SocialLoginHelper;
import com.obveren.account.social.UserInfoUpdater;
import com.obveren.base.login.LoginStateManager;
import com.obveren.base.common.config.UserConfig;
import com.obveren.base.fingerprint.LoadingDialog;
import com.obveren.core.eventbus.EventBus;
import com.obveren.core.utils.AppInstallUtils;
import com.obveren.core.utils.DateUtils;
import com.obveren.core.utils.Logger;
import com.obveren.taiheapp.QqLoginActivity;
import com.obveren.taiheapp.ShareCallbackHolder;
import com.obveren.taiheapp.ShareKeys;
import com.obveren.taiheapp.WxApiHolder;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.smtt.sdk.CookieManager;

import io.prinevel.cube.component.rn.RnDispatcher;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as a lifecycle listener in its constructor; of the three lifecycle hooks only
 * onHostResume has a body.
 */
public class Rn2NativeAccountUtilHandler extends ReactContextBaseJavaModule implements LifecycleEventListener {

    /**
     * String codes placed under KEY_ERROR_CODE in error replies; a failed or cancelled login
     * answers the callback with {KEY_ERROR: {KEY_ERROR_CODE: code, KEY_ERROR_MESSAGE: text}} in
     * place of credentials.
     */
    private static final String ACCOUNT_LOGIN_ERROR_CODE_UNKNOWN = "-100";
    private static final String ACCOUNT_LOGIN_ERROR_UNINSTALL = "-99";
    private static final String ACCOUNT_LOGIN_ERROR_USER_CANCEL = "-101";
    private static final String ACCOUNT_LOGIN_ERROR_NOT_NETWORK = "-102";

    /**
     * Map keys shared with the JS side; the profile keys are used both when reading the map in
     * updateUserInfo and when building it in getUserInfo, so changing a key here changes both
     * directions.
     */
    private static final String KEY_ERROR = "error";
    private static final String KEY_RESPONSE = "response";
    private static final String KEY_ERROR_CODE = "code";
    private static final String KEY_ERROR_MESSAGE = "massage";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_AVATAR = "avatar";
    private static final String KEY_NICKNAME = "nickName";
    private static final String KEY_BIRTHDAY = "birthDay";
    private static final String KEY_MOTTE = "motte";
    private static final String KEY_REAL_NAME = "realName";
    private static final String KEY_SEX = "sex";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_WECHAT_INSTALLED = "installed";

    /**
     * Values of the "installed" key in wechatInstalled replies, sent as the strings "1" and "0"
     * rather than as booleans.
     */
    private static final String WECHAT_INSTALLED = "1";             // 存在微信
    private static final String WECHAT_UNINSTALLED = "0";          // 不存在微信

    /**
     * Replaced with a new dialog on every WeChat login attempt; the WeChat listener and
     * onHostResume dismiss whatever dialog the field holds when they run. It stays null until the
     * first attempt, which is why onHostResume checks for null.
     */
    LoadingDialog wechatLoadingDialog;


    /**
     * The name the JS side uses to look this module up among the native modules.
     */
    @Override
    public String getName() {
        return "TRCAccountUtil";
    }

    /**
     * Registering here makes React Native call onHostResume, onHostPause and onHostDestroy of this
     * module as the host activity changes state.
     */
    public Rn2NativeAccountUtilHandler(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addLifecycleEventListener(this);
    }


    /**
     * 更新账户资料
     *
     * @param userInfoMap
     */
    @ReactMethod
    public void updateUserInfo(ReadableMap userInfoMap) {

        String phone = userInfoMap.getString(KEY_PHONE);
        String avatar = userInfoMap.getString(KEY_AVATAR);
        String nickName = userInfoMap.getString(KEY_NICKNAME);
        String birthDay = userInfoMap.getString(KEY_BIRTHDAY);
        String motte = userInfoMap.getString(KEY_MOTTE);
        String realName = userInfoMap.getString(KEY_REAL_NAME);
        String sex = userInfoMap.getString(KEY_SEX);

        // Phone, avatar and nick name are persisted to UserConfig; the other fields are read but
        // not stored.
        UserConfig.setLoginAcctName(phone);
        UserConfig.setUserAvatar(avatar);
        UserConfig.setUserName(nickName);
        // Called after the three settings are written, with the same three values.
        UserInfoUpdater.update(phone, avatar, nickName);

        // Set last, after the profile values are stored, so anything triggered by the change
        // already finds the new phone, avatar and nick name in UserConfig.
        LoginStateManager.setLoggedIn(true);   //登录事件

    }

    /**
     * Builds the reply from UserConfig alone, so it reflects the latest updateUserInfo or
     * savePhoneNumber call; realName comes from getAuthenName, a setting updateUserInfo never
     * writes.
     */
    @ReactMethod
    public void getUserInfo(Callback callback) {

        WritableMap userInfoMap = new WritableNativeMap();
        userInfoMap.putString(KEY_PHONE, UserConfig.getLoginAcctName());
        userInfoMap.putString(KEY_AVATAR, UserConfig.getUserAvatar());
        userInfoMap.putString(KEY_NICKNAME, UserConfig.getUserName());
        // birthday, motto and sex are not stored (see updateUserInfo): empty, as an unset setting reads
        userInfoMap.putString(KEY_BIRTHDAY, "");
        userInfoMap.putString(KEY_MOTTE, "");
        userInfoMap.putString(KEY_REAL_NAME, UserConfig.getAuthenName());
        userInfoMap.putString(KEY_SEX, "");

        // The map is filled before posting, so UserConfig changes during the 250 ms delay do not
        // alter this reply.
        RnDispatcher.postDelayed(() -> callback.invoke(userInfoMap), 250);
    }

    /**
     * 保存电话号码
     *
     * @param phoneNumber
     */
    @ReactMethod
    public void savePhoneNumber(String phoneNumber) {
        // Writes the same setting as the phone field of updateUserInfo, so getUserInfo and
        // phoneNumberCallBack return this number afterwards.
        UserConfig.setLoginAcctName(phoneNumber);
    }


    /**
     * 取出电话号码
     *
     * @param callback
     */
    @ReactMethod
    public void phoneNumberCallBack(Callback callback) {

        // The setting is read when the delayed task runs, 250 ms after the call, not at call time.
        RnDispatcher.postDelayed(() -> callback.invoke(UserConfig.getLoginAcctName()), 250);
    }

    /**
     * 微信登陆
     *
     * @param callback
     */
    @ReactMethod
    public void loginByWechat(Callback callback) {
        // the dialogs are UI work: on the main thread
        RnDispatcher.post(() -> loginByWechatOnUi(callback));
    }

    /**
     * If ensureAppInstalled returns false, the dialog is created but never shown and the callback
     * is never invoked. Otherwise the dialog is shown, an authorization request goes out through
     * the WeChat API, and a listener is installed that dismisses the dialog and sends either the
     * code and state or an error map.
     */
    private void loginByWechatOnUi(Callback callback) {

        Activity activity = getCurrentActivity();
        wechatLoadingDialog = new LoadingDialog(activity);

        if (SocialLoginHelper.ensureAppInstalled(activity, SocialLoginHelper.WECHAT_PACKAGE)) {

            wechatLoadingDialog.show();
            IWXAPI api = WxApiHolder.getWxApi(activity);

            // The app is registered with ShareKeys.WX_APP_ID before sendReq, as the WeChat SDK
            // requires registration before sending requests.
            api.registerApp(ShareKeys.WX_APP_ID);

            SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo asks for an authorization code that can fetch the user's profile;
            // WeChat returns the state string unchanged in its response, and onSuccess passes it
            // to JS together with the code.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            api.sendReq(req);

            // The listener is stored in the ShareCallbackHolder instance and called when the
            // WeChat response arrives; each login attempt sets a new listener.
            ShareCallbackHolder.getInstance().setCallback(
                    new ShareCallbackHolder.ShareCallback() {
                        @Override
                        public void onSuccess(BaseResp baseResp) {
                            wechatLoadingDialog.dismiss();
                            try {
                                // Reads the result by serializing the BaseResp with Gson and
                                // taking its "code" and "state" fields from the JSON text; if
                                // either field is absent, getString throws JSONException, which is
                                // logged, and the callback is not invoked.
                                Gson gson = new GsonBuilder().create();
                                String resultJson = gson.toJson(baseResp);
                                JSONObject jsonObject = new JSONObject(resultJson);
                                String code = jsonObject.getString("code");
                                String state = jsonObject.getString("state");
                                WritableMap param = new WritableNativeMap();
                                param.putString("code", code);
                                param.putString("state", state);
                                RnDispatcher.postDelayed(() -> callback.invoke(param), 250);
                            } catch (JSONException e) {
                                Logger.e(e);
                            }
                        }

                        @Override
                        public void onFailure(BaseResp baseResp) {
                            // A failure reply is {error: {code: "-100", message key: fixed text}},
                            // the same shape the QQ error path sends.
                            wechatLoadingDialog.dismiss();
                            WritableMap param = new WritableNativeMap();
                            WritableMap error = new WritableNativeMap();
                            error.putString(KEY_ERROR_CODE, ACCOUNT_LOGIN_ERROR_CODE_UNKNOWN);
                            error.putString(KEY_ERROR_MESSAGE, "未知错误");
                            param.putMap(KEY_ERROR, error);
                            RnDispatcher.postDelayed(() -> callback.invoke(param), 250);
                        }

                        @Override
                        public void onCancel() {
                            // A cancel reply carries code "-101" in the same error map shape.
                            wechatLoadingDialog.dismiss();
                            WritableMap param = new WritableNativeMap();
                            WritableMap error = new WritableNativeMap();
                            error.putString(KEY_ERROR_CODE, ACCOUNT_LOGIN_ERROR_USER_CANCEL);
                            error.putString(KEY_ERROR_MESSAGE, "用户取消授权");
                            param.putMap(KEY_ERROR, error);
                            RnDispatcher.postDelayed(() -> callback.invoke(param), 250);
                        }
                    }
            );
        }
    }


    /**
     * QQ登陆
     */
    @ReactMethod
    public void loginByQQ(Callback callback) {
        RnDispatcher.post(() -> loginByQQOnUi(callback));
    }

    /**
     * Follows the WeChat flow, but the dialog is a local, so onHostResume never dismisses it; only
     * the three listener methods do. EventBus event 2002 is posted with false when the QQ login
     * starts and on cancel or error, and with true on success. If ensureAppInstalled returns
     * false, nothing is shown and the callback is never invoked.
     */
    private void loginByQQOnUi(Callback callback) {
        Activity activity = getCurrentActivity();
        LoadingDialog loadingDialog = new LoadingDialog(activity);

        if (SocialLoginHelper.ensureAppInstalled(getCurrentActivity(), SocialLoginHelper.QQ_PACKAGE)) {

            loadingDialog.show();
            EventBus.getInstance().post(2002, false);
            QqLoginActivity.start(activity, new QqLoginActivity.LoginListener() {
                @Override
                public void onSuccess(String accessToken, String expires_in) {
                    Logger.e("QQ", "accessToken:" + accessToken + "  expires_in:" + expires_in);
                    EventBus.getInstance().post(2002, true);
                    // expires_in is a count of seconds as text, turned into an absolute time in
                    // milliseconds: for "3600" the expiry is now plus 3,600,000 ms, one hour
                    // ahead, then formatted by DateUtils. Non-numeric text makes Long.parseLong
                    // throw NumberFormatException.
                    long expiredTime = System.currentTimeMillis() + Long.parseLong(expires_in) * 1000L;
                    String expirationDate = DateUtils.format(expiredTime);
                    WritableMap infoMap = new WritableNativeMap();
                    infoMap.putString("accessToken", accessToken);
                    infoMap.putString("expirationDate", expirationDate);
                    // The reply is posted before the dialog is dismissed; the callback itself runs
                    // 250 ms later.
                    RnDispatcher.postDelayed(() -> callback.invoke(infoMap), 250);
                    loadingDialog.dismiss();
                }

                @Override
                public void onCancel() {
                    EventBus.getInstance().post(2002, false);
                    loadingDialog.dismiss();
                    WritableMap param = new WritableNativeMap();
                    WritableMap error = new WritableNativeMap();
                    error.putString(KEY_ERROR_CODE, ACCOUNT_LOGIN_ERROR_USER_CANCEL);
                    error.putString(KEY_ERROR_MESSAGE, "用户取消授权");
                    param.putMap(KEY_ERROR, error);
                    RnDispatcher.postDelayed(() -> callback.invoke(param), 250);
                }

                @Override
                public void onError() {
                    EventBus.getInstance().post(2002, false);
                    loadingDialog.dismiss();
                    WritableMap param = new WritableNativeMap();
                    WritableMap error = new WritableNativeMap();
                    error.putString(KEY_ERROR_CODE, ACCOUNT_LOGIN_ERROR_CODE_UNKNOWN);
                    error.putString(KEY_ERROR_MESSAGE, "未知错误");
                    param.putMap(KEY_ERROR, error);
                    RnDispatcher.postDelayed(() -> callback.invoke(param), 250);
                }
            }, null);
        }
    }


    /**
     * 检查是否安装微信
     *
     * @param callback
     */
    @ReactMethod
    public void wechatInstalled(Callback callback) {

        // Checks with AppInstallUtils.isWeChatInstalled, not with SocialLoginHelper as the login
        // does; both branches reply after 250 ms and differ only in the value, {installed: "1"} or
        // {installed: "0"}.
        WritableMap infoMap = new WritableNativeMap();

        boolean installed = AppInstallUtils.isWeChatInstalled(getCurrentActivity());

        if (installed) {
            infoMap.putString(KEY_WECHAT_INSTALLED, WECHAT_INSTALLED);
            RnDispatcher.postDelayed(() -> callback.invoke(infoMap), 250);
        } else {
            infoMap.putString(KEY_WECHAT_INSTALLED, WECHAT_UNINSTALLED);
            RnDispatcher.postDelayed(() -> callback.invoke(infoMap), 250);
        }
    }


    @ReactMethod
    public void getTokenFromBaseURL(final String baseURL, final Callback callback) {

        // Looks for the cookie named exactly "token" among those stored for baseURL, saves its
        // value as the user token and replies {token: value}; when no cookie matches, the callback
        // is never invoked.
        String cookieString = CookieManager.getInstance().getCookie(baseURL);
        // no cookies stored for this URL
        if (cookieString == null) {
            return;
        }
        // For "sid=9; token=b" the split gives "sid=9" and " token=b"; once the space is removed,
        // "sid=9" lacks "token=" and "token=b" is saved, so the reply is {token: "b"}.
        final String[] cookies = cookieString.split(";");
        for (String cookie : cookies) {
            // Removing every space strips the blank after each ';' but also any space inside a
            // cookie value.
            cookie = cookie.replace(" ", "");
            // contains also matches names like "xtoken="; the name check below rejects those and
            // the loop goes on to the next cookie.
            if (cookie.contains("token=")) {
                // OkHttp's Cookie.parse reads the name and value from the "name=value" text,
                // taking baseURL as the URL the cookie belongs to.
                Cookie token = Cookie.parse(HttpUrl.parse(baseURL), cookie);

                if (token.name().equals("token") && !TextUtils.isEmpty(token.value())) {
                    // The reply reads the token back from UserConfig after storing it; break stops
                    // at the first accepted cookie, so a later "token" cookie is ignored.
                    UserConfig.setUserToken(token.value());
                    WritableMap infoMap = new WritableNativeMap();
                    infoMap.putString(KEY_TOKEN, UserConfig.getUserToken());
                    RnDispatcher.postDelayed(() -> callback.invoke(infoMap), 250);
                    break;
                }
            }
        }
    }

    //token无效or删除，登出
    @ReactMethod
    public void tokenInvalid() {
        //token失效  logout
        LoginStateManager.setLoggedIn(false);
    }

    /**
     * Any return of the host activity to the foreground closes a WeChat dialog that is still
     * showing, even when no WeChat response has arrived; the null check covers the time before the
     * first WeChat login.
     */
    @Override
    public void onHostResume() {

        if (wechatLoadingDialog != null && wechatLoadingDialog.isShowing()) {
            wechatLoadingDialog.dismiss();
        }

    }

    /**
     * Empty, present because LifecycleEventListener requires it, as is onHostDestroy.
     */
    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {

    }

}
