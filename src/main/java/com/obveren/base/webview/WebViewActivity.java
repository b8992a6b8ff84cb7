/*
 * Builds the intents that open a web page screen and, when the activity is created, hands their
 * extras to a WebViewFragment. Every intent factory ends in createIntentWithShareIcon, which
 * writes the URL, title and share fields as extras. start turns a router request into one of those
 * intents, either by unpacking query parameters from an open_link_in_new_window URL or by using
 * the request URL itself as the page. onCreate sets up the status bar, registers with EventBus
 * until onDestroy, and adds the fragment only on a fresh start.
 */
package com.obveren.base.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.obveren.base.common.base.BaseActivity;
import com.obveren.base.utils.StatusBarUtils;
import com.obveren.core.eventbus.EventBus;
import com.torlenex.android.router.RouterRequest;
import com.torlenex.android.router.params.NamesParam;
import com.torlenex.android.router.params.ValuesParam;

@ValuesParam(values = {"http", "https"})
@NamesParam(names = "open_link_in_new_window")
public class WebViewActivity extends BaseActivity {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_SHARE_URL = "share_url";
    private static final String EXTRA_SHARE_TITLE = "share_title";
    private static final String EXTRA_SHARE_ICON = "share_icon";
    private static final String EXTRA_SHARE_CONTENT = "share_content";
    private static final String EXTRA_SHOW_SHARE_BTN = "show_share_btn";

    public static Intent createIntent(Context context, String url) {
        return createIntentWithTitle(context, null, url);
    }

    public static Intent createIntentWithTitle(Context context, String title, String url) {
        return createIntentWithShareIcon(context, title, url, null, null, null, null);
    }

    public static Intent createIntentWithShare(Context context, String title, String url, String shareTitle, String shareContent, String shareUrl) {
        return createIntentWithShareIcon(context, title, url, shareTitle, shareContent, shareUrl, null);
    }

    // Common end point of the other factories, which pass null for the fields they lack; url must
    // be non-null because startsWith is called on it.
    public static Intent createIntentWithShareIcon(Context context, String title, String url, String shareTitle, String shareContent, String shareUrl, String icon) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WebViewActivity.EXTRA_URL, url);
        intent.putExtra(WebViewActivity.EXTRA_TITLE, title);
        intent.putExtra(WebViewActivity.EXTRA_SHARE_URL, shareUrl);
        intent.putExtra(WebViewActivity.EXTRA_SHARE_TITLE, shareTitle);
        intent.putExtra(WebViewActivity.EXTRA_SHARE_CONTENT, shareContent);
        intent.putExtra(WebViewActivity.EXTRA_SHARE_ICON, icon);
        intent.putExtra(WebViewActivity.EXTRA_SHOW_SHARE_BTN, true);

        if (!url.startsWith("http")) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }
        return intent;
    }

    // The request URL is parsed once, and its host selects between two ways of building the
    // intent.
    public static void start(RouterRequest request) {
        Uri uri = Uri.parse(request.getUrl());
        // For a URL such as open_link_in_new_window?url=...&title=...&shareTitle=..., each field
        // comes from its query parameter (already decoded by Uri), and missing ones arrive as
        // null.
        if ("open_link_in_new_window".equals(uri.getHost())) {
            // built by UrlRouter.openWebWindow
            request.getContext().startActivity(createIntentWithShareIcon(request.getContext(), uri.getQueryParameter("title"),
                    uri.getQueryParameter("url"), uri.getQueryParameter("shareTitle"), uri.getQueryParameter("shareContent"),
                    uri.getQueryParameter("shareUrl"), uri.getQueryParameter("shareIcon")));
            return;
        }
        // Any other request URL becomes the page URL unchanged, with no title and no share fields.
        request.getContext().startActivity(WebViewActivity.createIntent(request.getContext(), request.getUrl()));
    }

    // Makes the status bar draw over the content with SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN; below
    // Lollipop the window is left unchanged.
    private void setupStatusBar() {
        Window window = getWindow();
        // From Marshmallow the bar is fully transparent and uses dark icons through
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, a flag that only exists from that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils.clearTranslucentStatus(window);
            StatusBarUtils.drawSystemBarBackgrounds(window);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.clearTranslucentStatus(window);
            StatusBarUtils.drawSystemBarBackgrounds(window);
            window.setStatusBarColor(Color.parseColor("#33000000"));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the window is configured before the base class does any
        // of its own setup.
        setupStatusBar();

        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy so the bus drops this activity when it is
        // destroyed.
        EventBus.getInstance().register(this);
        // The fragment decides for itself whether to show the share button, from the share fields
        // passed here.
        Intent intent = getIntent();
        // after a restore the fragment manager brings the fragment back itself
        if (savedInstanceState == null)
        addFragmentNoBackStack(WebViewFragment.newInstanceWithShare(intent.getStringExtra(EXTRA_TITLE),
                intent.getStringExtra(EXTRA_URL), intent.getStringExtra(EXTRA_SHARE_TITLE),
                intent.getStringExtra(EXTRA_SHARE_CONTENT), intent.getStringExtra(EXTRA_SHARE_URL),
                intent.getStringExtra(EXTRA_SHARE_ICON)));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        EventBus.getInstance().unregister(this);
    }
}
