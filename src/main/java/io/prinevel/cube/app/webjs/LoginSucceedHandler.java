package io.prinevel.cube.app.webjs;

import android.app.Activity;
import android.net.Uri;

import com.obveren.base.common.config.UserConfig;
import com.obveren.base.login.LoginStateManager;
import com.obveren.base.webview.UrlOverrideCallback;
import com.tencent.smtt.sdk.WebView;

public class LoginSucceedHandler implements UrlOverrideCallback {
    @Override
    public boolean shouldOverrideUrl(WebView view, Uri uri) {
        if ("jsbridge".equals(uri.getScheme()) && "login_succeed".equals(uri.getHost())) {
            onLoginSucceed(view, uri);
            return true;
        }
        return false;
    }

    /**
     * The token is read with Uri.getQueryParameter, which decodes it; a missing token passes null
     * to UserConfig.
     */
    private void onLoginSucceed(final WebView view, Uri uri) {
        // 持久化token
        UserConfig.setUserToken(uri.getQueryParameter("token"));
        // 通知登陆成功
        LoginStateManager.setLoggedIn(true);
        // 200ms后关闭当前页面
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The context is checked when the Runnable runs, so a web view not hosted in an
                // Activity is left open.
                if (view.getContext() instanceof Activity) {
                    ((Activity) (view.getContext())).finish();
                }
            }
        }, 200L);
    }
}
