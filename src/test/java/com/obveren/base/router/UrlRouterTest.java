/*
 * Exercises the URL router under Robolectric: annotated handler classes are registered before each
 * test, a shared static list records which handler took which URI, and each test opens a URL and
 * checks the handler hit, the started activity or the toast. It covers redirect-map rewriting,
 * prefix matching, web addresses opening the web view screen, app URLs no handler takes, and
 * foreign schemes that open after a delayed warning.
 */
package com.obveren.base.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.obveren.base.TestConfig;
import com.obveren.base.webview.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UrlRouterTest {
    /**
     * Static because register takes classes rather than instances, so the handlers can only report
     * back through shared state; setUp clears it before each test.
     */
    static final List<String> handled = new ArrayList<>();

    /**
     * Selected by its scheme and host annotations; the first test's redirected URL lands here.
     */
    @Scheme(scheme = "tlkj")
    @Host(host = "t_target")
    public static class TargetHandler implements UriHandler {
        @Override
        public boolean handle(Uri uri, Context context) {
            handled.add("host:" + uri);
            return true;
        }
    }

    /**
     * Selected by URL prefix rather than host, so the pay URL still matches with its id query
     * after the prefix.
     */
    @UrlPrefix(prefixes = {"tlkj://t_module/pay"})
    public static class PrefixHandler implements UriHandler {
        @Override
        public boolean handle(Uri uri, Context context) {
            handled.add("prefix:" + uri);
            return true;
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = TestConfig.reset();
        RouterConfig.init(app);
        // Handlers are registered on the router initialised with the fresh Application, and the
        // record list is cleared last so earlier tests leave nothing in it.
        UriRouter.register(TargetHandler.class, PrefixHandler.class);
        handled.clear();
    }

    @After
    public void tearDown() {
        // The redirect map is static router state; setting it back to null keeps one test's map
        // from rewriting URLs in later tests.
        UrlRouter.setRedirectMap(null);
    }

    @Test
    public void handlersTakeTheirUrlsAfterTheRedirectMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("tlkj://t_old", "tlkj://t_target?from=map");
        UrlRouter.setRedirectMap(map);

        // The surrounding spaces are expected to be trimmed and the map key matched without the
        // x=1 query; the original URL then travels on, URL-encoded, in an originUrl parameter
        // appended to the target's own query.
        UrlRouter.open(app, " tlkj://t_old?x=1 ");
        UrlRouter.open(app, "tlkj://t_module/pay?id=7");

        assertEquals("host:tlkj://t_target?from=map&originUrl=tlkj%3A%2F%2Ft_old%3Fx%3D1", handled.get(0));
        assertEquals("prefix:tlkj://t_module/pay?id=7", handled.get(1));
        // Exactly two entries: each URL reaches one handler only.
        assertEquals(2, handled.size());
    }

    @Test
    public void webUrlOpensTheAddressListsWebViewActivity() {
        // A real, set-up activity is needed so its shadow can report the next intent it started.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        UrlRouter.open(caller, "https://example.org/page?a=1");

        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://example.org/page?a=1", started.getStringExtra("url"));

        // with no activity at hand (the React Native bridge's), in a new task
        UrlRouter.open(null, "https://example.org/b");
        // With a null context the start is seen on the Application, which can only start an
        // activity with FLAG_ACTIVITY_NEW_TASK because it is not an activity itself.
        started = shadowOf(app).getNextStartedActivity();
        assertEquals("https://example.org/b", started.getStringExtra("url"));
        // Masks the flags so other flags set on the intent do not affect the comparison.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void unhandledAppUrlShowsTheToast() {
        UrlRouter.open(app, "tlkj://t_unknown");
        // The toast is posted to the main looper, so the queue is drained before reading it.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("App版本太低，无法处理Url:tlkj://t_unknown", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void otherSchemeOpensTheAppThatTakesItAfterTheWarning() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://dl/chat"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.other";
        info.activityInfo.name = "com.other.Main";
        // Registers an activity for the view intent so the package manager can resolve the foreign
        // scheme.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, info);

        UrlRouter.open(app, "weixin://dl/chat");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("即将离开青禾跳转至第三方应用，请注意安全！", ShadowToast.getTextOfLatestToast());
        // Right after the warning no activity has started yet.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Advancing the main looper clock by one second releases the delayed launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("weixin://dl/chat", started.getDataString());
    }
}
