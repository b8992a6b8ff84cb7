package com.torlenex.android.router;

import android.content.Context;
import android.net.Uri;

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
     * The caller's context, or the application when the caller gave none.
     */
    public Context getContext() {
        return context != null ? context : Router.getInstance().getApplication();
    }
}
