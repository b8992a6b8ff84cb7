/*
 * Drives the web view screen under Robolectric, with a shadow that records each loaded URL and a
 * local HTTP server that serves small HTML pages. The helper open starts the screen, load plays
 * the browser's part by fetching the last loaded page and reporting start, title and finish to the
 * screen's clients, and go simulates a page navigating. Test handlers are placed at the front of
 * the URI router and action dispatcher so app links and the share action reach them and are
 * recorded in asked. Tests cover the question before untrusted domains, title rules, jsbridge
 * commands, toolbar and menu buttons, back handling, the error cover and share, login and logout
 * links.
 */
package com.obveren.base.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obveren.account.LoginActivity;
import com.obveren.base.R;
import com.obveren.base.TestConfig;
import com.obveren.base.action.Action;
import com.obveren.base.action.ActionDispatcher;
import com.obveren.base.action.ActionExecutor;
import com.obveren.base.action.ActionRequest;
import com.obveren.base.common.config.UserConfig;
import com.obveren.base.router.Host;
import com.obveren.base.router.Scheme;
import com.obveren.base.router.UriHandler;
import com.obveren.base.router.UriRouter;
import com.obveren.base.router.UrlRouter;
import com.obveren.base.widget.BaseWebView;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Config line installs RecordingWebView as the WebView shadow, so loads gets every URL the
 * screen loads, javascript: calls included.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewActivityTest.RecordingWebView.class)
public class WebViewActivityTest {
    /** Every url the web view was told to load, in order. */
    static final List<String> loads = new ArrayList<>();

    /**
     * Records first, then delegates so the base shadow still tracks the last loaded URL used by
     * getLastLoadedUrl.
     */
    @Implements(android.webkit.WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        @Implementation
        @Override
        protected void loadUrl(String url) {
            loads.add(url);
            super.loadUrl(url);
        }
    }

    private static HttpServer server;
    private static String site;
    /**
     * What the test handlers received: URI strings from the router and the share action's request
     * object; cleared in setUp.
     */
    static final List<Object> asked = new ArrayList<>();

    /** The app's handler of tlkj://t_web (test): takes what the web view hands to the router. */
    @Scheme(scheme = "tlkj")
    @Host(host = "t_web")
    public static class AppPageHandler implements UriHandler {
        @Override
        public boolean handle(Uri uri, Context context) {
            asked.add(uri.toString());
            return true;
        }
    }

    /** The share board's executor (share_service), as the app registers it. */
    /** A web handler that a module gives (AppModule.getWebViewHandlers). */
    public static class PageScriptHandler implements UrlOverrideCallback {
        @Override
        public boolean shouldOverrideUrl(com.tencent.smtt.sdk.WebView view, Uri url) {
            // Returns false for any other host so the URL still reaches other handlers and the
            // screen's own handling.
            if (!"t_script".equals(url.getHost())) {
                return false;
            }
            asked.add(url.toString());
            return true;
        }
    }

    /**
     * Registered under the share_service action name; it keeps the request so a test can complete
     * its callback by hand.
     */
    @Action(name = "share_service")
    public static class ShareExecutor implements ActionExecutor {
        @Override
        public void execute(ActionRequest request) {
            asked.add(request);
        }
    }

    private ActivityController<WebViewActivity> controller;
    private WebViewActivity activity;
    private android.webkit.WebView inner;
    private ShadowWebView web;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port; the real port is read back into site after
        // start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The /url-title page gets a title that is itself a URL, for checking that such titles
            // are not shown; every other path gets "Title of <path>".
            String title = path.equals("/url-title") ? "http://127.0.0.1/url-title" : "Title of " + path;
            byte[] body = ("<html><head><title>" + title + "</title></head><body>" + path + "</body></html>").getBytes(StandardCharsets.UTF_8);
            // The content length is the byte count of the UTF-8 body, not the string length.
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        site = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void setUp() {
        TestConfig.reset();
        asked.clear();
        loads.clear();
        // The test handler and executor go to index 0 of each registry so they are found before
        // the app's own, and the lookup caches are emptied so earlier lookups do not hide them.
        putFirst(UriRouter.class, "handlers", "handlerCache", AppPageHandler.class);
        putFirst(ActionDispatcher.class, "registeredActions", "actionsByName", ShareExecutor.class);
    }

    /** Registers the test's handlers ahead of those the app registered. */
    @SuppressWarnings("unchecked")
    private static void putFirst(Class<?> registry, String list, String cache, Class<?>... classes) {
        ((List<Object>) ReflectionHelpers.getStaticField(registry, list)).addAll(0, java.util.Arrays.asList(classes));
        ((Map<?, ?>) ReflectionHelpers.getStaticField(registry, cache)).clear();
    }

    private void open(String title, String url) {
        // Builds the screen from the same intent callers use, with title and URL, and runs it
        // through setup to the resumed state.
        controller = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.createIntentWithTitle(RuntimeEnvironment.getApplication(), title, url)).setup();
        activity = controller.get();
        // The screen's BaseWebView wraps a platform WebView; the inner view is the one the shadow
        // tracks.
        inner = (android.webkit.WebView) ((BaseWebView) activity.findViewById(R.id.webView)).getView();
        web = shadowOf(inner);
    }

    /** What the browser does with the page that was loaded: fetches it and reports start, title and finish. */
    private void load() throws Exception {
        // Fetches the real page from the local server so the reported title is what the server
        // sent.
        String url = web.getLastLoadedUrl();
        InputStream in = new URL(url).openStream();
        // The \A delimiter makes the scanner return the whole stream as one token.
        String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        web.getWebViewClient().onPageStarted(inner, url, null);
        // Cuts the text between the title tags; the +7 skips the seven characters of <title>.
        web.getWebChromeClient().onReceivedTitle(inner, html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>")));
        web.getWebViewClient().onPageFinished(inner, url);
    }

    /** A page navigates to the url (a link, or a script's location change). */
    private boolean go(String url) {
        // True means the screen took the URL itself rather than letting the web view load it.
        return web.getWebViewClient().shouldOverrideUrlLoading(inner, url);
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    private static void click(View view) {
        view.performClick();
        // Drains the main looper so work posted by the click runs before the next check.
        ShadowLooper.idleMainLooper();
    }

    /** Opens a page of the local server: it is not a trusted domain, so the user agrees first. */
    private void openLocal(String title, String path) {
        open(title, site + path);
        // The negative button is the one that agrees and loads the page.
        click(alert().getButton(AlertDialog.BUTTON_NEGATIVE));
    }

    private static AlertDialog alert() {
        // The queue is drained first so a dialog shown by posted work is the latest one.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void opensAPageOfTheLocalServerAfterAskingAndFollowsTheTitleRules() throws Exception {
        open("用户协议", site + "/page");
        // Nothing is loaded before the user answers.
        assertEquals(null, web.getLastLoadedUrl());
        click(alert().getButton(AlertDialog.BUTTON_NEGATIVE)); // 继续访问
        assertEquals(site + "/page", web.getLastLoadedUrl());
        load();
        assertEquals("用户协议", title()); // the caller's title on the first page

        // A link to another page of the same local site is taken by the screen and loaded.
        assertTrue(go(site + "/next"));
        assertEquals(site + "/next", web.getLastLoadedUrl());
        load();
        assertEquals("Title of /next", title());
        // The title set through jsbridge replaces the page's own, and it stays when the same URL
        // reports its title again on the next load.
        assertTrue(go("jsbridge://set_title?title=" + Uri.encode("我的页面")));
        load();
        assertEquals("我的页面", title()); // kept for this url
        // The server gives this page a URL as its title.
        go(site + "/url-title");
        load();
        assertEquals("", title()); // a url is no title
    }

    @Test
    public void anAgreementLinkOpensTheWebViewWithItsTitleAndUrl() throws Exception {
        Activity register = Robolectric.buildActivity(Activity.class).setup().get();
        // openLink is expected to start the web view screen carrying the given title and URL.
        UrlRouter.openLink(register, "用户协议", site + "/agreement?v=2");
        Intent intent = shadowOf(register).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());

        controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        activity = controller.get();
        inner = (android.webkit.WebView) ((BaseWebView) activity.findViewById(R.id.webView)).getView();
        web = shadowOf(inner);
        // The local server is still untrusted, so the question must be answered first.
        click(alert().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(site + "/agreement?v=2", web.getLastLoadedUrl());
        load();
        assertEquals("用户协议", title());
    }

    @Test
    public void anExternalDomainAsksFirstAndStoppingGoesBack() {
        open(null, "https://shop.example/pay");
        assertEquals("https://shop.example/pay", web.getLastLoadedUrl()); // trusted: no question
        // Kept to prove that the question below is a new dialog.
        Dialog before = ShadowDialog.getLatestDialog();

        assertTrue(go("https://other.example/x"));
        AlertDialog ask = alert();
        assertNotSame(before, ask);
        // The question text starts with the target URL followed by a line break.
        assertTrue(((TextView) ask.findViewById(android.R.id.message)).getText().toString().startsWith("https://other.example/x\n"));
        click(ask.getButton(AlertDialog.BUTTON_POSITIVE)); // 停止访问
        assertEquals("https://shop.example/pay", web.getLastLoadedUrl()); // the other site is not loaded

        // Refusing the very first page of a fresh screen closes the screen.
        open(null, "https://other.example/first");
        click(alert().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing()); // nothing to go back to
    }

    @Test
    public void jsbridgeCommandsChangeThePage() throws Exception {
        openLocal("首页", "/home");
        load();
        go(site + "/a");
        load();
        // goHome loads the first URL again; history is cleared only after that page finishes
        // loading.
        go("jsbridge://goHome");
        assertEquals(site + "/home", web.getLastLoadedUrl());
        assertFalse(web.wasClearHistoryCalled());
        load();
        assertTrue(web.wasClearHistoryCalled()); // once the home page is shown
        assertEquals("首页", title());

        go("jsbridge://reload");
        assertEquals(1, web.getReloadInvocations());
        go("jsbridge://clear_cache");
        assertTrue(web.wasClearCacheCalled());
        // The shadow reports that it can go back, and goBack then calls the web view once.
        web.setCanGoBack(true);
        go("jsbridge://goBack");
        assertEquals(1, web.getGoBackInvocations());

        // A web URL opened at stack root loads in this same screen.
        go("jsbridge://open_link_at_stack_root?url=" + Uri.encode(site + "/root"));
        assertEquals(site + "/root", web.getLastLoadedUrl());
        // App URLs from either command go to the router, where AppPageHandler records them in
        // order.
        go("jsbridge://open_link_in_new_window?url=" + Uri.encode("tlkj://t_web?id=1"));
        assertEquals("tlkj://t_web?id=1", asked.get(0));
        go("jsbridge://open_link_at_stack_root?url=" + Uri.encode("tlkj://t_web?id=2"));
        assertEquals("tlkj://t_web?id=2", asked.get(1));
        // Opening an app URL at stack root also closes this screen.
        assertTrue(activity.isFinishing());

        // Adding null must not break the handler added after it.
        UrlInterceptors.add((Class<? extends UrlOverrideCallback>[]) null); // a module without web handlers
        UrlInterceptors.add(PageScriptHandler.class);
        openLocal(null, "/home");
        // The t_script host is taken by PageScriptHandler, which records the URL.
        assertTrue(go("jsbridge://t_script?a=1"));
        assertEquals("jsbridge://t_script?a=1", asked.get(2));
        // clearHistory likewise waits for the next finished load.
        go("jsbridge://clearHistory");
        load();
        assertTrue(web.wasClearHistoryCalled());
        // exitModule closes the screen.
        go("jsbridge://exitModule");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolbarButtonsAndOptionMenuFollowTheirPage() throws Exception {
        openLocal(null, "/one");
        load();
        // Configures one toolbar button with a title, a badge and a jsbridge URL that it sends
        // when tapped.
        go("jsbridge://configToolbarBtns?params=" + Uri.encode("[{\"title\":\"帮助\",\"badge\":\"2\",\"url\":\"jsbridge://set_title?title=Help\"}]"));
        LinearLayout toolbar = activity.findViewById(R.id.toolbar_btn_container);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        View button = toolbar.getChildAt(0);
        assertEquals("帮助", ((TextView) button.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("2", ((TextView) button.findViewById(R.id.tv_badge)).getText().toString());
        // Tapping runs the button's URL, which sets the title.
        button.performClick();
        assertEquals("Help", title());

        go(site + "/two");
        load();
        assertEquals(View.GONE, toolbar.getVisibility()); // not this page's
        // Reporting the first page's URL again brings its buttons back, so buttons belong to the
        // URL that configured them.
        web.getWebViewClient().onPageStarted(inner, site + "/one", null); // back to the first page
        web.getWebViewClient().onPageFinished(inner, site + "/one");
        assertEquals(View.VISIBLE, toolbar.getVisibility());

        go("jsbridge://configOptionMenu?params=" + Uri.encode("[{\"title\":\"刷新\",\"url\":\"jsbridge://reload\"}]"));
        // The option menu is shown as a popup, read from the application's shadow.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ViewGroup items = menu.getContentView().findViewById(R.id.container);
        assertEquals("刷新", ((TextView) items.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        items.getChildAt(0).performClick();
        // Tapping an item closes the menu and runs its URL.
        assertFalse(menu.isShowing());
        assertEquals(1, web.getReloadInvocations());
    }

    @Test
    public void backRunsThePagesBackActionThenGoesBackThenLeaves() throws Exception {
        openLocal(null, "/form");
        load();
        // Sets a script to run when back is pressed on this page.
        go("jsbridge://config_back_btn?action=" + Uri.encode("confirmLeave()"));
        activity.onBackPressed();
        // The first back runs the script as a javascript: URL and keeps the screen open.
        assertEquals("javascript:confirmLeave()", web.getLastLoadedUrl());
        assertFalse(activity.isFinishing());

        // The second back, with history available, goes back in the web view; the third, with
        // none, finishes the screen.
        web.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedPageShowsTheErrorCoverUntilReloaded() throws Exception {
        open(null, "https://shop.example/down");
        View cover = activity.findViewById(R.id.llFailCover);
        web.getWebViewClient().onPageStarted(inner, "https://shop.example/down", null);
        // A failed subresource, not the main frame, must not show the error cover.
        web.getWebViewClient().onReceivedError(inner, request("https://shop.example/logo.png", false), ERROR);
        assertEquals(View.GONE, cover.getVisibility()); // a picture that fails leaves the page
        // A main-frame failure followed by the finish shows the cover.
        web.getWebViewClient().onReceivedError(inner, request("https://shop.example/down", true), ERROR);
        web.getWebViewClient().onPageFinished(inner, "https://shop.example/down");
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertTrue(activity.findViewById(R.id.swipeRefreshLayout).isEnabled()); // pull to retry

        // The reload button reloads once and hides the cover.
        activity.findViewById(R.id.reload).performClick();
        assertEquals(1, web.getReloadInvocations());
        assertEquals(View.GONE, cover.getVisibility());
    }

    @Test
    public void appLinksFromAPageShareLogInAndLogOut() throws Exception {
        openLocal(null, "/shop");
        load();
        // A share link carrying the page link as JSON params.
        String share = "tlkj://share?params=" + Uri.encode("{\"link\":\"https://shop.example/shop\"}");
        assertTrue(go(share));
        ActionRequest request = (ActionRequest) asked.get(0);
        // The whole share link reaches the action under the uri key.
        assertEquals(share, request.getParams().get("uri"));
        // Completes the share by hand with the chosen channel.
        request.getCallback().onSuccess("wxFriend");
        // The result reaches the page after the screen resumes, as a javascript shareSuccess call
        // with the channel.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:shareSuccess('wxFriend')", web.getLastLoadedUrl());

        // to_login starts the login screen and keeps redirectUrl for later.
        go("tlkj://to_login?redirectUrl=" + Uri.encode("https://shop.example/mine"));
        // the router opens the login screen (AddressList)
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        UserConfig.setUserToken("token-1"); // the user logged in there
        controller.pause().resume();
        // On resume with a token the screen loads the redirect URL, and exactly one load follows
        // it.
        assertEquals(loads.size() - 2, loads.indexOf("https://shop.example/mine")); // then javascript:onResume()

        go("tlkj://logout?redirectUrl=" + Uri.encode("https://shop.example/bye"));
        // logout asks for confirmation first.
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The dialog's button is found by walking its view tree.
        Button ok = findButton((ViewGroup) confirm.getWindow().getDecorView());
        ok.performClick();
        assertFalse(UserConfig.isLoggedIn());
        assertFalse(confirm.isShowing());
        // Confirming logs out, closes the dialog and loads the redirect URL.
        assertEquals("https://shop.example/bye", web.getLastLoadedUrl());
    }

    /**
     * The error handed to onReceivedError in the failure test, with a fixed code and description.
     */
    private static final android.webkit.WebResourceError ERROR = new android.webkit.WebResourceError() {
        @Override
        public int getErrorCode() {
            return -2;
        }

        @Override
        public CharSequence getDescription() {
            return "net::ERR_NAME_NOT_RESOLVED";
        }
    };

    /**
     * A minimal request whose URL and main-frame flag decide whether a failure counts as the
     * page's own.
     */
    private static android.webkit.WebResourceRequest request(final String url, final boolean mainFrame) {
        return new android.webkit.WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        };
    }

    /**
     * Searches depth-first in child order and returns the first Button found, or null when the
     * tree holds none.
     */
    private static Button findButton(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button) {
                return (Button) child;
            } else if (child instanceof ViewGroup && findButton((ViewGroup) child) != null) {
                return findButton((ViewGroup) child);
            }
        }
        return null;
    }
}
