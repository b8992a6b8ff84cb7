/*
 * Lazily builds one shared OkHttpClient behind a class-level lock, with TokenCookieJar for
 * cookies. Requests pass first through an offline check, then RequestInterceptor, then, if
 * enabled, a body-level HttpLoggingInterceptor. enableLogging only takes effect when called before
 * the first getClient, because the flag is read only while building.
 */
package com.obveren.base.utils.http;

import com.obveren.core.base.AppContext;
import com.obveren.core.http.ErrorConvertor;
import com.obveren.core.utils.NetworkUtils;
import com.obveren.core.utils.exception.ExceptionReporter;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * 使用OkHttp协议，提供默认的、通用HttpClient
 *
 */
public class HttpClientProvider {

    /**
     * Null until a build succeeds; if building throws, it stays null, getClient returns null and
     * the next call tries again.
     */
    private static OkHttpClient client;
    private static boolean loggingEnabled;

    public static void enableLogging() {
        loggingEnabled = true;
    }

    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (HttpClientProvider.class) {
                if (client == null) {
                    try {
                        // Connect timeout 25 s, read and write 15 s, no retry on connection
                        // failure; the pool keeps zero idle connections, so each call opens a new
                        // connection.
                        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                                .connectTimeout(25, TimeUnit.SECONDS)
                                .writeTimeout(15, TimeUnit.SECONDS)
                                .readTimeout(15, TimeUnit.SECONDS)
                                .cookieJar(new TokenCookieJar())
                                .retryOnConnectionFailure(false)
                                .connectionPool(new ConnectionPool(0, 1, TimeUnit.SECONDS))//短链接
                                .addInterceptor(new Interceptor() {
                                    @Override
                                    public Response intercept(Chain chain) throws IOException {
                                        // Fails fast before any network I/O when the device
                                        // reports no network, raising a LogicException carrying a
                                        // user-facing message.
                                        if (!NetworkUtils.isNetworkAvailable(AppContext.getApplication())) {
                                            throw new ErrorConvertor.LogicException("网络连接异常,请连接可用网络");
                                        }
                                        return chain.proceed(chain.request());
                                    }
                                })
                                .addInterceptor(new RequestInterceptor());
                        // Added last, so it logs the request as already changed by the earlier
                        // interceptors, which run in the order added.
                        if (loggingEnabled) {
                            HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);
                            builder.addInterceptor(logging);
                        }
                        client = builder.build();
                    } catch (Exception e) {
                        // Build errors are reported and swallowed rather than thrown to the
                        // caller.
                        ExceptionReporter.report(e);
                    }
                }
            }
        }
        return client;
    }
}
