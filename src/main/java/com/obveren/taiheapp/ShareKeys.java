/*
 * Holds the app ids and keys for WeChat, QQ, Weibo and the share service as string constants that
 * other classes read.
 */
package com.obveren.taiheapp;

public class ShareKeys {
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_APP_KEY = "YOUR_WX_APP_KEY";

    public static final String QQ_APP_ID_SHARE = "YOUR_QQ_APP_ID_SHARE";
    public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    public static final String WEIBO_APP_ID = "YOUR_WEIBO_APP_ID";

    public static final String SHARE_APP_KEY = "YOUR_SHARE_APP_KEY";
}
