/*
 * Single-method contract that takes a WebView and a Uri and answers with a boolean.
 */
package com.obveren.base.webview;

import android.net.Uri;

import com.tencent.smtt.sdk.WebView;

public interface UrlOverrideCallback {

    boolean shouldOverrideUrl(WebView webView, Uri url);
}
