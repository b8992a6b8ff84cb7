/*
 * Gson fills these private fields by reflection; no accessor is declared here, and "isNew" maps to
 * newUser.
 */
package com.obveren.account.http.model;

import com.google.gson.annotations.SerializedName;

public class LoginSessionModel {

    @SerializedName("keepOnline")
    private boolean keepOnline;

    @SerializedName("userId")
    private String userId;

    @SerializedName("isNew")
    private boolean newUser;
}
