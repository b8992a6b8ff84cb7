/*
 * Gson mapping of a captcha reply, carrying its id and a type string.
 */
package com.obveren.account.http.model;

import com.google.gson.annotations.SerializedName;

public class CaptchaModel {

    public CaptchaModel() {

    }

    @SerializedName("captchaId")
    public String captchaId;

    @SerializedName("type")
    public String type;
}
