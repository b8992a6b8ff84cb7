package com.torlenex.android.router;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * A url to open with the context that opens it. Built by the caller, routed by {@link #route()},
 * and handed to the static start(RouterRequest) of the target class.
 */
public class RouterRequest {
    private Context context;
    private String url;

    public static RouterRequest from(Context context) {
        RouterRequest request = new RouterRequest();
        request.context = context;
        return request;
    }

    public RouterRequest uri(Uri uri) {
        // A null uri clears the url, and route() then returns false.
        url = uri == null ? null : uri.toString();
        return this;
    }

    public RouterRequest url(String url) {
        this.url = url;
        return this;
    }

    /**
     * @return true when a target took the request
     */
    public boolean route() {
        return Router.getInstance().route(this);
    }

    public String getUrl() {
        return url;
    }

    /**
     * The caller's context, or the application when the caller gave none. A context that is not an
     * activity starts activities in a new task, as Android asks of it.
     */
    public Context getContext() {
        // Falls back to the application given to Router.init. The result is null when neither
        // context is set.
        Context c = context != null ? context : Router.getInstance().getApplication();
        if (c == null || c instanceof Activity) {
            return c;
        }
        // Only the two startActivity calls add NEW_TASK. Every other call goes straight through to
        // c.
        return new ContextWrapper(c) {
            @Override
            public void startActivity(Intent intent) {
                super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }

            @Override
            public void startActivity(Intent intent, Bundle options) {
                super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), options);
            }
        };
    }
}
