/*
 * Gson mapping of four counters and eight URL strings; a counter whose key is absent reads as 0,
 * and an absent URL stays null.
 */
package io.prinevel.cube.model;

import com.google.gson.annotations.SerializedName;

public class TrcMyPageStaticModel {

    @SerializedName("nuconfirm")
    public int nuconfirm;
    @SerializedName("orderUrl")
    public String orderUrl;
    @SerializedName("nudelivery")
    public int nudelivery;
    @SerializedName("coupon")
    public int coupon;
    @SerializedName("nuPayUrl")
    public String nuPayUrl;
    @SerializedName("nupay")
    public int nupay;
    @SerializedName("couponUrl")
    public String couponUrl;
    @SerializedName("nuConfirmUrl")
    public String nuConfirmUrl;
    @SerializedName("allOrderUrl")
    public String allOrderUrl;
    @SerializedName("afterSalesUrl")
    public String afterSalesUrl;
    @SerializedName("nuCommitUrl")
    public String nuCommitUrl;
    @SerializedName("nuDeliveryUrl")
    public String nuDeliveryUrl;
}
