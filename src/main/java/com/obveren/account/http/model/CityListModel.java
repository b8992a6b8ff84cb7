/*
 * Middle level of the area tree: a city's code and name with its districts, nested in
 * ProvinceListModel.
 */
package com.obveren.account.http.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CityListModel implements Serializable {

    @SerializedName("code")
    public String code;

    @SerializedName("districts")
    public List<DistrictModel> districts;

    @SerializedName("name")
    public String name;
}
