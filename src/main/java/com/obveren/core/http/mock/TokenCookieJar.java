/*
 * Keeps cookies in memory per host and keeps a shared token in step with `MockConfig.token`.
 * `saveFromResponse` replaces a host's stored cookies and copies a token cookie into
 * `MockConfig.token` for URLs under `MockConfig.baseUrl`. `loadForRequest` returns the host's
 * cookies and swaps in a token cookie matching `MockConfig.token` when the stored one differs or
 * is absent. `createTokenCookie` builds that cookie and caches it by host and token. Both maps are
 * plain `HashMap`s with no synchronization.
 */
package com.obveren.core.http.mock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class TokenCookieJar implements CookieJar {
    public static final String TOKEN_COOKIE_NAME = "token";

    /**
     * Keyed by host alone; each save replaces the host's whole list, so cookies missing from the
     * latest response are dropped. Path and expiry are not considered.
     */
    Map<String, List<Cookie>> cookies = new HashMap<>();

    /**
     * Keyed by host followed by token, so one cookie instance is reused per pair; an entry is
     * added for every distinct token seen.
     */
    private HashMap<String, Cookie> cookieCache = new HashMap<>();


    public TokenCookieJar() {
    }



    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        this.cookies.put(url.host(), cookies);
        // Only responses whose URL begins with MockConfig.baseUrl may update the global token; the
        // name match ignores case.
        if (url.toString().startsWith(MockConfig.baseUrl)) {
            for (Cookie cookie : cookies) {
                if (TOKEN_COOKIE_NAME.equalsIgnoreCase(cookie.name())) {
                    MockConfig.token = cookie.value();
                    break;
                }
            }
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = this.cookies.get(url.host());
        final List<Cookie> result = new ArrayList<>(1);
        if (cookies != null) {
            result.addAll(cookies);
        }
        // Here the name match is case-sensitive, unlike in `saveFromResponse`. For example, with a
        // stored "token=a" and `MockConfig.token` "b", the stored cookie is removed and "token=b"
        // is appended. When no token cookie exists, `remove(null)` finds nothing and only the add
        // takes effect.
        if (MockConfig.token != null) {
            Cookie tokenCookie = null;
            for (Cookie cookie : result) {
                if (TOKEN_COOKIE_NAME.equals(cookie.name())) {
                    tokenCookie = cookie;
                    break;
                }
            }
            if (tokenCookie == null || !tokenCookie.value().equals(MockConfig.token)) {
                result.remove(tokenCookie);
                result.add(createTokenCookie(url));
            }
        }

        return result;
    }

    private Cookie createTokenCookie(HttpUrl url) {
        String cacheKey = url.host() + MockConfig.token;
        Cookie cookie = cookieCache.get(cacheKey);
        if (cookie == null) {
            Cookie.Builder builder = new Cookie.Builder();
            builder.name(TOKEN_COOKIE_NAME);
            builder.value(MockConfig.token);
            // The domain is the request host, so the cookie is host-specific.
            builder.domain(url.host());
            cookie = builder.build();
            cookieCache.put(cacheKey, cookie);
        }
        return cookie;
    }
}
