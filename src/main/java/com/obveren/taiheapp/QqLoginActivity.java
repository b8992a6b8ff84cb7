/*
 * Runs a QQ login and hands the outcome to two static listeners set by start(). onCreate creates
 * the Tencent instance and starts the login, and onActivityResult forwards the SDK's result to
 * uiListener. On success the token is reported and the open id is stored. When a LoginCallback was
 * given, the profile is also fetched asynchronously and passed on. loginPending records whether
 * any outcome was reported, so onDestroy can report a cancel when none was.
 */
package com.obveren.taiheapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obveren.base.common.base.BaseActivity;
import com.obveren.core.utils.exception.ExceptionReporter;
import com.tencent.connect.UserInfo;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with QQ and reports the token and the user's profile.
 */
public class QqLoginActivity extends BaseActivity {

    /**
     * Static and public, so the instance outlives this screen; the profile fetch reads its token
     * and open id after finish().
     */
    public static Tencent tencent;
    private static LoginCallback loginCallback;
    private static LoginListener loginListener;
    private boolean loginPending = true;

    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String SCOPE_GET_SIMPLE_USERINFO = "get_simple_userinfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tencent = Tencent.createInstance(QQ_APP_ID,this.getApplicationContext());
        tencent.login(this, SCOPE_GET_SIMPLE_USERINFO, uiListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginPending && loginListener != null) {
            loginListener.onCancel();
        }
    }

    /**
     * Both listeners are static and replaced on each start, so only the latest caller hears
     * outcomes.
     */
    public static void start(Activity context, LoginListener listener, LoginCallback callback) {
        loginCallback = callback;
        loginListener = listener;
        context.startActivity(new Intent(context, QqLoginActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result or request code skips uiListener; finish() still runs, and onDestroy
        // reports a cancel because loginPending is still true.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constants.REQUEST_LOGIN) {
                Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
            }
        }
        finish();
    }

    private IUiListener uiListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            try {
                // Cleared before parsing, so onDestroy reports no cancel once a response has
                // arrived, even if parsing throws.
                loginPending = false;
                JSONObject obj = (JSONObject) response;
                String openId = obj.getString("openid");
                String accessToken = obj.getString("access_token");
                // Concatenating with an empty string turns any JSON value into text, e.g. the
                // number 3600 becomes "3600".
                String expires = obj.get("expires_in") + "";
                tencent.setAccessToken(accessToken, expires);
                if (loginListener != null) {
                    loginListener.onSuccess(accessToken, expires);
                }
                tencent.setOpenId(openId);
                if (loginCallback != null) {
                    // The fetch completes asynchronously; the finish() in the finally block does
                    // not wait for it.
                    fetchUserInfo();
                }
            } catch (JSONException e) {
                ExceptionReporter.report(e);
            } finally {
                finish();
            }
        }

        @Override
        public void onError(UiError uiError) {
            loginPending = false;
            if (loginListener != null) {
                loginListener.onError();
            }
            finish();
        }

        @Override
        public void onCancel() {
            loginPending = false;
            if (loginListener != null) {
                loginListener.onCancel();
            }
            finish();
        }
    };

    private void fetchUserInfo() {
        UserInfo info = new UserInfo(this, tencent.getQQToken());
        info.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object o) {
                try {
                    JSONObject userInfo = (JSONObject) o;
                    String nickName = userInfo.getString("nickname");
                    String avatarUrl = userInfo.getString("figureurl_qq_2");
                    // The user id is "QQ_" plus the open id stored on the Tencent instance during
                    // login.
                    loginCallback.onUserInfo(nickName, avatarUrl, "QQ_" + tencent.getOpenId());
                } catch (JSONException e) {
                    ExceptionReporter.report(e);
                }
            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    public interface LoginCallback {
        void onUserInfo(String nickName, String avatarUrl, String userId);
    }

    public interface LoginListener {
        void onSuccess(String accessToken, String expires);

        void onError();

        void onCancel();
    }
}
