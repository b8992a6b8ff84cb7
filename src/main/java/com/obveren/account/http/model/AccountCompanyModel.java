/*
 * Gson mapping of a company account's details: name, province, city, district and street address,
 * contact person and department, landline, procurement types and invite code. It is Serializable,
 * so it can be written with Java serialization.
 */
package com.obveren.account.http.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AccountCompanyModel implements Serializable {

    @SerializedName("companyLocationAddress")
    public String companyLocationAddress;

    @SerializedName("companyLocationCity")
    public String companyLocationCity;

    @SerializedName("companyLocationDistrict")
    public String companyLocationDistrict;

    @SerializedName("companyLocationProvince")
    public String companyLocationProvince;

    @SerializedName("companyName")
    public String companyName;

    @SerializedName("contact")
    public String contact;

    @SerializedName("departmentOfContact")
    public String departmentOfContact;

    @SerializedName("landlineTelphone")
    public String landlineTelphone;

    /**
     * A list, unlike the other fields; CompanyEnumModel carries option lists under the same key.
     */
    @SerializedName("procurementType")
    public ArrayList<String> procurementType;

    @SerializedName("registerInviteCode")
    public String registerInviteCode;
}
