/*
 * Shows a web page in a fragment, puts http(s) navigation to hosts outside a built-in or
 * user-accepted domain set behind a confirmation dialog, and handles tlkj scheme links for share,
 * login and logout. Arguments are copied into fields in onViewCreated, written out in
 * onSaveInstanceState and read back in onViewStateRestored. setupWebController builds a
 * WebViewHelper whose callback sends each URL through confirmExternalUrl and then
 * handleCustomScheme. onResume reacts to login changes by loading redirectUrl or falseUrl, and it
 * reports share results and resume events to the page through JavaScript calls. A receiver
 * registered in onCreate and unregistered in onDestroy steps back and reloads when the pay action
 * is broadcast.
 */
package com.obveren.base.webview;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seaway.android.common.widget.dialog.ConfirmDialog;
import com.obveren.base.R;
import com.obveren.base.login.LoginStateManager;
import com.obveren.base.action.ActionCallback;
import com.obveren.base.action.service.AccountService;
import com.obveren.base.action.service.ShareService;
import com.obveren.base.common.base.BaseFragment;
import com.obveren.base.common.config.AppConfig;
import com.obveren.base.common.config.UserConfig;
import com.obveren.base.utils.ViewUtils;
import com.obveren.base.widget.BaseWebView;
import com.obveren.core.utils.Logger;
import com.obveren.core.utils.ToastUtils;
import com.tencent.smtt.sdk.WebView;

import java.util.HashSet;

public class WebViewFragment extends BaseFragment {
    // extras for url
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";
    // extras for share
    private static final String EXTRA_SHARE_URL = "share_url";
    private static final String EXTRA_SHARE_TITLE = "share_title";
    private static final String EXTRA_SHARE_CONTENT = "share_content";
    private static final String EXTRA_SHARE_ICON = "share_icon";
    private static final String EXTRA_SHOW_SHARE_BTN = "show_share_btn";
    // extras for other action
    private static final String EXTRA_REDIRECT_URL = "redirect_url";
    private static final String EXTRA_FALSE_URL = "false_url";

    /**
     * Domains that open without the external-site dialog; isAllowedHost matches each one
     * case-insensitively as the exact host or as any subdomain of it.
     */
    public static final String[] TRUSTED_DOMAINS = {
            "alipay.com", "tenpay.com", "main-site.example", "partner-one.example",
            "partner-two.example", "partner-three.example", "partner-four.example", "partner-five.example", "partner-six.example", "partner-seven.example",
            "partner-eight.example", "bestsign.cn", "lianlianpay.com", "baofoo.com", "static-cdn.example", "shop.example"
    };
    /**
     * Created in setupWebController, so loader.handleUrl in onViewCreated and handleBackPressed
     * depend on that call having run first.
     */
    private WebViewHelper loader;
    private BaseWebView webView;
    /**
     * Domains the user chose to keep visiting from the dialog; they live only in this instance and
     * are not written by onSaveInstanceState.
     */
    private HashSet<String> allowedHosts = new HashSet<>();

    /**
     * Filled by restoreArguments from the arguments bundle or from saved state.
     */
    private String url, title, shareContent, shareUrl, shareTitle, shareIcon;

    private TextView titleView;
    private ProgressBar progressBar;
    private LinearLayout toolbarButtons;
    private boolean showShareBtn;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set by shareCallback.onSuccess and consumed once by the next onResume, which then calls the
     * page's shareSuccess.
     */
    private boolean shareSucceeded;
    private String shareResult = "unknown";
    private String redirectUrl, falseUrl;// login

    public static final String ACTION_GO_TO_LX_PAY_PAGE = "actionGoToLxPayPage";

    /**
     * Login state as last seen; onResume compares it with the current state to detect a login or
     * logout.
     */
    private boolean loggedIn;
    /**
     * Set in onPause and never cleared, so every resume after the first pause calls the page's
     * onResume().
     */
    private boolean paused;


    /**
     * On the pay action the page steps back one entry and reloads, and any exception is only
     * logged; a null action, for example, makes the String switch throw.
     */
    public BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                switch (intent.getAction()) {
                    case ACTION_GO_TO_LX_PAY_PAGE:
                        webView.goBack();
                        webView.reload();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Logger.e("BaseWebView-Broadcast\n" + e.toString());
            }
        }
    };

    /**
     * Same keys onSaveInstanceState writes, so it works on the arguments and on saved state alike;
     * the factories never set the redirect and false URLs, so from arguments they stay null.
     */
    private void restoreArguments(Bundle bundle) {
        url = bundle.getString(WebViewFragment.EXTRA_URL);
        redirectUrl = bundle.getString(WebViewFragment.EXTRA_REDIRECT_URL);
        falseUrl = bundle.getString(WebViewFragment.EXTRA_FALSE_URL);
        title = bundle.getString(WebViewFragment.EXTRA_TITLE);
        shareContent = bundle.getString(WebViewFragment.EXTRA_SHARE_CONTENT);
        shareTitle = bundle.getString(WebViewFragment.EXTRA_SHARE_TITLE);
        shareUrl = bundle.getString(WebViewFragment.EXTRA_SHARE_URL);
        shareIcon = bundle.getString(WebViewFragment.EXTRA_SHARE_ICON);
        // Defaults to false, so newInstance and newInstanceWithTitle never show the share button.
        showShareBtn = bundle.getBoolean(WebViewFragment.EXTRA_SHOW_SHARE_BTN, false);
    }

    /**
     * Saves the fields rather than the arguments, so the login redirect URLs set at runtime
     * survive recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(WebViewFragment.EXTRA_URL, url);
        outState.putString(WebViewFragment.EXTRA_REDIRECT_URL, redirectUrl);
        outState.putString(WebViewFragment.EXTRA_FALSE_URL, falseUrl);
        outState.putString(WebViewFragment.EXTRA_TITLE, title);
        outState.putString(WebViewFragment.EXTRA_SHARE_CONTENT, shareContent);
        outState.putString(WebViewFragment.EXTRA_SHARE_TITLE, shareTitle);
        outState.putString(WebViewFragment.EXTRA_SHARE_ICON, shareIcon);
        outState.putString(WebViewFragment.EXTRA_SHARE_URL, shareUrl);
        outState.putBoolean(WebViewFragment.EXTRA_SHOW_SHARE_BTN, showShareBtn);
    }

    /**
     * Only the URL is set, so the title, the share fields and the share button flag read as null
     * or false.
     */
    public static WebViewFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString(WebViewFragment.EXTRA_URL, url);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static WebViewFragment newInstanceWithTitle(String title, String url) {
        Bundle args = new Bundle();
        args.putString(WebViewFragment.EXTRA_TITLE, title);
        args.putString(WebViewFragment.EXTRA_URL, url);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static WebViewFragment newInstanceWithShare(String title, String url, String shareTitle, String shareContent, String shareUrl, String shareIcon) {
        Bundle args = new Bundle();
        args.putString(WebViewFragment.EXTRA_URL, url);
        args.putString(WebViewFragment.EXTRA_TITLE, title);
        args.putString(WebViewFragment.EXTRA_SHARE_URL, shareUrl);
        args.putString(WebViewFragment.EXTRA_SHARE_TITLE, shareTitle);
        args.putString(WebViewFragment.EXTRA_SHARE_ICON, shareIcon);
        args.putString(WebViewFragment.EXTRA_SHARE_CONTENT, shareContent);
        // The button shows only when share URL, title and content are all non-empty, and the icon
        // is optional; an empty shareTitle, for example, gives false.
        args.putBoolean(WebViewFragment.EXTRA_SHOW_SHARE_BTN, !TextUtils.isEmpty(shareUrl) && !TextUtils.isEmpty(shareTitle) && !TextUtils.isEmpty(shareContent));
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // On restore, the saved values replace the fields that were read from the arguments.
        if (savedInstanceState != null) {
            restoreArguments(savedInstanceState);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, covering the whole fragment lifetime.
        getActivity().registerReceiver(payReceiver, new IntentFilter(ACTION_GO_TO_LX_PAY_PAGE));
        // Baseline for the login-change check in onResume.
        loggedIn = UserConfig.isLoggedIn();
    }

    @Override
    protected Integer getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void onViewCreated(View rootView) {
        progressBar = findView(R.id.progressBar);
        webView = findView(R.id.webView);
        titleView = findView(R.id.tv_title);
        toolbarButtons = findView(R.id.toolbar_btn_container);
        swipeRefreshLayout = findView(R.id.swipeRefreshLayout);

        // In debug builds, tapping the title opens the current URL in an outside app, and a long
        // press copies it to the clipboard.
        if (AppConfig.isOverrideDebug()) {
            findView(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(webView.getUrl()));
                    startActivity(i);
                }
            });
            findView(R.id.tv_title).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("WebViewUrl", webView.getUrl()));
                    ToastUtils.show("已复制Url到系统剪切板:\n" + webView.getUrl());
                    return true;
                }
            });
        }

        // Must come before setupWebController, because setHome there reads url and title.
        restoreArguments(getArguments());

        if (showShareBtn) {
            showViews(R.id.showShareBoard);
        }

        setupWebController();

        // An empty URL closes the screen. An http(s) URL (matched case-insensitively) loads
        // directly only when confirmExternalUrl lets it through, and the dialog's continue button
        // loads it otherwise. Any other scheme goes to the helper.
        if (TextUtils.isEmpty(url)) {
            getActivity().finish();
        } else if (url.toLowerCase().startsWith("http")) {
            if (!confirmExternalUrl(Uri.parse(url))) {
                webView.loadUrl(url);
            }
        } else {
            loader.handleUrl(url);
        }
        ViewUtils.setupCloseButton(findView(R.id.close));
        setOnClickListeners(this, R.id.showShareBoard);
    }

    private void setupWebController() {

        // setHome receives the starting URL and title, and the views passed here are handed over
        // to the helper.
        loader = WebViewHelper.create(webView)
                .addInterceptors(UrlInterceptors.defaults())
                .setActivity(getActivity())
                .setHome(url, title)
                .setProgressBar(progressBar)

                .setTitleView(titleView)
                .setShareButton(findView(R.id.showShareBoard))
                .setToolbarContainer(toolbarButtons)
                .setErrorView(findView(R.id.llFailCover))
                .setReloadButton(findView(R.id.reload))
                .setSwipeRefresh(swipeRefreshLayout);

        loader.setListener(new WebViewHelper.WebViewCallback() {
            @Override
            public boolean shouldInterceptUrl(String url) {
                Uri uri = Uri.parse(url);
                // The || stops early, so a URL that confirmExternalUrl intercepts never reaches
                // handleCustomScheme; true tells the helper not to load the URL itself.
                return confirmExternalUrl(uri) || handleCustomScheme(uri);
            }
        });

        // Remote debugging of page contents follows the debug override flag and is set only on
        // KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(AppConfig.isOverrideDebug());
        }
    }


    /**
     * Null or empty hosts are rejected; otherwise the lowercased host is checked against the
     * built-in list first and then against the hosts the user accepted.
     */
    private boolean isAllowedHost(String host) {
        // 内置域名及用户已确认继续访问的域名
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        String lowerHost = host.toLowerCase();
        for (String domain : TRUSTED_DOMAINS) {
            if (matchesDomain(lowerHost, domain)) {
                return true;
            }
        }
        for (String domain : allowedHosts) {
            if (matchesDomain(lowerHost, domain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matching needs the whole host or a dot before the domain: "pay.alipay.com" matches
     * "alipay.com", but "notalipay.com" does not.
     */
    private static boolean matchesDomain(String host, String domain) {
        String lowerDomain = domain.toLowerCase();
        return host.equals(lowerDomain) || host.endsWith("." + lowerDomain);
    }

    private boolean confirmExternalUrl(final Uri uri) {
        // Only schemes starting with "http" can be intercepted, and others return false so custom
        // schemes get their turn; uri.getScheme() must be non-null here.
        boolean intercept = uri.getScheme().startsWith("http") && !isAllowedHost(uri.getHost());
        if (intercept) {
            // A new dialog is shown on each intercepted URL, and the method returns without
            // waiting for the user's choice.
            new AlertDialog.Builder(getContext())
                    .setTitle("您将要访问外部网址")
                    .setMessage(uri.toString() + "\n建议您不要在该网页中输入账号密码、安全问题及答案等隐私信息。")
                    .setPositiveButton("停止访问", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // A null current URL means the blocked address was the first page, so
                            // the screen closes; otherwise it steps back to the previous page.
                            if (webView.getUrl() == null) {
                                getActivity().finish();
                            } else {
                                webView.goBack();
                            }
                        }
                    }).setNegativeButton("继续访问", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String host = uri.getHost();
                    // get main domain and record it
                    String[] parts = host.split("\\.");
                    // Keeps the last two labels, so "m.news.example.com" records "example.com" and
                    // allows every subdomain of it from then on; a two-part host is stored as is.
                    if (parts.length > 2) {
                        allowedHosts.add(parts[parts.length - 2] + "." + parts[parts.length - 1]);
                    } else {
                        allowedHosts.add(host);
                    }
                    // The host now passes isAllowedHost, so this load is not intercepted again.
                    webView.loadUrl(uri.toString());
                }
            }).show();
        }
        // True means the caller must not load the URL; loading happens later only through the
        // continue button.
        return intercept;
    }

    /**
     * 处理自定义Scheme的跳转请求
     *
     * @return true表示已处理该请求
     */
    private boolean handleCustomScheme(final Uri uri) {
        // Any exception, such as one thrown by a service call, is logged and the method falls
        // through to return false.
        try {
            if ("tlkj".equals(uri.getScheme()) && "share".equals(uri.getHost())) {
                ShareService.openUri(getActivity(), uri.toString(), shareCallback);
                return true;
            }
            if ("tlkj".equals(uri.getScheme())) {

                // tlkj URIs with other hosts are not handled and fall through to false.
                if ("to_login".equals(uri.getHost())) {
                    // Both values are decoded and are null when absent; onResume loads one of them
                    // after the login state changes, or reloads when the one it needs is null.
                    redirectUrl = UrlParamReader.getQueryParam(uri, "redirectUrl");
                    falseUrl = UrlParamReader.getQueryParam(uri, "falseUrl");
                    AccountService.login(getActivity());
                    return true;
                } else if ("logout".equals(uri.getHost())) {
                    // The logout runs only if the user confirms; the method returns true right
                    // away in either case.
                    ConfirmDialog.show(getActivity(), "是否退出登录", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 退出登录
                            ConfirmDialog.dialog.dismiss();
                            LoginStateManager.setLoggedIn(false);
                            // The decoded redirectUrl goes to the helper and also stays in the
                            // field until onResume next clears it.
                            redirectUrl = UrlParamReader.getQueryParam(uri, "redirectUrl");
                            loader.handleUrl(redirectUrl);
                        }
                    });
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();

        // XOR is true only when the state changed since it was last seen: logged out at creation
        // (false) and logged in now (true) gives true, and the page then loads redirectUrl or
        // reloads.
        if (UserConfig.isLoggedIn() ^ loggedIn) {
            loggedIn = UserConfig.isLoggedIn();
            if (UserConfig.isLoggedIn()) {
                if (redirectUrl != null)
                    webView.loadUrl(redirectUrl);
                else
                    webView.reload();
            } else if (falseUrl != null) {
                webView.loadUrl(falseUrl);
            } else {
                webView.reload();
            }
            // Cleared after use so a later login change does not reuse an old redirect.
            falseUrl = null;
            redirectUrl = null;
        }
        // The flag is reset before posting, so each successful share is reported to the page only
        // once.
        if (shareSucceeded) {
            shareSucceeded = false;
            // Posting defers the JavaScript call to the view's message queue instead of running it
            // inside onResume.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:shareSuccess('" + WebViewFragment.this.shareResult + "')");
                }
            });
        }

        if (paused) {
            webView.loadUrl("javascript:onResume()");
        }
    }

    /**
     * Success only records the result, which onResume delivers later; failure calls the page's
     * shareFail right away through a posted call.
     */
    private ActionCallback shareCallback = new ActionCallback() {

        @Override
        public void onSuccess(String results) {
            shareSucceeded = true;
            shareResult = results;
        }

        @Override
        public void onFailure(String msg) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:shareFail()");
                }
            });
        }
    };

    public void share() {
        ShareService.shareWithIcon(getActivity(), shareUrl, shareTitle, shareContent, shareIcon, shareCallback);
        // Turns off the transition animation for any activity change that was just requested.
        getActivity().overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.showShareBoard) {
            share();
        }
    }

    /**
     * The helper gets the first chance; otherwise the web history steps back, and false is
     * returned only when neither applies, so the caller handles the back press.
     */
    @Override
    public boolean handleBackPressed() {
        if (!loader.handleBack()) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // Tells the page the screen paused, matching the onResume() call made in onResume.
        webView.loadUrl("javascript:onPause()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Child views are removed before destroy, and webView must not be used after this.
        webView.removeAllViews();
        webView.destroy();
        // unregisterReceiver throws if the receiver is not registered, so the failure is logged
        // and does not escape onDestroy.
        try {
            getActivity().unregisterReceiver(payReceiver);
        } catch (
                Exception e) {
            Logger.e("onDestroyView- -trWebViewBroadcastReceiver\n" + e.toString());
        }


    }
}
