/*
 * Gson mapping of a user's profile as strings; birthDay is kept as text and is not parsed here.
 */
package com.obveren.account.http.model;

import com.google.gson.annotations.SerializedName;

/**
 * 用户信息model
 */
public class UserProfileModel {

    public UserProfileModel() {

    }

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("nickName")
    public String nickName;

    @SerializedName("realName")
    public String realName;

    @SerializedName("phone")
    public String phone;

    @SerializedName("birthDay")
    public String birthDay;

    /**
     * Read from the key "motte"; the annotation, not the field name, fixes the JSON key.
     */
    @SerializedName("motte")
    public String motto;

    @SerializedName("sex")
    public String gender;
}
