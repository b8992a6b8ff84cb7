/*
 * Serves "share_service" action requests by matching the request's parameter format string to one
 * of four share methods. Each method reads its typed parameters, asks CustomShareActivity for an
 * intent, and starts it from the request's context without a transition animation when that
 * context is an Activity. Only the URI share and the link-with-icon share pass a callback. That
 * callback reports the chosen platform as onSuccess and the end of sharing as onFailure with a
 * fixed message.
 */
package com.obveren.taiheapp;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.obveren.base.action.Action;
import com.obveren.base.action.ActionExecutor;
import com.obveren.base.action.ActionRequest;

import java.io.File;
import java.util.ArrayList;

@Action(name = "share_service")
public class ShareServiceHandler implements ActionExecutor {

    @Override
    public void execute(final ActionRequest request) {
        // Dispatch on the parameter signature of the request
        String paramFormat = request.getParamFormat();
        // A null or unmatched format does nothing: no screen opens and the request callback never
        // fires.
        if (paramFormat != null) {
            if (paramFormat.equals("s:url_s:title_s:text")) {
                shareLink(request);
            } else if (paramFormat.equals("s:uri")) {
                shareUri(request);
            } else if (paramFormat.equals("s:url_s:title_s:text_s:icon")) {
                shareLinkWithIcon(request);
            } else if (paramFormat.equals("s:file_s:platforms")){
                shareFile(request);
            }
        }
    }

    private void shareFile(ActionRequest request) {
        String filePath = (String) request.getParams().get("file");
        // The raw list is passed on as is, so its element type is whatever the caller stored.
        ArrayList platforms = (ArrayList) request.getParams().get("platforms");
        Context context = request.getContext();
        // A missing "file" entry gives a null path, and new File(null) throws
        // NullPointerException.
        context.startActivity(CustomShareActivity.createPicIntent(context,  new File(filePath), platforms));
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    private void shareUri(final ActionRequest request) {
        String uri = (String) request.getParams().get("uri");
        Context context = request.getContext();
        context.startActivity(CustomShareActivity.createIntentFromUriWithCallback(context, Uri.parse(uri), new CustomShareActivity.ShareCallback() {
            @Override
            public void onPlatformSelected(String platform) {
                // onSuccess here only means a platform was picked, not that the share went
                // through, so one request may see both onSuccess and onFailure.
                if (request.getCallback() != null) {
                    request.getCallback().onSuccess(platform);
                }
            }

            @Override
            public void onShareFinished() {
                // Every finish, successful or not, reaches the caller as onFailure, because no
                // success path exists here.
                onShareCancel(request);
            }
        }));
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    /**
     * Shared by both callback-driven paths; it does nothing when the request has no callback.
     */
    private void onShareCancel(ActionRequest request) {
        if (request.getCallback() != null) {
            request.getCallback().onFailure("User Cancel");
        }
    }

    private void shareLink(ActionRequest request) {
        String url = (String) request.getParams().get("url");
        String title = (String) request.getParams().get("title");
        String text = (String) request.getParams().get("text");
        Context context = request.getContext();
        // No callback is attached here, so the requester learns nothing about the outcome.
        context.startActivity(CustomShareActivity.createIntent(context, url, title, text));
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    private void shareLinkWithIcon(final ActionRequest request) {
        String url = (String) request.getParams().get("url");
        String title = (String) request.getParams().get("title");
        String text = (String) request.getParams().get("text");
        String icon = (String) request.getParams().get("icon");
        final Context context = request.getContext();
        // Unlike the other builders, this one takes the callback first and the context second.
        context.startActivity(CustomShareActivity.createIntentWithIconAndCallback(new CustomShareActivity.ShareCallback() {
            @Override
            public void onPlatformSelected(String platform) {
                if (request.getCallback() != null) {
                    request.getCallback().onSuccess(platform);
                }
            }

            @Override
            public void onShareFinished() {
                onShareCancel(request);
            }
        }, context , url, title, text, icon));
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

}
