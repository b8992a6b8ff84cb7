package com.obveren.taiheapp;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.facebook.react.bridge.Callback;
import com.obveren.base.action.ActionCallback;
import com.obveren.base.action.service.ShareService;
import com.obveren.base.router.UrlRouter;
import com.obveren.base.webview.WebViewActivity;
import com.obveren.base.widget.BaseWebView;
import com.obveren.core.utils.EncodeUtils;
import com.obveren.core.widget.SimpleGridLayout;
import com.obveren.share.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.prinevel.cube.component.rn.RnHostActivity;
import io.prinevel.cube.component.rn.handler.Rn2NativeShareHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareBoardTest {
    private Application app;
    private Activity caller;
    /**
     * Records what the callbacks report, with successes stored as is and failures prefixed with
     * "failure:".
     */
    private final List<String> heard = new ArrayList<>();
    private final ActionCallback callback = new ActionCallback() {
        @Override
        public void onSuccess(String result) {
            heard.add(result);
        }

        @Override
        public void onFailure(String result) {
            heard.add("failure:" + result);
        }
    };

    @Before
    public void setUp() {
        // the application has registered TaiheAppModule's share action and routes
        app = RuntimeEnvironment.getApplication();
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Registers a minimal package with the shadow package manager so that installed-app checks
     * find it.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Opens the board that the caller started last and lets its reveal run. */
    private CustomShareActivity board() {
        // Takes the next intent the caller started, so tests whose board is opened by another
        // activity first reassign caller.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(CustomShareActivity.class.getName(), intent.getComponent().getClassName());
        CustomShareActivity board = Robolectric.buildActivity(CustomShareActivity.class, intent).setup().get();
        idle();
        return board;
    }

    private static void idle() {
        // Idling for one second runs every main-looper task due within that time, including
        // delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void tap(Activity board, int id) {
        board.findViewById(id).performClick();
        // Idling after the click lets its posted effects finish before the test asserts.
        idle();
    }

    /** The web view's share button opens the board; the page hears the platform when it is shown again. */
    @Test
    public void pickingWeChatFromTheWebViewHandsTheLinkToTheShareServiceAndThePageHearsIt() {
        // WeChat's package is installed before the tap so the board shares instead of warning.
        install("com.tencent.mm");
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.createIntentWithShareIcon(app, "Shop", "https://shop.example/item", "A title",
                        "Some text", "https://shop.example/a", "https://shop.example/icon.png")).setup();
        // caller becomes the page so board() reads the intent the page started.
        caller = page.get();
        tap(caller, R.id.showShareBoard);
        CustomShareActivity board = board();
        tap(board, R.id.wexin);

        ShareAction shared = ShareAction.getLastShared();
        assertEquals(SHARE_MEDIA.WEIXIN, shared.getPlatform());
        assertEquals("https://shop.example/a", shared.getWeb().getUrl());
        assertEquals("A title", shared.getWeb().getTitle());
        assertEquals("Some text", shared.getWeb().getDescription());
        assertEquals("https://shop.example/icon.png", shared.getWeb().getThumb().getSource());
        // A successful pick sets RESULT_OK on the board and finishes it.
        assertEquals(Activity.RESULT_OK, shadowOf(board).getResultCode());
        assertTrue(board.isFinishing());
        page.pause().resume();
        idle();
        // Here 'wxFriend' is the name the page hears for the R.id.wexin tile.
        assertEquals("javascript:shareSuccess('wxFriend')", lastLoaded(page.get()));
    }

    private static String lastLoaded(Activity page) {
        // BaseWebView wraps the real WebView returned by getView; its shadow records the last
        // loadUrl, including javascript: URLs.
        return shadowOf((WebView) ((BaseWebView) page.findViewById(R.id.webView)).getView()).getLastLoadedUrl();
    }

    @Test
    public void aPlatformThatIsNotInstalledIsToldAndNothingIsShared() {
        // No package is installed in this test, so every client is missing.
        ShareService.shareWithIcon(caller, "https://example.org/a", "t", "x", null, callback);
        CustomShareActivity board = board();
        // The reference kept here lets assertSame below prove that no new share was made.
        ShareAction before = ShareAction.getLastShared();
        tap(board, R.id.weixinpengyouquan);
        // Each missing client gets its own toast, first WeChat and then Weibo.
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        // Weibo is told to the caller only once it is known to be installed
        tap(board, R.id.sina);
        assertEquals("请先安装微博客户端", ShadowToast.getTextOfLatestToast());

        assertSame(before, ShareAction.getLastShared());
        // Nothing is shared, no callback fires and the board stays open for another pick.
        assertTrue(heard.isEmpty());
        assertFalse(board.isFinishing());
    }

    @Test
    public void copyLinkPutsTheLinkOnTheClipboard() {
        ShareService.shareWithIcon(caller, "https://example.org/copy", "t", "x", null, callback);
        CustomShareActivity board = board();
        tap(board, R.id.clipboard);

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.org/copy", clipboard.getText().toString());
        assertEquals("复制完成", ShadowToast.getTextOfLatestToast());
        // The clipboard pick reports "clipboard" as its success result, then finishes the board.
        assertEquals(Arrays.asList("clipboard"), heard);
        assertTrue(board.isFinishing());
    }

    @Test
    public void aPageOpensTheBoardWithItsParamsAndOnlyThePlatformsAskedFor() {
        // The JSON carries the link, title, content, board title and the platforms to show, in
        // order.
        String params = "{\"link\":\"https://example.org/p\",\"title\":\"T\",\"content\":\"C\","
                + "\"shareBoardTitle\":\"Share it\",\"platforms\":[\"wxTimeline\",\"clipboard\"]}";
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.createIntent(app, "https://shop.example/item")).setup();
        caller = page.get();
        WebView inner = (WebView) ((BaseWebView) caller.findViewById(R.id.webView)).getView();
        assertTrue(shadowOf(inner).getWebViewClient().shouldOverrideUrlLoading(inner,
                "tlkj://share?params=" + EncodeUtils.urlEncode(params)));
        CustomShareActivity board = board();

        SimpleGridLayout grid = (SimpleGridLayout) board.findViewById(R.id.grid_container);
        // Only the two requested platforms appear, in the given order, each tile tagged with its
        // platform name.
        assertEquals(2, grid.getChildCount());
        assertEquals("wxTimeline", grid.getChildAt(0).getTag());
        assertEquals("clipboard", grid.getChildAt(1).getTag());
        assertEquals("Share it", ((android.widget.TextView) board.findViewById(R.id.tv_title)).getText().toString());

        // The package is installed after the board is open, which still counts because the check
        // runs at tap time.
        install("com.tencent.mm");
        tap(board, R.id.weixinpengyouquan);
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, ShareAction.getLastShared().getPlatform());
        // The "content" parameter becomes the shared web description.
        assertEquals("C", ShareAction.getLastShared().getWeb().getDescription());
        page.pause().resume();
        idle();
        assertEquals("javascript:shareSuccess('wxTimeline')", lastLoaded(caller));
    }

    @Test
    public void theReactNativeShareModuleOpensTheBoardAndHearsThePlatform() {
        install("com.tencent.mm");
        UrlRouter.open(app, "tlkjrn://goods?id=1");
        RnHostActivity host = Robolectric.buildActivity(RnHostActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // caller becomes the host so board() reads the intent the host started.
        caller = host;
        // JS calls TRCNativeShareUtil.shareUri(uri, success, failure)
        ((Rn2NativeShareHandler) host.getNativeModule("TRCNativeShareUtil")).shareUri("tlkj://share?params="
                + EncodeUtils.urlEncode("{\"link\":\"https://example.org/rn\",\"platforms\":[\"wxFriend\"]}"),
                new Callback() {
                    @Override
                    public void invoke(Object... args) {
                        heard.add((String) args[0]);
                    }
                }, null);
        CustomShareActivity board = board();
        assertEquals(1, ((SimpleGridLayout) board.findViewById(R.id.grid_container)).getChildCount());
        tap(board, R.id.wexin);
        assertEquals("https://example.org/rn", ShareAction.getLastShared().getWeb().getUrl());
        // The success callback receives a JSON string naming the picked platform.
        assertEquals(Arrays.asList("{\"platform\":\"wxFriend\"}"), heard);
    }

    @Test
    public void toShareSharesItsUrlTitleAndContent() {
        install("com.tencent.mm");
        // Each query value is encoded separately, so the '?a=1' inside shareUrl stays part of that
        // value.
        UrlRouter.open(caller, "tlkj://to_share?shareUrl=" + EncodeUtils.urlEncode("https://example.org/t?a=1")
                + "&shareTitle=" + EncodeUtils.urlEncode("Title one") + "&shareContent=" + EncodeUtils.urlEncode("Body text"));
        CustomShareActivity board = board();
        tap(board, R.id.wexin);

        ShareAction shared = ShareAction.getLastShared();
        assertEquals("https://example.org/t?a=1", shared.getWeb().getUrl());
        assertEquals("Title one", shared.getWeb().getTitle());
        assertEquals("Body text", shared.getWeb().getDescription());
    }

    @Test
    public void cancelOrATapOutsideClosesTheBoardAndTheCallerHearsIt() {
        ShareService.shareWithIcon(caller, "https://example.org/a", "t", "x", null, callback);
        CustomShareActivity board = board();
        // The cancel button closes the board.
        tap(board, R.id.btn_cancel);
        assertTrue(board.isFinishing());

        ShareService.shareWithIcon(caller, "https://example.org/a", "t", "x", null, callback);
        board = board();
        // A tap on the background view closes the board too; each close reports "User Cancel" as a
        // failure.
        tap(board, R.id.bgView);
        assertTrue(board.isFinishing());
        assertEquals(Arrays.asList("failure:User Cancel", "failure:User Cancel"), heard);

        // a later board opened with no callback tells the earlier caller nothing
        install("com.tencent.mm");
        // This board is opened by link with no callback, so heard must stay at two entries.
        UrlRouter.open(caller, "tlkj://share?params=" + EncodeUtils.urlEncode("{\"link\":\"https://example.org/b\"}"));
        tap(board(), R.id.wexin);
        assertEquals("https://example.org/b", ShareAction.getLastShared().getWeb().getUrl());
        assertEquals(2, heard.size());
    }

    @Test
    public void aFileIsSharedWithItsPlatformList() {
        // Only QQ's package is installed, which is enough for the QQ pick below.
        install("com.tencent.mobileqq");
        File file = new File(app.getCacheDir(), "poster.png");
        ShareService.shareFile(caller, file, new ArrayList<>(Arrays.asList("qq", "qzone", "wxFriend", "clipboard")));
        CustomShareActivity board = board();
        SimpleGridLayout grid = (SimpleGridLayout) board.findViewById(R.id.grid_container);
        assertEquals(4, grid.getChildCount());
        assertEquals("qq", grid.getChildAt(0).getTag());

        tap(board, R.id.qq);
        ShareAction shared = ShareAction.getLastShared();
        assertEquals(SHARE_MEDIA.QQ, shared.getPlatform());
        // A file share sends the file as an image and sets no web object.
        assertEquals(file, shared.getImage().getSource());
        assertNull(shared.getWeb());
    }

    @Test
    public void anUnknownOrRepeatedPlatformNameIsLeftOffTheBoard() {
        // "miniProgram" is unknown and the second "qq" is a repeat, so four names give two tiles:
        // qq and then clipboard.
        ShareService.shareFile(caller, new File(app.getCacheDir(), "p.png"),
                new ArrayList<>(Arrays.asList("qq", "miniProgram", "qq", "clipboard")));
        SimpleGridLayout grid = (SimpleGridLayout) board().findViewById(R.id.grid_container);
        assertEquals(2, grid.getChildCount());
        assertEquals("clipboard", grid.getChildAt(1).getTag());
    }
}
