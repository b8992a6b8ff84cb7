/*
 * Bound flags from "weixin" and "qq", each false when the key is absent; same layout as
 * SocialBindModel.
 */
package com.obveren.account.http.model;

import com.google.gson.annotations.SerializedName;

/**
 * 三方账号绑定状态
 */
public class ThirdPartyBindModel {

    public ThirdPartyBindModel() {

    }

    @SerializedName("weixin")
    public boolean weixinBound;

    @SerializedName("qq")
    public boolean qqBound;
}
