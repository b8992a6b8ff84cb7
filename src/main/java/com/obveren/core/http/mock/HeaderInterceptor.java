/*
 * Adds a fixed set of device and app headers to outgoing OkHttp requests. All values live in
 * static fields, and the user agent is assembled once when the class loads. `intercept` copies the
 * incoming request, passes the copy's builder to `addHeaders` and proceeds with the rebuilt
 * request. `addHeaders` is public, so code outside the interceptor chain can stamp the same
 * headers onto any `Request.Builder`. `setHeader` skips null values and replaces any header of the
 * same name.
 */
package com.obveren.core.http.mock;

import android.os.Build;

import com.obveren.core.utils.Logger;
import com.obveren.core.utils.exception.ExceptionReporter;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {
    /** 登录 token */
    private static String token;

    private static String userAgent;
    /** 屏幕高度 */
    private static int screenHeight = 1080;
    /** 屏幕宽度 */
    private static int screenWidth = 720;
    /** 唯一标识 */
    private static String imei = "test-unknow";
    /** 运营商 */
    private static String provider = "test-Unicom";
    /** android 版本号 */
    private static String osVersion = "test-7.0";
    /** 渠道号 */
    private static String channel = "test-channel";
    /** 版本号 */
    private static String versionName = "4.1.0.0";

    static {
        // Static initializers run in textual order, so the defaults above are already set here;
        // the string is fixed at class load.
        userAgent = "OS/android OSVersion/" + Build.VERSION.SDK_INT + " product/trc IMEI/" + imei + " phoneBrand/" + Build.MANUFACTURER +
            " phoneModel/" + Build.MODEL + " screenHeight/" + screenHeight + " screenWidth/" + screenWidth +
            " appVersionName/" + versionName + " appChannel/" + channel + " appVersionCode/12";
    }

    /**
     * Any exception is reported and the remaining headers are skipped, but headers set before the
     * failure stay on the builder.
     */
    public static void addHeaders(Request.Builder builder) {
        try {
            setHeader(builder, "Token", token);
            setHeader(builder, "User-Agent", userAgent);
            setHeader(builder, "ostype", "A");
            setHeader(builder, "versions-info", versionName);
            setHeader(builder, "channel", channel);
            // Numeric values such as 1080 become the text "1080" through `String.valueOf` in
            // `setHeader`.
            setHeader(builder, "screenheight", screenHeight);
            setHeader(builder, "screenwidth", screenWidth);
            setHeader(builder, "mobilemod", Build.MODEL);
            setHeader(builder, "uniquecode", imei);
            setHeader(builder, "osversion", osVersion);
            setHeader(builder, "provider", provider);
            setHeader(builder, "mobilefac", "Motorola");
            setHeader(builder, "umeng-push-id", "test-unknow");
            setHeader(builder, "deviceToken", "test_unknow");
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    /**
     * Removing before adding means repeated calls replace a header instead of duplicating it. A
     * null value leaves any existing header untouched, and a name or value the builder rejects is
     * logged and skipped.
     */
    private static void setHeader(Request.Builder builder, String name, Object value) {
        if (value == null) {
            return;
        }
        try {
            builder.removeHeader(name);
            builder.addHeader(name, String.valueOf(value));
        } catch (Exception e) {
            Logger.e(e);
        }

    }

    /**
     * Headers go onto a copy made by `newBuilder`, so the original request object is not modified.
     */
    @Override public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder builder = original.newBuilder();
        addHeaders(builder);
        Request request = builder.build();
        return chain.proceed(request);
    }
}
