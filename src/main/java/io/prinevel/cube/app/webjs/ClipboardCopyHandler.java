package io.prinevel.cube.app.webjs;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;

import com.obveren.base.webview.UrlOverrideCallback;
import com.obveren.base.webview.UrlParamReader;
import com.obveren.core.utils.ToastUtils;
import com.tencent.smtt.sdk.WebView;

public class ClipboardCopyHandler implements UrlOverrideCallback {
    @Override
    public boolean shouldOverrideUrl(WebView view, Uri uri) {
        if ("jsbridge".equals(uri.getScheme()) && "clipboard".equals(uri.getHost())) {
            copyToClipboard(view, uri);
            return true;
        }
        return false;
    }

    private void copyToClipboard(WebView view, Uri uri) {
        ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The text comes from the content query parameter, read through UrlParamReader, and the
        // clip gets a fixed label.
        ClipData clip = ClipData.newPlainText("tlkj", UrlParamReader.getQueryParam(uri, "content"));
        clipboard.setPrimaryClip(clip);

        ToastUtils.show("复制成功");
    }
}
