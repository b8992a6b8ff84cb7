/*
 * Tests the shared OkHttp client against a local HTTP server: the headers added to requests, the
 * token cookie saved from passport responses and sent back, cookies kept per host, logging, the
 * no-network stop, and logout on HTTP 401. The server handler records the Cookie, ostype and
 * uniquecode headers of each request into seen, so assertions pick requests by their order. Static
 * state in the cookie jar and the client caches is reset around each test.
 */
package com.obveren.base.utils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.obveren.account.config.api.ApiConfig;
import com.obveren.base.TestConfig;
import com.obveren.base.common.config.AppConfig;
import com.obveren.base.common.config.UserConfig;
import com.obveren.base.utils.AppInfo;
import com.obveren.base.utils.config.ConfigKeys;
import com.obveren.base.utils.config.LocalConfig;
import com.obveren.core.TestHttp;
import com.obveren.core.http.ErrorConvertor;
import com.obveren.core.http.HttpClientHolder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import io.prinevel.cube.utils.http.HttpInitializer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class HttpClientProviderTest {
    private Application app;
    private HttpServer server;
    /**
     * One entry per request the server receives, in order; empty means no request reached the
     * server.
     */
    private final List<String> seen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = TestConfig.reset();
        // Clears the provider's static client field so each test builds a fresh client with that
        // test's settings.
        TestConfig.clear(HttpClientProvider.class, "client");
        TokenCookieJar.clearCookies();
        server = TestHttp.start(exchange -> {
            seen.add(exchange.getRequestHeaders().getFirst("Cookie") + " | " + exchange.getRequestHeaders().getFirst("ostype")
                    + " | " + exchange.getRequestHeaders().getFirst("uniquecode"));
            // Paths under /passport/ answer with a token cookie, as a login response would.
            if (exchange.getRequestURI().getPath().startsWith("/passport/")) {
                exchange.getResponseHeaders().add("Set-Cookie", "token=t-9; Path=/");
            }
            if (exchange.getRequestURI().getPath().startsWith("/set/")) {
                // For /set/<name> the server sets a cookie called <name>; substring(5) skips
                // "/set/", so /set/a sets a=1.
                exchange.getResponseHeaders().add("Set-Cookie", exchange.getRequestURI().getPath().substring(5) + "=1; Path=/");
            }
            TestHttp.answer(exchange, 200, "{}".getBytes("UTF-8"));
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
        TokenCookieJar.clearCookies();
        // The passport URL is static state; it is put back to the configured base URL so later
        // tests see the normal value.
        TokenCookieJar.setPassportUrl(ApiConfig.baseUrl);
    }

    private void get(OkHttpClient client, String path) throws Exception {
        // Each response is closed so its connection is released before the next call.
        client.newCall(new Request.Builder().url(TestHttp.url(server, path)).build()).execute().close();
    }

    @Test
    public void clientAddsHeadersSavesThePassportTokenSendsItAndLogs() throws Exception {
        // Logging is switched on and the passport URL pointed at the local server before the
        // client is requested.
        LocalConfig.putBoolean(ConfigKeys.LOG_HTTP, true);
        HttpClientProvider.enableLogging();
        TokenCookieJar.setPassportUrl(TestHttp.url(server, "/passport/"));
        OkHttpClient client = HttpClientProvider.getClient();

        get(client, "/passport/login");
        // The cookie from the passport response has become the stored user token.
        assertEquals("t-9", UserConfig.getUserToken());
        get(client, "/api/profile");

        // seen.get(1) is the /api/profile request: it carries the saved token and the app version
        // as cookies, ostype A and the device id.
        assertEquals("token=t-9; version=" + AppInfo.getVersionName() + " | A | " + AppConfig.getDeviceId(), seen.get(1));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HTTP")) {
            // Any log line under the HTTP tag that names the path counts.
            logged |= item.msg.contains("/api/profile");
        }
        assertTrue(logged);
    }

    @Test
    public void aResponseSettingOneCookieKeepsTheHostsOthers() throws Exception {
        OkHttpClient client = HttpClientProvider.getClient();
        get(client, "/set/a");
        get(client, "/set/b");
        get(client, "/api/profile");
        // Cookies from two separate responses must both be sent, a before b, so setting b did not
        // replace a; other cookies may follow them.
        assertTrue(seen.get(2), seen.get(2).startsWith("a=1; b=1; "));
    }

    @Test
    public void noNetworkStopsTheRequestWithItsMessage() throws Exception {
        // With no active network the call must fail before it is sent.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        try {
            get(HttpClientProvider.getClient(), "/api/profile");
            fail();
        } catch (ErrorConvertor.LogicException e) {
            assertEquals("网络连接异常,请连接可用网络", ErrorConvertor.convert(e).message);
        }
        // The server received nothing.
        assertTrue(seen.isEmpty());
    }

    @Test
    public void http401LogsTheUserOut() {
        // Clears the core holder's client so initialize installs a fresh one, then sets a token so
        // there is a login to lose.
        TestConfig.clear(HttpClientHolder.class, "client");
        HttpInitializer.initialize();
        UserConfig.setUserToken("t-9");

        // Converting a 401 error alone is enough to log the user out; no request is made.
        ErrorConvertor.convert(new HttpException(Response.error(401, ResponseBody.create(null, "{}"))));

        assertFalse(UserConfig.isLoggedIn());
    }
}
