/*
 * Leaf of the area tree: a district's code and name, nested in CityListModel.
 */
package com.obveren.account.http.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DistrictModel implements Serializable {

    @SerializedName("code")
    public String code;

    @SerializedName("name")
    public String name;
}
