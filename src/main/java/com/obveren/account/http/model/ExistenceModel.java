/*
 * Reads the "have" flag into exists; when absent it stays false.
 */
package com.obveren.account.http.model;

import com.google.gson.annotations.SerializedName;

public class ExistenceModel {

    public ExistenceModel() {

    }

    @SerializedName("have")
    public boolean exists;
}
