/*
 * Shows any fragment as its own screen by carrying the fragment's class name and arguments in the
 * intent. createIntent records both, start launches with it, and onCreate rebuilds and adds the
 * fragment only on a fresh start.
 */
package com.obveren.base.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A screen that hosts one fragment, given by its class and arguments.
 */
public class FragmentHostActivity extends BaseActivity {
    private static final String EXTRA_FRAGMENT = "fragment";
    private static final String EXTRA_ARGUMENTS = "arguments";

    public static Intent createIntent(Context context, Fragment fragment) {
        Intent intent = new Intent(context, FragmentHostActivity.class);
        // Only the class name and arguments travel, not the instance, so state kept outside the
        // arguments is lost; Fragment.instantiate needs a public no-argument constructor.
        intent.putExtra(EXTRA_FRAGMENT, fragment.getClass().getName());
        intent.putExtra(EXTRA_ARGUMENTS, fragment.getArguments());
        // Starting an activity from a non-Activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void start(Context context, Fragment fragment) {
        context.startActivity(createIntent(context, fragment));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // after a restore the fragment manager brings the fragment back itself
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            addFragmentNoBackStack(Fragment.instantiate(this, intent.getStringExtra(EXTRA_FRAGMENT),
                    intent.getBundleExtra(EXTRA_ARGUMENTS)));
        }
    }
}
