/*
 * Runs the shared OkHttp client from HttpClientHolder against a local server. The server's handler
 * records each request's Cookie and ostype headers in call order, and a /login reply sets a token
 * cookie. The test checks that the client stores the token in MockConfig.token, sends it back on
 * the next call, and adds an ostype header. It also checks that the log printed to System.out
 * names the call and its status but not the token or the body. tearDown restores System.out, stops
 * the server and clears the token so later tests start without one.
 */
package com.obveren.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obveren.core.TestHttp;
import com.obveren.core.http.mock.MockConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class HttpClientHolderTest {
    private HttpServer server;
    /**
     * The real System.out, kept so tearDown can restore it after the output has been captured.
     */
    private final PrintStream out = System.out;

    @After
    public void tearDown() {
        System.setOut(out);
        server.stop(0);
        MockConfig.token = null;
    }

    @Test
    public void clientSendsHeadersCatchesTheTokenCookieSendsItBackAndLogsNoSecrets() throws Exception {
        final List<String> cookies = new ArrayList<>();
        final List<String> ostype = new ArrayList<>();
        server = TestHttp.start(exchange -> {
            // String.valueOf turns a missing header into the text null, which is what the first
            // call, made before any token exists, is checked against.
            cookies.add(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
            ostype.add(exchange.getRequestHeaders().getFirst("ostype"));
            if (exchange.getRequestURI().getPath().equals("/login")) {
                exchange.getResponseHeaders().add("Set-Cookie", "token=t-123; Path=/");
            }
            TestHttp.answer(exchange, 200, "{\"ok\":true}".getBytes("UTF-8"));
        });
        // The client is pointed at the test server's root before any request is made.
        HttpClientHolder.init(TestHttp.url(server, "/"));
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush is on, so everything the client logs reaches the buffer without an explicit
        // flush.
        System.setOut(new PrintStream(log, true, "UTF-8"));

        try (Response r = HttpClientHolder.getClient().newCall(new Request.Builder().url(TestHttp.url(server, "/login")).build()).execute()) {
            assertEquals("{\"ok\":true}", r.body().string());
        }
        assertEquals("t-123", MockConfig.token);
        // This response is closed straight away; only the request headers the server recorded for
        // it are checked.
        HttpClientHolder.getClient().newCall(new Request.Builder().url(TestHttp.url(server, "/profile")).build()).execute().close();

        assertEquals("null", cookies.get(0));
        assertTrue(cookies.get(1), cookies.get(1).contains("token=t-123"));
        // ostype is checked on the second call, the same one that has to carry the cookie.
        assertEquals("A", ostype.get(1));
        String logged = log.toString("UTF-8");
        // The log names the call and its status, not the token or the body.
        assertTrue(logged, logged.contains("/profile") && logged.contains("200"));
        assertFalse(logged, logged.contains("t-123") || logged.contains("{\"ok\":true}"));
    }
}
