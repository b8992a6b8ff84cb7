package com.obveren.base.login;

import com.obveren.base.common.config.UserConfig;
import com.obveren.base.utils.http.TokenCookieJar;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 登录状态: logged in means UserConfig holds a token. Logging in stores no token here (the
 * passport response or the caller has stored it); logging out clears it with the kept cookies.
 * Listeners hear every change.
 */
public class LoginStateManager {

    public interface LoginStateListener {
        void onLoginChanged(boolean loggedIn);
    }

    private static final CopyOnWriteArrayList<LoginStateListener> listeners = new CopyOnWriteArrayList<>();

    public static boolean isLoggedIn() {
        return UserConfig.isLoggedIn();
    }

    public static void setLoggedIn(boolean loggedIn) {
        if (!loggedIn) {
            UserConfig.setUserToken("");
            TokenCookieJar.clearCookies();
        }
        for (LoginStateListener listener : listeners) {
            listener.onLoginChanged(loggedIn);
        }
    }

    public static void addListener(LoginStateListener listener) {
        listeners.addIfAbsent(listener);
    }

    public static void removeListener(LoginStateListener listener) {
        listeners.remove(listener);
    }
}
