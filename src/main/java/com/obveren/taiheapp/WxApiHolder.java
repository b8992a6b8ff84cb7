/*
 * Lazily creates one WeChat API object from the first caller's context and returns that same
 * object on every later call.
 */
package com.obveren.taiheapp;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxApiHolder {
    private static IWXAPI wxApi;

    public static IWXAPI getWxApi(Context context) {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, ShareKeys.WX_APP_ID, true);
        }

        return wxApi;
    }

}
