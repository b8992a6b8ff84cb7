/*
 * Gson mapping of a user's avatar string and nickname, a subset of UserProfileModel's keys.
 */
package com.obveren.account.http.model;

import com.google.gson.annotations.SerializedName;

/**
 * 用户头像model
 */
public class UserAvatarModel {

    public UserAvatarModel() {

    }

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("nickName")
    public String nickName;
}
