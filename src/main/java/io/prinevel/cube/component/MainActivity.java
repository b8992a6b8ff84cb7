package io.prinevel.cube.component;

import android.content.Intent;

import com.torlenex.android.router.RouterRequest;
import com.torlenex.android.router.params.NamesParam;

import io.prinevel.cube.component.rn.RnHostActivity;

/**
 * The launcher and tlkj://main: shows the home module of the React Native bundle through the same host
 * as RnHostActivity, with the url's query (page=...) as its launch options.
 */
@NamesParam(names = {"main"})
public class MainActivity extends RnHostActivity {
    // The name of the module in the bundle that the host loads.
    public static final String HOME_MODULE = "home";

    public static void start(RouterRequest request) {
        Intent intent = createIntent(request.getContext(), MainActivity.class, request.getUrl());
        // One home screen: the screens above it close and it takes the new page.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // When the request has no activity, getContext adds NEW_TASK to this intent.
        request.getContext().startActivity(intent);
    }

    @Override
    protected String getModuleName() {
        return HOME_MODULE;
    }
}
