package io.prinevel.cube.app.webjs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.obveren.base.webview.UrlOverrideCallback;
import com.obveren.base.webview.UrlParamReader;
import com.obveren.core.utils.AppInstallUtils;
import com.tencent.smtt.sdk.WebView;

public class CooperateAppHandler implements UrlOverrideCallback {
    @Override
    public boolean shouldOverrideUrl(WebView view, Uri uri) {
        if ("jsbridge".equals(uri.getScheme()) && "cooperate_app".equals(uri.getHost())) {
            cooperateApp(view, uri);
            return true;
        }
        return false;
    }

    private void cooperateApp(final WebView view, Uri uri) {
        final String scheme = UrlParamReader.getQueryParam(uri, "scheme");
        final String packageName = UrlParamReader.getQueryParam(uri, "packageName");
        final String downloadUrl = UrlParamReader.getQueryParam(uri, "android_download_url");
        Intent intent = new Intent();
        intent.setData(Uri.parse(scheme));

        final Activity act = (Activity) view.getContext();

        // A non-null result means some installed activity can take the scheme URI.
        if (intent.resolveActivity(act.getPackageManager()) != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            act.startActivity(intent);
            // The host Activity is closed only when the web view has no back history and is not
            // showing an http or https page, so a page the user can still return to is kept.
            if (!view.canGoBack() && !(view.getUrl() != null && view.getUrl().toLowerCase().startsWith("http"))) {
                act.finish();
            }
        } else if (AppInstallUtils.isAppInstalled(act, packageName)) {// 已经安装，则激活
            act.startActivity(act.getPackageManager().getLaunchIntentForPackage(packageName));
            if (!view.canGoBack() && !(view.getUrl() != null && view.getUrl().toLowerCase().startsWith("http"))) {
                act.finish();
            }
        } else if (downloadUrl != null) {
            view.loadUrl(downloadUrl);
        }
    }
}
