/*
 * Static helpers that request sharing or opening content through two paths. share and open go
 * through UrlRouter as URLs, with share packing its fields into URL-encoded JSON. shareWithIcon,
 * openUri and shareFile instead build an anonymous ActionRequest named SHARE_SERVICE, with a
 * parameter map and a format string, and hand it to ActionDispatcher. That runs whichever
 * registered executor carries that @Action name. All three use one action name, so a single
 * executor receives them, and only the format string and map keys tell them apart.
 */
package com.obveren.base.action.service;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.obveren.base.action.ActionCallback;
import com.obveren.base.action.ActionDispatcher;
import com.obveren.base.action.ActionRequest;
import com.obveren.base.router.UrlRouter;
import com.obveren.core.utils.EncodeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShareService {

    public static final String SHARE_SERVICE = "share_service";

    public static void share(Context context, String link, String title, String content) {
        // The capacity of 1 is only the initial size; the map grows to hold the three entries.
        HashMap<String, String> params = new HashMap(1);
        params.put("link", link);
        params.put("title", title);
        params.put("content", content);

        // Gson turns the map into a JSON object with keys link, title and content, and encoding
        // keeps its quotes and braces inside the single params query value.
        UrlRouter.open(context, "tlkj://share?params=" + EncodeUtils.urlEncode(new Gson().toJson(params)));
    }

    public static void shareWithIcon(final Context context, final String url, final String title, final String text, @Nullable final String icon, final ActionCallback callback) {
        final HashMap<String, String> params = new HashMap(1);
        params.put("url", url);
        params.put("title", title);
        params.put("text", text);
        // icon may be null, and the map is passed as it is, so the executor then finds a null
        // value under "icon".
        params.put("icon", icon);

        // If no registered executor has this name, dispatch returns without calling the callback;
        // if one throws, the callback gets onFailure with the exception message.
        ActionDispatcher.dispatch(new ActionRequest() {

            @Override
            public String getActionName() {
                return SHARE_SERVICE;
            }

            @Override
            public String getParamFormat() {
                // Underscore-separated entries, each prefixed with s:, naming the params keys in
                // the order they were put.
                return "s:url_s:title_s:text_s:icon";
            }

            @Override
            public Map<String, ?> getParams() {
                return params;
            }

            @Override
            public ActionCallback getCallback() {
                return callback;
            }

            @Override
            public Context getContext() {
                return context;
            }
        });
    }

    /**
     * Hands the url straight to UrlRouter.open, unlike openUri, which goes through the action
     * dispatcher.
     */
    public static void open(Context context, String url) {
        UrlRouter.open(context, url);
    }

    public static void openUri(final Context context, final String uri, @Nullable final ActionCallback callback) {
        final HashMap<String, String> params = new HashMap(1);
        params.put("uri", uri);

        ActionDispatcher.dispatch(new ActionRequest() {

            @Override
            public String getActionName() {
                return SHARE_SERVICE;
            }

            @Override
            public String getParamFormat() {
                return "s:uri";
            }

            @Override
            public Map<String, ?> getParams() {
                return params;
            }

            @Override
            public ActionCallback getCallback() {
                return callback;
            }

            @Override
            public Context getContext() {
                return context;
            }
        });
    }

    /**
     * file must be non-null because getPath runs before dispatch; with no callback, failures are
     * only reported.
     */
    public static void shareFile(final Context context, File file, ArrayList<String> platforms) {
        final HashMap<String, Object> params = new HashMap(1);
        params.put("file", file.getPath());
        // platforms is stored as the list itself rather than a string, which is why this map's
        // values are typed Object.
        params.put("platforms", platforms);

        ActionDispatcher.dispatch(new ActionRequest() {

            @Override
            public String getActionName() {
                return SHARE_SERVICE;
            }

            @Override
            public String getParamFormat() {
                return "s:file_s:platforms";
            }

            @Override
            public Map<String, ?> getParams() {
                return params;
            }

            @Override
            public ActionCallback getCallback() {
                return null;
            }

            @Override
            public Context getContext() {
                return context;
            }
        });
    }
}
