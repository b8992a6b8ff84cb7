/*
 * An OkHttp interceptor that copies each outgoing request and sets the app version, device and
 * system headers on the copy before passing it on.
 */
package com.obveren.base.utils.http;

import android.os.Build;

import com.obveren.base.common.config.AppConfig;
import com.obveren.base.utils.AppInfo;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the app's and the device's headers to every request.
 */
public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any value of the same name that is already set rather than adding a
        // second one.
        Request.Builder builder = chain.request().newBuilder()
                .header("ostype", "A")
                .header("versions-info", AppInfo.getVersionName())
                .header("osversion", Build.VERSION.RELEASE)
                .header("mobilemod", Build.MODEL)
                .header("mobilefac", Build.MANUFACTURER)
                .header("uniquecode", AppConfig.getDeviceId());
        String pushId = AppConfig.getPushId();
        // OkHttp rejects a null header value, so the push id is sent only once it is known.
        if (pushId != null) {
            builder.header("umeng-push-id", pushId);
        }
        return chain.proceed(builder.build());
    }
}
