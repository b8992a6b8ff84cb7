/*
 * Connects a Tencent X5 WebView to optional UI pieces: title, progress bar, error view,
 * pull-to-refresh, toolbar, share button and a popup menu. It also sends every navigation through
 * one decision chain. The static factory installs a chrome client and a web view client, and
 * builder-style setters then attach views that those clients read at callback time. Link clicks,
 * toolbar and menu clicks, and configured back actions all end in handleUrl, which picks the first
 * handler that accepts the URL. Titles, back actions and toolbar buttons are stored per page URL
 * and read back on title, finish and back events. History clearing requested by bridge commands is
 * deferred to the next page finish.
 */
package com.obveren.base.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obveren.base.R;
import com.obveren.base.activity.PicturesActivity;
import com.obveren.base.router.UriRouter;
import com.obveren.base.router.UrlRouter;
import com.obveren.base.utils.SwipeRefreshStyle;
import com.obveren.core.utils.DensityUtils;
import com.obveren.core.utils.StringUtils;
import com.obveren.core.utils.exception.ExceptionReporter;
import com.obveren.core.utils.image.ImageLoader;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Build instances through create so both clients are installed; every setter except setListener
 * returns this for chaining.
 */
public class WebViewHelper {
    private Activity activity;
    private WebView webView;
    private TextView titleView;
    private LinearLayout toolbarContainer;
    private ProgressBar progressBar;
    private View errorView;
    private SwipeRefreshLayout swipeRefresh;
    private View reloadButton;
    /**
     * URL of the page being shown, set on page start and whenever this helper loads a URL itself;
     * it is the key for toolbarButtons.
     */
    private String currentUrl;
    /**
     * Target of goHome and the page whose title is forced to homeTitle; if never set, the first
     * overridden navigation fills it with the WebView's current URL.
     */
    private String homeUrl;
    private String homeTitle;

    private View shareButton;

    /**
     * Set by the goHome, open_link_at_stack_root and clearHistory commands, and consumed in
     * onPageFinished so history is wiped only once the newly loaded page is current.
     */
    private boolean clearHistoryPending;

    private WebViewCallback listener;

    /**
     * Checked in insertion order by runInterceptors; the first one returning true ends the chain.
     */
    private List<UrlOverrideCallback> interceptors = new LinkedList<>();

    /**
     * One back action per page URL, set by config_back_btn and removed when handleBack reads it,
     * so each action fires a single time.
     */
    private HashMap<String, String> backActions = new HashMap<>(1);

    /**
     * Created only by setToolbarContainer; maps a page URL to the buttons sent for it by
     * configToolbarBtns.
     */
    private HashMap<String, List<ToolbarButton>> toolbarButtons;

    private boolean jsBridgeEnabled = true;

    /**
     * Titles set by the set_title bridge command, keyed by page URL, so onReceivedTitle keeps them
     * instead of the document title.
     */
    private HashMap<String, String> pageTitles = new HashMap<>(1);

    /**
     * The clients read the helper's fields only when callbacks fire, so views attached after
     * create still take effect.
     */
    public static WebViewHelper create(WebView webView) {
        WebViewHelper helper = new WebViewHelper();
        helper.webView = webView;

        helper.setupChromeClient();
        helper.setupWebViewClient();

        return helper;
    }

    public WebViewHelper addInterceptor(UrlOverrideCallback callback) {
        interceptors.add(callback);
        return this;
    }

    /**
     * Each class is built through its no-argument constructor; a class that fails is reported and
     * skipped while the rest are still added.
     */
    public WebViewHelper addInterceptors(Collection<Class<? extends UrlOverrideCallback>> clazzes) {
        for (Class<? extends UrlOverrideCallback> clazz : clazzes) {
            try {
                addInterceptor(clazz.newInstance());
            } catch (Exception e) {
                ExceptionReporter.report(e);
            }
        }
        return this;
    }

    public WebViewHelper setJsBridgeEnabled(boolean jsBridgeEnabled) {
        this.jsBridgeEnabled = jsBridgeEnabled;
        return this;
    }

    public WebViewHelper setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public WebViewHelper setHome(String url, String title) {
        this.homeUrl = url;
        this.homeTitle = title;
        return this;
    }

    public WebViewHelper setTitleView(TextView textView) {
        this.titleView = textView;
        return this;
    }

    public WebViewHelper setShareButton(View shareButton) {
        this.shareButton = shareButton;
        return this;
    }

    /**
     * A click restarts the current page and hides the error view straight away, so errorView has
     * to be set as well.
     */
    public WebViewHelper setReloadButton(final View reloadButton) {
        this.reloadButton = reloadButton;
        this.reloadButton.setOnClickListener(view -> {
            webView.reload();
            errorView.setVisibility(View.GONE);
        });
        return this;
    }

    public WebViewHelper setErrorView(View view) {
        this.errorView = view;
        return this;
    }

    public WebViewHelper setToolbarContainer(LinearLayout toolbarContainer) {
        this.toolbarContainer = toolbarContainer;
        toolbarButtons = new HashMap<>();
        return this;
    }

    /**
     * Pull-to-refresh reloads the page; onPageFinished later stops the spinner and leaves the
     * gesture enabled only if the load failed.
     */
    public WebViewHelper setSwipeRefresh(SwipeRefreshLayout swipeRefresh) {
        SwipeRefreshStyle.applyRefreshColors(swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });
        this.swipeRefresh = swipeRefresh;
        return this;
    }

    public WebViewHelper setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
        return this;
    }

    /**
     * Unlike the other setters it returns void, so it has to end a chain.
     */
    public void setListener(WebViewCallback listener) {
        this.listener = listener;
    }

    private void setupChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {
            // Holds the callback of the latest chooser request until the picker answers; a newer
            // request replaces it.
            private ValueCallback filePathCallback;

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                }

                if (listener != null) {
                    listener.onProgressChanged(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                // When the listener claims the title, titleView is left unchanged.
                if (listener != null && listener.shouldInterceptTitle(title)) {
                    return;
                }

                if (titleView != null) {
                    String url = webView.getUrl();

                    if (StringUtils.equals(homeUrl, url) && StringUtils.isNotEmpty(homeTitle)) {
                        titleView.setText(homeTitle);
                    } else if (pageTitles.get(url) != null) {
                        titleView.setText(pageTitles.get(url));
                    } else if (title != null) {
                        String lower = title.toLowerCase();

                        if (lower.startsWith("https://") || lower.startsWith("http://")) {
                            titleView.setText((String) null);
                        } else {
                            titleView.setText(title);
                        }
                    } else {
                        titleView.setText((String) null);
                    }
                }
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                chooseFile(filePathCallback, Arrays.toString(fileChooserParams.getAcceptTypes()).toLowerCase());
                return true;
            }

            // Older single-Uri chooser hooks; both overloads forward to chooseFile just like the
            // Lollipop hook.
            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                chooseFile(valueCallback, acceptType);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                chooseFile(valueCallback, acceptType);
            }

            // Opens the single-picture picker and answers the stored callback with a Uri array on
            // Lollipop and later, a single Uri on older versions, or null on cancel so the pending
            // request is still answered.
            private void chooseFile(ValueCallback callback, String acceptType) {
                try {
                    filePathCallback = callback;
                    PicturesActivity.pickPicture(activity, false, new PicturesActivity.OnPictureSelectedListener() {
                        @Override
                        public void onPictureSelected(File f) {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                filePathCallback.onReceiveValue(new Uri[]{Uri.fromFile(f)});
                            } else {
                                filePathCallback.onReceiveValue(Uri.fromFile(f));
                            }
                        }

                        @Override
                        public void onCancel() {
                            filePathCallback.onReceiveValue(null);
                        }
                    });
                } catch (Exception e) {
                    ExceptionReporter.report(e);
                }
            }
        });
    }

    private void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            // Reset on every page start and set by the legacy error callback; onPageFinished reads
            // it to decide whether pull-to-refresh stays enabled.
            boolean loadFailed = false;

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                loadFailed = false;
                currentUrl = url;
                // Shows the home title as soon as loading starts, before any document title
                // arrives; onReceivedTitle applies the same rule again later.
                if (StringUtils.equals(url, homeUrl) && titleView != null) {
                    titleView.setText(homeTitle);
                }

                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    // The bar restarts at 0 for each page and is hidden again in onPageFinished.
                    progressBar.setProgress(0);
                }

                if (listener != null) {
                    listener.onPageStarted(url, favicon);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Records the page being left as home, so goHome has a target even if setHome was
                // never called.
                if (homeUrl == null) {
                    homeUrl = WebViewHelper.this.webView.getUrl();
                }

                // Redirect rules are applied before routing. Because handleUrl returns true, the
                // WebView never follows the link by itself, and any in-place load goes through
                // loadUrl.
                String redirect = UrlRouter.applyRedirect(url);

                return handleUrl(redirect);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // Only this per-page error overload marks the load failed and shows errorView; the
                // request-based overload below simply defers to the superclass.
                this.loadFailed = true;
                if (listener != null) {
                    listener.onReceivedError(errorCode, description, failingUrl);
                }
                errorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                if (listener != null) {
                    listener.onPageFinished(url);
                }

                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                    // After a failed load the gesture stays usable as a way to retry; a successful
                    // page disables it.
                    swipeRefresh.setEnabled(loadFailed);
                }

                if (clearHistoryPending) {
                    clearHistoryPending = false;
                    WebViewHelper.this.webView.clearHistory();
                }

                // Rebuilds the toolbar for the URL that is now current, so buttons configured for
                // another page disappear.
                refreshToolbar();
            }
        });
    }

    public boolean handleUrl(String urlString) {
        try {
            Uri uri = Uri.parse(urlString);

            if (listenerIntercepts(urlString)) {
                return true;

            } else if (handleJsBridge(uri)) {
                return true;

            } else if (runInterceptors(uri)) {
                return true;

            } else if (loadHttpUrl(urlString)) {
                // loaded here
            } else if (UriRouter.route(uri, activity)) {
                // 已由路由处理
            } else {
                if (urlString.startsWith("tel:")) {
                    webView.getContext().startActivity(new Intent(Intent.ACTION_DIAL, uri));
                } else {
                    openExternal(uri);
                }
            }
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }

        return true;
    }

    private boolean listenerIntercepts(String urlString) {
        return listener != null && listener.shouldInterceptUrl(urlString);
    }

    /**
     * The intent is started only when some activity resolves it, so a scheme no app handles is
     * dropped without throwing ActivityNotFoundException.
     */
    private void openExternal(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);

        Context context = webView.getContext();

        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    private boolean loadHttpUrl(String url) {
        if (url.toLowerCase().startsWith("http") && !UriRouter.hasPrefixHandler(url)) {
            if (titleView != null) {
                titleView.setText((String) null);
            }
            loadUrl(url);
            currentUrl = url;
            return true;
        }

        return false;
    }

    private boolean runInterceptors(Uri uri) {
        for (UrlOverrideCallback interceptor : interceptors) {
            if (interceptor.shouldOverrideUrl(webView, uri)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 处理jsBridge调用。
     *
     * @param uri
     * @return 是否处理了jsBridge调用
     */
    private boolean handleJsBridge(Uri uri) {
        if (jsBridgeEnabled && "jsbridge".equals(uri.getScheme())) {
            String host = uri.getHost();

            switch (host) {
                case "set_title":
                    if (titleView != null) {
                        String title = uri.getQueryParameter("title");
                        titleView.setText(title);

                        // Stored under the page URL so a later onReceivedTitle for this page keeps
                        // the bridge title.
                        pageTitles.put(webView.getUrl(), title);
                    }
                    break;
                case "clear_cache":
                    webView.clearCache(true);
                    break;
                case "exitModule":
                    activity.finish();
                    break;
                case "goHome":
                    // Loads home and defers history clearing to the next finish, so back no longer
                    // returns to the pages left behind.
                    loadUrl(homeUrl);
                    currentUrl = homeUrl;
                    clearHistoryPending = true;
                    break;
                case "open_link_in_new_window": {
                    String url = UrlParamReader.getQueryParam(uri, "url");
                    UrlRouter.open(activity, url);
                }
                break;
                // An http target after redirects replaces the current page and becomes the history
                // root; any other target is opened through UrlRouter and this activity finishes.
                case "open_link_at_stack_root": {
                    String url = UrlParamReader.getQueryParam(uri, "url");

                    if (url != null) {
                        String redirect = UrlRouter.applyRedirect(url);
                        if (redirect.toLowerCase().startsWith("http")) {
                            loadUrl(redirect);
                            currentUrl = redirect;
                            clearHistoryPending = true;
                        } else {
                            UrlRouter.open(activity, redirect);
                            activity.finish();
                        }
                    }
                }
                break;
                case "reload":
                    webView.reload();
                    break;
                // Steps back in web history when there is any, otherwise closes the activity.
                case "goBack":
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        activity.finish();
                    }
                    break;
                case "clearHistory":
                    clearHistoryPending = true;
                    break;
                case "config_back_btn": {
                    // Bound to the page URL at the moment of the call; handleBack uses it on the
                    // next back press from that page.
                    String action = UrlParamReader.getQueryParam(uri, "action");
                    backActions.put(webView.getUrl(), action);
                }
                break;
                case "configOptionMenu":
                    showOptionMenu(uri);
                    break;
                // The parsed buttons are stored for currentUrl and shown at once rather than
                // waiting for the next page finish.
                case "configToolbarBtns":
                    parseToolbarButtons(uri);
                    refreshToolbar();
                    break;
                default:
                    return false;
            }

            return true;
        }

        return false;
    }

    /**
     * The params query parameter is a JSON array of ToolbarButton objects, decoded with Gson and
     * stored under currentUrl, replacing earlier buttons for that page.
     */
    private void parseToolbarButtons(Uri uri) {
        String params = UrlParamReader.getQueryParam(uri, "params");
        Gson gson = new Gson();
        List<ToolbarButton> list = gson.fromJson(params,
                new TypeToken<List<ToolbarButton>>() {
                }.getType()
        );

        toolbarButtons.put(currentUrl, list);
    }

    /**
     * 返回上一页或是返回原生页面
     *
     * @return 是否拦截返回按钮按下
     */
    public boolean handleBack() {
        // 菜单弹出状态，先关闭菜单
        boolean menuVisible = popupMenu != null && popupMenu.isShowing();
        if (menuVisible) {
            popupMenu.dismiss();
            return true;
        }

        // The action is read and removed together, so it applies to one back press only; the next
        // press falls through to normal handling.
        String action = backActions.get(webView.getUrl());
        backActions.remove(webView.getUrl());

        // An empty action returns false so the caller uses its normal back behavior. An http(s)
        // URL is loaded, a tlkj, tlkjrn or jsbridge URL goes through handleUrl, and anything else
        // runs as script, so "closeDialog()" becomes "javascript:closeDialog()".
        if (TextUtils.isEmpty(action)) {
            return false;
        } else if (action.toLowerCase().startsWith("http")) {
            loadUrl(action);
            currentUrl = action;
        } else if (action.startsWith("tlkj://") || action.startsWith("tlkjrn://") || action.startsWith("jsbridge://")) {
            handleUrl(action);
        } else {
            loadUrl("javascript:" + action);
        }
        return true;
    }

    /**
     * The container is shown whenever currentUrl has an entry, even one with an empty list, and
     * its views are rebuilt from scratch each time.
     */
    private void refreshToolbar() {
        if (toolbarContainer == null) {
            return;
        }

        if (toolbarButtons.containsKey(currentUrl)) {
            toolbarContainer.setVisibility(View.VISIBLE);
        } else {
            toolbarContainer.setVisibility(View.GONE);
        }

        toolbarContainer.removeAllViews();

        List<ToolbarButton> buttons = toolbarButtons.get(currentUrl);

        if (buttons != null) {
            for (ToolbarButton btn : buttons) {
                // 已有分享入口时隐藏分享按钮
                if ((btn.url.contains("tlkj://to_share") || btn.url.contains("tlkj://share"))
                        && shareButton != null) {
                    shareButton.setVisibility(View.GONE);
                }

                View view = LayoutInflater.from(activity).inflate(R.layout.toolbar_btn_layout, toolbarContainer, false);
                bindToolbarButton(btn, view);
                toolbarContainer.addView(view);
            }
        }
    }

    /**
     * Used by both the toolbar and the popup menu, so both layouts need tv_title, tv_badge,
     * iv_icon and iv_bg. Empty fields hide their view, colors go through Color.parseColor (for
     * example "#FF5500"), and a click closes any open menu before sending btn.url to handleUrl.
     */
    private void bindToolbarButton(final ToolbarButton btn, View view) {
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);

        if (TextUtils.isEmpty(btn.title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(btn.title);
        }

        if (!TextUtils.isEmpty(btn.textColor)) {
            titleView.setTextColor(Color.parseColor(btn.textColor));
        }

        TextView badge = (TextView) view.findViewById(R.id.tv_badge);
        if (TextUtils.isEmpty(btn.badge)) {
            badge.setVisibility(View.GONE);
        } else {
            badge.setVisibility(View.VISIBLE);
            badge.setText(btn.badge);
        }

        ImageView icon = (ImageView) view.findViewById(R.id.iv_icon);
        if (TextUtils.isEmpty(btn.icon)) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);

            ImageLoader.loadUrl(btn.icon, icon);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupMenu != null && popupMenu.isShowing()) {
                    popupMenu.dismiss();
                }

                handleUrl(btn.url);
            }
        });

        ImageView bg = (ImageView) view.findViewById(R.id.iv_bg);
        // Without a bgColor the image keeps its layout's default visibility; with one it is tinted
        // through a color filter.
        if (!TextUtils.isEmpty(btn.bgColor)) {
            bg.setVisibility(View.VISIBLE);
            bg.setColorFilter(Color.parseColor(btn.bgColor));
        }
    }

    /**
     * Created lazily by showOptionMenu and reused afterwards; handleBack and button clicks dismiss
     * it while it is showing.
     */
    PopupWindow popupMenu;

    /**
     * Takes the same JSON button format as the toolbar; a missing or empty list leaves the menu
     * untouched.
     */
    private void showOptionMenu(Uri uri) {
        String params = UrlParamReader.getQueryParam(uri, "params");
        Gson gson = new Gson();
        List<ToolbarButton> list = gson.fromJson(params,
                new TypeToken<List<ToolbarButton>>() {
                }.getType()
        );

        if (list == null || list.isEmpty()) {
            return;
        }

        if (popupMenu == null) {
            popupMenu = new PopupWindow(activity);
        }

        View contentView = popupMenu.getContentView();

        // The content view and window settings are applied only once, and later calls just refill
        // the container; the transparent background together with outside touch lets a tap outside
        // close the popup.
        if (contentView == null) {
            contentView = LayoutInflater.from(activity).inflate(R.layout.option_menu_layout, null);
            popupMenu.setContentView(contentView);
            popupMenu.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupMenu.setOutsideTouchable(true);
        }

        LinearLayout container = (LinearLayout) contentView.findViewById(R.id.container);
        container.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(activity);
        for (ToolbarButton btn : list) {
            View view = inflater.inflate(R.layout.toolbar_menu_layout, container, false);
            bindToolbarButton(btn, view);
            container.addView(view);

            // A 1-pixel white divider with 15dp side margins follows every item, including the
            // last one.
            View space = new View(activity);
            ViewGroup.MarginLayoutParams spaceParams =
                    new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            int padding = (int) DensityUtils.dpToPx(15);
            spaceParams.leftMargin = spaceParams.rightMargin = padding;
            space.setLayoutParams(spaceParams);
            space.setBackgroundColor(Color.WHITE);
            container.addView(space);

            // 已有分享入口时隐藏分享按钮
            if ((btn.url.contains("tlkj://to_share") || btn.url.contains("tlkj://share"))
                    && shareButton != null) {
                shareButton.setVisibility(View.GONE);
            }
        }

        // The showAsDropDown overload that takes a gravity exists from KitKat on, where the menu
        // is aligned to the right edge of toolbarContainer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            popupMenu.showAsDropDown(toolbarContainer, 0, 0, Gravity.RIGHT);
        } else {
            popupMenu.showAsDropDown(toolbarContainer);
        }
    }

    /**
     * Every in-place load hides errorView so an earlier failure is not left over the new page.
     */
    private void loadUrl(String url) {
        webView.loadUrl(url);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Every hook has a no-op default, so a listener overrides only what it needs; the two boolean
     * hooks return false to let the helper carry on.
     */
    public static abstract class WebViewCallback {
        public void onProgressChanged(int progress) {

        }

        public boolean shouldInterceptTitle(String title) {
            return false;
        }

        public void onPageStarted(String url, Bitmap favicon) {
        }

        /**
         * Returning true makes handleUrl stop before any jsbridge, interceptor or routing step.
         */
        public boolean shouldInterceptUrl(String url) {
            return false;
        }

        public void onPageFinished(String url) {
        }

        /**
         * Called only from the per-page error overload, just before errorView is shown.
         */
        public void onReceivedError(int errorCode, String description, String failingUrl) {
        }
    }

}
