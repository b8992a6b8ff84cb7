package com.obveren.account.track;

import com.obveren.core.utils.Logger;

/**
 * 登录/注册成功的统计。The callers count the events with MobclickAgent themselves ("Login_count",
 * "Register_count"); this writes them to the log, the
 * registration with the new account's phone.
 */
public class AccountTracker {

    public static void onLoginSuccess() {
        Logger.d("account: login success");
    }

    /**
     * @param account the phone of the new account; the two others are extra labels (callers pass "")
     */
    public static void onRegisterSuccess(String account, String channel, String extra) {
        // The parts are joined with single spaces, so the empty labels callers pass leave trailing
        // spaces.
        Logger.d("account: register success " + account + " " + channel + " " + extra);
    }
}
