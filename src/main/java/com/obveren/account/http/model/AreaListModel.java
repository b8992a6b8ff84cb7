/*
 * Top of the area tree: a list of provinces, each holding cities and districts, plus the server's
 * eTag string.
 */
package com.obveren.account.http.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AreaListModel implements Serializable {

    @SerializedName("eTag")
    public String eTag;

    @SerializedName("provinces")
    public List<ProvinceListModel> provinces;
}
