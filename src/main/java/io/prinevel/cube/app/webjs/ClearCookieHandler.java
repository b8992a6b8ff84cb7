package io.prinevel.cube.app.webjs;

import android.app.Activity;
import android.net.Uri;

import com.obveren.base.login.LoginStateManager;
import com.obveren.base.webview.UrlOverrideCallback;
import com.tencent.smtt.sdk.WebView;

public class ClearCookieHandler implements UrlOverrideCallback {
    @Override
    public boolean shouldOverrideUrl(WebView view, Uri uri) {
        // Both the scheme and the host must match exactly; any other URL returns false so the
        // other handlers can take it.
        if ("jsbridge".equals(uri.getScheme()) && "clear_cookie".equals(uri.getHost())) {
            clearCookies(view, uri);
            return true;
        }
        return false;
    }

    private void clearCookies(final WebView view, Uri uri) {
        LoginStateManager.setLoggedIn(false);
        if (view.getContext() instanceof Activity) {
            // 200ms后关闭当前页面
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((Activity) (view.getContext())).finish();
                }
            }, 200L);
        }
    }


}
