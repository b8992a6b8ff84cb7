/*
 * Reads one query parameter from a Uri and runs it through UrlUtils.decode, returning null when
 * the parameter is absent.
 */
package com.obveren.base.webview;

import android.net.Uri;

import com.obveren.core.utils.UrlUtils;

public class UrlParamReader {

    public static String getQueryParam(Uri uri, String param) {
        String result = uri.getQueryParameter(param);
        if (result == null) {
            return null;
        } else {
            return UrlUtils.decode(result);
        }
    }

}
