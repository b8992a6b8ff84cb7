package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ open SDK's sign-in (com.tencent.tauth, com.tencent.connect: not served by Maven Central; the
 * QQ service cannot be reached or rebuilt here). login answers as a user who cancels. Only a test's own call of
 * {@link #answerNextLogin} makes the next login answer with a token instead, which the app's code then takes on to
 * the backend; no app code calls it.
 */
public class Tencent {

    private static JSONObject nextLogin;

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** For tests only: the next login answers with this token, as the QQ service would on the user's consent. */
    public static void answerNextLogin(String openId, String accessToken, long expiresIn) {
        try {
            nextLogin = new JSONObject().put("openid", openId).put("access_token", accessToken)
                    .put("expires_in", expiresIn);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Answers on the main thread after the caller returns, as the sign-in screen would. */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject answer = nextLogin;
        nextLogin = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer == null) {
                    listener.onCancel();
                } else {
                    listener.onComplete(answer);
                }
            }
        });
        return 0;
    }

    /** A sign-in result that came back as an activity result: this stand-in answers directly, so none does. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public String getOpenId() {
        return token.getOpenId();
    }
}
