/*
 * Carries one phone number string from the "phone" key.
 */
package com.obveren.account.http.model;

import com.google.gson.annotations.SerializedName;

/**
 * 手机号model
 */
public class PhoneModel {

    public PhoneModel() {

    }

    @SerializedName("phone")
    public String phone;
}
