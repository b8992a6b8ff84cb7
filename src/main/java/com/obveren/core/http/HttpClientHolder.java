/*
 * Holds the one OkHttpClient used by the HTTP layer, either supplied through setClient or built by
 * init with fixed timeouts, a cookie jar, header injection and basic logging.
 */
package com.obveren.core.http;

import com.obveren.core.http.mock.HeaderInterceptor;
import com.obveren.core.http.mock.MockConfig;
import com.obveren.core.http.mock.MockLogInterceptor;
import com.obveren.core.http.mock.TokenCookieJar;
import com.obveren.core.utils.exception.ExceptionReporter;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClientHolder {
    private static OkHttpClient client;

    public static OkHttpClient getClient() {
        return client;
    }

    /**
     * Throws if a client is already held, including one built by init; init assigns the field
     * directly and skips this check.
     */
    public static void setClient(OkHttpClient client) {
        if (HttpClientHolder.client != null) {
            throw new IllegalStateException("重复设置");
        }
        HttpClientHolder.client = client;
    }


    public static void init(String url) {
        try {
            // Stored before the client is built; if building fails, the URL stays set while client
            // keeps its previous value.
            MockConfig.baseUrl=url;
            // Timeouts are 25 seconds to connect and 15 seconds each for writes and reads;
            // interceptors run in the order added, so the logging interceptor added below sees
            // each request as HeaderInterceptor passes it on.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(25, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .cookieJar(new TokenCookieJar())
                    .addInterceptor(new HeaderInterceptor());
            // Logs the request line and the response status of every call; headers and bodies
            // carry tokens and passwords, so they stay out of the log.
            builder.addInterceptor(new MockLogInterceptor()
                    .setLevel(MockLogInterceptor.Level.BASIC));
            client = builder.build();
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

}
