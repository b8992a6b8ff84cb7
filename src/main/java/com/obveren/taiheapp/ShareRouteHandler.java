package com.obveren.taiheapp;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.obveren.base.router.Host;
import com.obveren.base.router.Scheme;
import com.obveren.base.router.UriHandler;

@Scheme(scheme = "tlkj")
@Host(host = "share")
public class ShareRouteHandler implements UriHandler {
    @Override
    public boolean handle(@io.reactivex.annotations.NonNull Uri uri, @NonNull Context context) {
        context.startActivity(CustomShareActivity.createIntentFromUri(context, uri));
        // Passing zero for both enter and exit animations only has an effect on an Activity, so
        // other contexts skip it.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
        // The link is reported as handled whatever the URI holds.
        return true;
    }
}
