/*
 * Keeps one shared router, set up through init, scheme and addInterceptor. route trims the url,
 * passes it through the interceptors in the order they were added, parses it, and calls the static
 * start of the first listed class that matches. The target list is loaded once by reflection and
 * then cached. route returns false for a null url, a url without a scheme, no match, or a start
 * that fails.
 */
package com.torlenex.android.router;

import android.app.Application;
import android.net.Uri;
import android.util.Log;

import com.torlenex.android.router.params.NamesParam;
import com.torlenex.android.router.params.ValuesParam;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Routes a request to the classes that the build lists in build.AddressList: a class with
 * NamesParam takes the urls of the app scheme whose host is one of its names, a class with
 * ValuesParam takes the urls whose scheme is one of its values. The interceptors run first; the
 * matched class's static start(RouterRequest) gets the request.
 */
public class Router {
    private static final String TAG = "Router";
    // Generated into the app by the build, so it is looked up by name.
    private static final String ADDRESS_LIST = "com.torlenex.android.router.build.AddressList";
    private static final Router instance = new Router();

    private Application application;
    private String scheme;
    private final List<RouterInterceptor> interceptors = new ArrayList<>();
    /**
     * Null until the first route; after that it holds the cached list, which is empty when loading
     * failed.
     */
    private Class[] targets;

    public static Router getInstance() {
        return instance;
    }

    public Router init(Application application) {
        this.application = application;
        return this;
    }

    public Router scheme(String scheme) {
        this.scheme = scheme;
        return this;
    }

    public Router addInterceptor(RouterInterceptor interceptor) {
        // Duplicates are judged by equals, so an interceptor added twice still runs only once.
        if (interceptor != null && !interceptors.contains(interceptor)) {
            interceptors.add(interceptor);
        }
        return this;
    }

    Application getApplication() {
        return application;
    }

    boolean route(RouterRequest request) {
        if (request.getUrl() == null) {
            return false;
        }
        // Trimmed in place on the caller's request before any interceptor runs, so neither the
        // interceptors nor Uri.parse see surrounding whitespace.
        request.url(request.getUrl().trim());
        for (RouterInterceptor interceptor : interceptors) {
            RouterRequest result = interceptor.intercept(request);
            // An interceptor that returns null, or a request without a url, leaves the current
            // request in force; each interceptor receives whichever request is current at that
            // point.
            if (result != null && result.getUrl() != null) {
                request = result;
            }
        }
        Uri uri = Uri.parse(request.getUrl());
        String urlScheme = uri.getScheme();
        // A bare "main" parses with no scheme, so it cannot match either annotation and is
        // refused.
        if (urlScheme == null) {
            return false;
        }
        // Targets are tried in list order and the first match wins, even if its start then fails.
        for (Class target : getTargets()) {
            if (matches(target, urlScheme, uri.getHost())) {
                try {
                    Method start = target.getMethod("start", RouterRequest.class);
                    // The receiver is null, so start must be static. A missing start, or an
                    // exception thrown inside it, lands in the catch and route returns false.
                    start.invoke(null, request);
                    return true;
                } catch (Exception e) {
                    Log.e(TAG, "start failed: " + target.getName(), e);
                    return false;
                }
            }
        }
        return false;
    }

    private boolean matches(Class target, String urlScheme, String host) {
        NamesParam names = (NamesParam) target.getAnnotation(NamesParam.class);
        // The scheme is compared ignoring case, but the host must be an exact, case-sensitive
        // member of names; if scheme() was never called, equalsIgnoreCase(null) is false and no
        // NamesParam class can match.
        if (names != null && urlScheme.equalsIgnoreCase(scheme) && host != null
                && Arrays.asList(names.names()).contains(host)) {
            return true;
        }
        ValuesParam values = (ValuesParam) target.getAnnotation(ValuesParam.class);
        if (values != null) {
            for (String value : values.values()) {
                if (value.equalsIgnoreCase(urlScheme)) {
                    return true;
                }
            }
        }
        return false;
    }

    private Class[] getTargets() {
        if (targets == null) {
            try {
                Class<?> list = Class.forName(ADDRESS_LIST);
                // The cached array is a clone, not the array the generated class returned.
                targets = ((Class[]) list.getMethod("getAnnotatedClasses").invoke(null)).clone();
            } catch (Exception e) {
                Log.e(TAG, "no " + ADDRESS_LIST, e);
                // An empty list is cached, so later requests neither retry the lookup nor log the
                // failure again.
                targets = new Class[0];
            }
        }
        return targets;
    }
}
