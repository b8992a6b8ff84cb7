/*
 * Two bound flags read from "weixin" and "qq"; same keys and fields as ThirdPartyBindModel.
 */
package com.obveren.account.http.model;

import com.google.gson.annotations.SerializedName;

/**
 * 三方绑定model
 */
public class SocialBindModel {

    public SocialBindModel() {

    }

    @SerializedName("weixin")
    public boolean weixinBound;

    @SerializedName("qq")
    public boolean qqBound;

}
