/*
 * CookieJar that keeps cookies in memory per host, in a static map shared by all instances, and
 * adds the user's token cookie and a fixed version cookie to every request. A response from a URL
 * starting with passportUrl that sets a "token" cookie updates the token in UserConfig. On load, a
 * stored token cookie whose value differs from the current UserConfig token is swapped for one
 * built from that token and cached per host and token.
 */
package com.obveren.base.utils.http;

import com.obveren.base.common.config.AppConfig;
import com.obveren.base.common.config.UserConfig;
import com.obveren.base.utils.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * 管理 token 与版本 cookie 的 CookieJar
 *
 */
public class TokenCookieJar implements CookieJar {

    public static final String TOKEN_NAME = "token";
    /**
     * Built once when the class loads; its value is AppConfig's runtime value when not null,
     * otherwise the app version name.
     */
    public static final Cookie VERSION_COOKIE = new Cookie.Builder().domain("company.example").name("version").value(AppConfig.getRuntimeValue() != null ? AppConfig.getRuntimeValue() : AppInfo.getVersionName()).build();
    /**
     * Compared as a plain string prefix of the full response URL.
     */
    private static String passportUrl = "https://passport.company.example";

    public static void setPassportUrl(String passportUrlStr) {
        passportUrl = passportUrlStr;
    }

    /**
     * Static and package-visible, so every jar instance shares it; clearCookies empties it.
     * tokenCookies, by contrast, belongs to each instance.
     */
    static Map<String, List<Cookie>> cookiesByHost = new ConcurrentHashMap<>();
    private Map<String, Cookie> tokenCookies = new ConcurrentHashMap<>();

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // The lock keeps two concurrent responses for one host from overwriting each other's
        // merge.
        synchronized (cookiesByHost) {
            // a response sets only its own cookies; the host's others stay
            List<Cookie> merged = new ArrayList<>();
            // Old cookies whose names a new cookie reuses are dropped: stored [a=1, b=2] plus
            // response [b=3] gives [a=1, b=3].
            List<Cookie> old = cookiesByHost.get(url.host());
            if (old != null) {
                for (Cookie cookie : old) {
                    boolean replaced = false;
                    for (Cookie newCookie : cookies) {
                        replaced |= newCookie.name().equals(cookie.name());
                    }
                    if (!replaced) {
                        merged.add(cookie);
                    }
                }
            }
            merged.addAll(cookies);
            cookiesByHost.put(url.host(), merged);
        }
        // Takes the first cookie named "token", matched case-insensitively, and stops there.
        if (url.toString().startsWith(passportUrl)) {
            for (Cookie cookie : cookies) {
                if (TOKEN_NAME.equalsIgnoreCase(cookie.name())) {
                    UserConfig.setUserToken(cookie.value());
                    break;
                }
            }
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = cookiesByHost.get(url.host());
        // Works on a copy so adding the token and version cookies never changes the stored list.
        List<Cookie> out = new ArrayList<>(1);
        if (cookies != null) {
            out.addAll(cookies);
        }
        if (UserConfig.getUserToken() != null) {
            Cookie userCookie = null;
            for (Cookie cookie : out) {
                if (TOKEN_NAME.equals(cookie.name())) {
                    userCookie = cookie;
                    break;
                }
            }
            // Replaces the stored token cookie when it is missing or its value differs from
            // UserConfig; with none found, remove(null) changes nothing and the new cookie is just
            // added.
            if (userCookie == null || !userCookie.value().equals(UserConfig.getUserToken())) {
                out.remove(userCookie);
                out.add(tokenCookieFor(url));
            }
        }
        // Cookies compare by value, so an equal version cookie already stored is not added twice.
        if (!out.contains(VERSION_COOKIE)) {
            out.add(VERSION_COOKIE);
        }
        return out;
    }

    private Cookie tokenCookieFor(HttpUrl url) {
        // Key is host and token joined directly, e.g. host "a.b" with token "xyz" gives "a.bxyz";
        // the map gains one entry per distinct pair.
        final String key = url.host() + UserConfig.getUserToken();
        Cookie cookie = tokenCookies.get(key);
        if (cookie == null) {
            Cookie.Builder builder = new Cookie.Builder();
            builder.name(TOKEN_NAME);
            builder.value(UserConfig.getUserToken());
            builder.domain(url.host());
            cookie = builder.build();
            tokenCookies.put(key, cookie);
        }
        return cookie;
    }

    /**
     * Clears stored host cookies only; the token cookie cache and the UserConfig token are left as
     * they are.
     */
    public static void clearCookies() {
        cookiesByHost.clear();
    }

}
