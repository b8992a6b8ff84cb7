/*
 * Second level of the area tree: a province's code and name with its cities, listed by
 * AreaListModel.
 */
package com.obveren.account.http.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ProvinceListModel implements Serializable {

    @SerializedName("cities")
    public List<CityListModel> cities;

    @SerializedName("code")
    public String code;

    @SerializedName("name")
    public String name;
}
