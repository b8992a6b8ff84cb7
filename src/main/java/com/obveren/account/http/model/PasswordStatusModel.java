/*
 * Reads whether a password is set from "isSetPassword"; when absent it stays false.
 */
package com.obveren.account.http.model;

import com.google.gson.annotations.SerializedName;

/**
 * 密码状态Model
 */
public class PasswordStatusModel {

    public PasswordStatusModel() {

    }

    @SerializedName("isSetPassword")
    public boolean passwordSet;
}
