package com.obveren.base.action.service;

import android.app.Activity;
import android.content.Context;

import com.obveren.base.router.UrlRouter;

public class AccountService {

    public final static String ACCOUNT_LOGIN = "account_login";

    /**
     * Goes through the router, so a redirect map entry can replace this url.
     */
    public static void login(Context context) {
        UrlRouter.open(context, "tlkj://to_login");
    }

    /**
     * Only the target url differs from login; the activity is the context handed to the router.
     */
    public static void loginForResult(Activity activity) {
        UrlRouter.open(activity, "tlkj://login_for_result");
    }
}
