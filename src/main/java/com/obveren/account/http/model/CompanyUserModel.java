/*
 * Reads the "isCompanyUser" flag; a missing key leaves it false.
 */
package com.obveren.account.http.model;

import com.google.gson.annotations.SerializedName;

public class CompanyUserModel {

    public CompanyUserModel() {

    }

    @SerializedName("isCompanyUser")
    public boolean companyUser;
}
