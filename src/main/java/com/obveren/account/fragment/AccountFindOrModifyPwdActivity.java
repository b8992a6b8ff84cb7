/*
 * Shows one of three password screens, picked once in onCreate from boolean extras. The two static
 * factories put those extras on the launching Intent using the same key constants that onCreate
 * reads. If a screen is started without them, every flag reads as false and it opens the
 * change-password fragment.
 */
package com.obveren.account.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obveren.account.R;
import com.obveren.base.common.base.BaseActivity;

public class AccountFindOrModifyPwdActivity extends BaseActivity {

    private static final String mustResetLoginPwdKey = "mustResetLoginPwd";
    private static final String findOrModifyPwdKey = "findOrModifyPwd";
    private static final String loginOrPayPwdKey = "loginOrPayPwd";
    private static final String fromLoginKey = "fromLogin";

    /**
     * Leaves the fromLogin extra unset, so onCreate reads it as false and uses the one-argument
     * ChangePwdFragment factory.
     */
    public static Intent createIntent(Context context, boolean mustResetLoginPwd, boolean findOrModifyPwd, boolean loginOrPayPwd) {
        Intent intent = new Intent(context, AccountFindOrModifyPwdActivity.class);
        intent.putExtra(mustResetLoginPwdKey, mustResetLoginPwd);
        intent.putExtra(findOrModifyPwdKey, findOrModifyPwd);
        intent.putExtra(loginOrPayPwdKey, loginOrPayPwd);
        return intent;
    }

    public static Intent createIntentWithLogin(Context context, boolean mustResetLoginPwd, boolean findOrModifyPwd, boolean loginOrPayPwd, boolean fromLogin) {
        Intent intent = new Intent(context, AccountFindOrModifyPwdActivity.class);
        intent.putExtra(mustResetLoginPwdKey, mustResetLoginPwd);
        intent.putExtra(findOrModifyPwdKey, findOrModifyPwd);
        intent.putExtra(loginOrPayPwdKey, loginOrPayPwd);
        intent.putExtra(fromLoginKey, fromLogin);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyStatusBarStyle(getResources().getColor(R.color.base_toolbar_background_color));
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Missing extras default to false. For example, createIntent(ctx, false, false, true)
        // skips the reset branch and ends in ChangePwdFragment.newInstance(true).
        boolean findOrModifyPwd = intent.getBooleanExtra(findOrModifyPwdKey, false);
        boolean mustResetLoginPwd = intent.getBooleanExtra(mustResetLoginPwdKey, false);
        boolean loginOrPayPwd = intent.getBooleanExtra(loginOrPayPwdKey, false);
        boolean fromLogin = intent.getBooleanExtra(fromLoginKey, false);
        // Either flag selects a reset flow. loginOrPayPwd then chooses the SMS reset fragment over
        // the forget-password one, and only the SMS branch receives mustResetLoginPwd.
        if (findOrModifyPwd || mustResetLoginPwd) {
            if (loginOrPayPwd) {
                replaceFragmentNoBackStack(ResetPwdBySmsFragment.newInstance(mustResetLoginPwd, loginOrPayPwd));
            } else {
                replaceFragmentNoBackStack(ForgetPwdFragment.newInstance());
            }
        } else {
            // The two-argument factory runs only when fromLogin is true, so ChangePwdFragment
            // never receives fromLogin as false.
            if (fromLogin) {
                replaceFragmentNoBackStack(ChangePwdFragment.newInstance(loginOrPayPwd, fromLogin));
            } else {
                replaceFragmentNoBackStack(ChangePwdFragment.newInstance(loginOrPayPwd));
            }

        }
    }
}
