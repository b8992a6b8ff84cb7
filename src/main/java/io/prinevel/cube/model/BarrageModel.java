/*
 * Gson mapping of one record with a user name, province, investment amount, product type and
 * creation time, all kept as strings under snake_case JSON keys.
 */
package io.prinevel.cube.model;

import com.google.gson.annotations.SerializedName;

public class BarrageModel {
    @SerializedName("user_name")
    public String userName;
    @SerializedName("province")
    public String province;
    @SerializedName("invest_amount")
    public String investAmount;
    @SerializedName("product_type")
    public String productType;
    @SerializedName("create_time")
    public String createTime;
}
