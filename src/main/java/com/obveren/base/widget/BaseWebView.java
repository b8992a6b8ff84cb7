package com.obveren.base.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * The X5 web view with the settings the app's pages need (JavaScript, DOM storage).
 */
public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(context);
        // Both constructors call setup, so views built in code and views inflated from layout get
        // the same settings.
        setup();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
