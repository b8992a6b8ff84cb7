/*
 * Finds a UriHandler for a URI once the Router library declines it. route scans the registered
 * handler classes in registration order. It instantiates each class whose @UrlPrefix prefix starts
 * the full URI string, or whose @Scheme and @Host match. It stops at the first handler whose
 * handle returns true. That class is cached under the full URI string, so an identical URI later
 * skips the scan and goes straight to a new instance. hasPrefixHandler reports whether any
 * prefix-annotated class claims a URL, without running it.
 */
package com.obveren.base.router;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.obveren.core.base.AppContext;
import com.torlenex.android.router.RouterRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class UriRouter {
    // Handlers
    private final static ArrayList<Class<? extends UriHandler>> handlers = new ArrayList<>();
    private final static HashMap<String, Class<? extends UriHandler>> handlerCache = new HashMap<>();

    // Handlers carrying a UrlPrefix annotation
    private final static ArrayList<Class<? extends UriHandler>> prefixHandlers = new ArrayList<>();

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean route(Uri uri, @Nullable Context context) {
        // This call sits outside the try, so an exception from the library's routing reaches the
        // caller instead of becoming false.
        boolean handled = RouterRequest.from(context).uri(uri).route();
        try {
            if (handled) {
                return true;
            }

            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (context == null) {
                // A null context falls back to the application context before any handler sees it.
                context = AppContext.getApplication();
            }
            // The full URI string, query included, is the cache key, so URIs that differ only in
            // one parameter are cached separately.
            String cacheKey = uri.toString();

            Class<? extends UriHandler> clazz = handlerCache.get(cacheKey);
            if (clazz == null) {
                // 优先判断前缀
                for (Class cls : handlers) {
                    // Prefix is tried before scheme and host for each class, so a class matching
                    // both can be instantiated and asked twice when the first handle returns
                    // false.
                    if (matchesPrefix(cacheKey, cls)) {
                        UriHandler uriHandler = (UriHandler) cls.newInstance();
                        if (uriHandler.handle(uri, context)) {
                            handlerCache.put(cacheKey, cls);
                            return true;
                        }
                    }


                    if (matchesSchemeHost(scheme, host, cls)) {
                        UriHandler uriHandler = (UriHandler) cls.newInstance();
                        if (uriHandler.handle(uri, context)) {
                            handlerCache.put(cacheKey, cls);
                            return true;
                        }
                    }
                }
                return false;
            } else {
                UriHandler uriHandler = (UriHandler) clazz.newInstance();
                // A cached hit returns this handler's answer directly; false here does not fall
                // back to the scan.
                return uriHandler.handle(uri, context);
            }

        } catch (Exception e) {
            // Any failure, such as a class without an accessible no-arg constructor, yields false
            // without being reported.
            return false;
        }
    }

    private static boolean matchesPrefix(String cacheKey, Class cls) {
        if (cls.isAnnotationPresent(UrlPrefix.class)) {
            UrlPrefix urlPrefix = (UrlPrefix) cls.getAnnotation(UrlPrefix.class);
            String[] prefixes = urlPrefix.prefixes();

            for (String prefix : prefixes) {

                if (cacheKey.startsWith(prefix)) {
                    return true;
                }
            }
        }

        return false;
    }

    private static boolean matchesSchemeHost(String scheme, String host, Class cls) {
        if (cls.isAnnotationPresent(Scheme.class)) {
            Scheme s = (Scheme) cls.getAnnotation(Scheme.class);
            if (scheme.equals(s.scheme())) {
                // Without @Host, every host under the matching scheme is accepted.
                if (cls.isAnnotationPresent(Host.class)) {
                    Host h = (Host) cls.getAnnotation(Host.class);
                    if (host.equals(h.host())) {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    public static void register(Class<? extends UriHandler>... args) {
        if (args != null) {
            for (Class<? extends UriHandler> clazz : args) {
                handlers.add(clazz);

                if (clazz.isAnnotationPresent(UrlPrefix.class)) {
                    // Kept as a separate list so hasPrefixHandler walks only annotated classes.
                    prefixHandlers.add(clazz);
                }
            }
        }
    }

    public static boolean hasPrefixHandler(String url) {
        for (Class cls : prefixHandlers) {
            UrlPrefix urlPrefix = (UrlPrefix) cls.getAnnotation(UrlPrefix.class);
            String[] prefixes = urlPrefix.prefixes();

            for (String prefix : prefixes) {

                if (url.startsWith(prefix)) {
                    return true;
                }
            }
        }

        return false;
    }
}
