package com.obveren.base.login;

import com.obveren.base.common.config.UserConfig;
import com.obveren.base.utils.http.TokenCookieJar;

/**
 * 登录状态: logged in means UserConfig holds a token. Logging in stores no token here (the
 * passport response or the caller has stored it); logging out clears it with the kept cookies.
 */
public class LoginStateManager {

    public static void setLoggedIn(boolean loggedIn) {
        // setLoggedIn(true) does nothing; only logging out changes any state.
        if (!loggedIn) {
            UserConfig.setUserToken("");
            TokenCookieJar.clearCookies();
        }
    }
}
