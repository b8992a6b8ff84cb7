package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Part of the QQ sign-in stand-in (see com.tencent.tauth.Tencent for why): the QQ profile request. The QQ service
 * is not rebuilt, so it holds no profiles: the request ends in an error.
 */
public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(-1, "no QQ profile service here (open id " + token.getOpenId() + ")"));
            }
        });
    }
}
