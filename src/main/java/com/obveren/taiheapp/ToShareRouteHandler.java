package com.obveren.taiheapp;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.obveren.base.action.service.ShareService;
import com.obveren.base.router.Host;
import com.obveren.base.router.Scheme;
import com.obveren.base.router.UriHandler;

@Scheme(scheme = "tlkj")
@Host(host = "to_share")
public class ToShareRouteHandler implements UriHandler {
    @Override
    public boolean handle(@io.reactivex.annotations.NonNull Uri uri, @NonNull Context context) {
        // Absent query parameters arrive as null, because getQueryParameter returns null for
        // missing keys.
        ShareService.share(context,uri.getQueryParameter("shareUrl"),uri.getQueryParameter("shareTitle"),uri.getQueryParameter("shareContent"));
        return true;
    }
}
