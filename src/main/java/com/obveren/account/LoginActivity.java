package com.obveren.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obveren.account.fragment.LoginFragment;
import com.obveren.base.common.base.BaseActivity;
import com.torlenex.android.router.RouterRequest;
import com.torlenex.android.router.params.NamesParam;

/**
 * 登录页: hosts LoginFragment. Reached by tlkj://to_login and tlkj://login_for_result; the second is
 * started for a result (REQUEST_LOGIN) when the caller is an activity, which gets RESULT_OK after a
 * login.
 */
@NamesParam(names = {"to_login", "login_for_result"})
public class LoginActivity extends BaseActivity {

    public static final int REQUEST_LOGIN = 1001;

    // From a context that is not an activity (application, service) the start needs
    // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static Intent newIntent(Context context) {
        return createIntent(context);
    }

    public static void start(Context context) {
        context.startActivity(createIntent(context));
    }

    public static void start(RouterRequest request) {
        Context context = request.getContext();
        if ("login_for_result".equals(Uri.parse(request.getUrl()).getHost()) && context instanceof Activity) {
            ((Activity) context).startActivityForResult(createIntent(context), REQUEST_LOGIN);
        } else {
            start(context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // after a restore the fragment manager brings the fragment back itself
        if (savedInstanceState == null) {
            addFragmentNoBackStack(LoginFragment.newInstance());
        }
    }
}
