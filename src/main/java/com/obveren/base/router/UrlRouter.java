package com.obveren.base.router;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obveren.core.utils.EncodeUtils;
import com.obveren.core.utils.ToastUtils;
import com.obveren.core.utils.exception.ExceptionReporter;
import com.torlenex.android.router.RouterRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

public class UrlRouter {

    private static Pattern schemePattern = Pattern.compile("^[a-z|A-Z]+://");

    private static HashMap<String, String> redirectMap;

    public static void setRedirectMap(HashMap<String, String> redirectMap) {
        // Sets the same map in RouterConfig too; the interceptor matches keys as substrings, while
        // applyRedirect needs a prefix plus an equal host.
        RouterConfig.setRedirectMap(redirectMap);
        UrlRouter.redirectMap = redirectMap;
    }

    public static void open(Context context, @Nullable Uri uri) {
        // String.valueOf turns a null Uri into "null", which fails the scheme check and is
        // ignored.
        open(context, String.valueOf(uri));
    }

    public static void open(Context context, @Nullable String url) {
        try {
            // The library sees the raw url, untrimmed and unredirected, before any checks here.
            if (RouterRequest.from(context).url(url).route()) {
                return;
            }

            if (url == null) {
                return;
            }

            url = url.trim();
            if (!schemePattern.matcher(url).find()) {
                return;
            }

            // Redirecting before parsing means UriRouter handlers see the rewritten URL.
            url = applyRedirect(url);
            Uri uri = Uri.parse(url);

            if (!UriRouter.route(uri, context)) {
                switch (uri.getScheme().toLowerCase()) {
                    case "tlkj":
                    case "tlkjrn": {
                        ToastUtils.show("App版本太低，无法处理Url:" + url);
                    }
                    break;
                    default: {
                        openExternal(context, uri);
                    }
                    break;
                }
            }

        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    public static void openWebWindow(Context context, String title, String url,
                                     String shareTitle, String shareContent, String shareUrl, String shareIcon) {
        if (!TextUtils.isEmpty(url)) {
            if (!url.toLowerCase().startsWith("http")) {
                open(context, url);
            } else {
                StringBuilder sb = new StringBuilder("tlkj://open_link_in_new_window?");
                if (!TextUtils.isEmpty(title)) {
                    sb.append("&title=").append(EncodeUtils.urlEncode(title));
                }

                if (!TextUtils.isEmpty(url)) {
                    sb.append("&url=").append(EncodeUtils.urlEncode(url));
                }

                if (!TextUtils.isEmpty(shareTitle)) {
                    sb.append("&shareTitle=").append(EncodeUtils.urlEncode(shareTitle));
                }

                if (!TextUtils.isEmpty(shareContent)) {
                    sb.append("&shareContent=").append(EncodeUtils.urlEncode(shareContent));
                }

                if (!TextUtils.isEmpty(shareUrl)) {
                    sb.append("&shareUrl=").append(EncodeUtils.urlEncode(shareUrl));
                }

                if (!TextUtils.isEmpty(shareIcon)) {
                    sb.append("&shareIcon=").append(EncodeUtils.urlEncode(shareIcon));
                }

                open(context, sb.toString());
            }
        }
    }

    public static void openLink(Context context, String title, String url) {
        // Same as openWebWindow with no share fields, so only title and url reach the window URL.
        openWebWindow(context, title, url, null, null, null, null);
    }

    public static String applyRedirect(String url) {
        if (redirectMap != null) {
            Iterator<Map.Entry<String, String>> iterator = redirectMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                // A key applies only when it prefixes the URL and both parse to the same host; the
                // first match in map iteration order wins.
                if (url.startsWith(key)) {
                    Uri keyUri = Uri.parse(key);
                    Uri uri = Uri.parse(url);
                    if (uri.getHost().equals(keyUri.getHost())) {
                        String value = entry.getValue();
                        url = value + "&originUrl=" + EncodeUtils.urlEncode(url);
                        break;
                    }
                }
            }
        }

        return url;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so a call from a thread without one is
     * reported and nothing opens.
     */
    private static void openExternal(final Context context, final Uri uri) {
        try {
            // 警告
            ToastUtils.show("即将离开青禾跳转至第三方应用，请注意安全！");

            // 延迟进入外链应用
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    // NEW_TASK lets a non-Activity context, such as the application context, start
                    // the activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // If no installed app can view the URI, nothing happens after the warning
                    // toast.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    }
                }
            }, 1000);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }
}
