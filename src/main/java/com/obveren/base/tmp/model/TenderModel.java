/*
 * Holds one record that Gson fills from a JSON response using the upper-case keys in the
 * @SerializedName annotations, and that Android can pass between components as a Parcelable. Most
 * values stay as the raw strings or numbers the server sent. The one exception is the 太币 amount
 * under EXPECTTB, which is declared as Object and turned into an int when read. writeToParcel and
 * the Parcel constructor must list the same 21 values in the same order with matching read/write
 * types, because a Parcel carries no field names.
 */
package com.obveren.base.tmp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.obveren.base.utils.MoneyUtils;

/**
 * Any key missing from the JSON leaves its field at the Java default (null, 0.0 or 0), because
 * Gson only sets fields whose keys are present.
 */
public class TenderModel implements Parcelable {
    @SerializedName("LOANINFOTYPE")
    private String loanInfoType;
    @SerializedName("TRCPRODUCTNAME")
    private String trcProductName;
    @SerializedName("ITEMID")
    private String itemId;
    @SerializedName("DISCOUNTMONEY")
    private String discountMoney;
    @SerializedName("INVESTID")
    private String investId;
    @SerializedName("EAVABAL")
    private String eavaBal;
    @SerializedName("AVAILABLETB")
    private String availableTb;
    @SerializedName("USEDTB")
    private String usedTb;
    @SerializedName("ITEMREPAYDATE")
    private String itemRepayDate;
    @SerializedName("ITEMTITLE")
    private String itemTitle;
    /**
     * The four double fields and the two int fields hold JSON numbers directly; the other values
     * are kept as strings and returned unparsed by their getters.
     */
    @SerializedName("ITEMRATE")
    private double itemRate;
    @SerializedName("INVESTMONEY")
    private double investMoney;
    @SerializedName("AVABAL")
    private double avaBal;
    @SerializedName("EXPECTINCOME")
    private double expectIncome;
    /**
     * 投标后待收太币
     */
    @SerializedName("EXPECTTB")
    private Object expectTb;
    @SerializedName("MONEYSELL")
    private String moneySell;
    @SerializedName("TRANSFERSHARE")
    private String transferShare;
    @SerializedName("INTERESTCOUPON")
    private int interestCoupon;
    @SerializedName("CASHCOUPON")
    private int cashCoupon;
    @SerializedName("ITEMDAYS")
    private String itemDays;
    @SerializedName("CODE")
    private String code;

    public String getItemDays() {
        return itemDays;
    }

    public void setItemDays(String itemDays) {
        this.itemDays = itemDays;
    }

    public String getTrcProductName() {
        return trcProductName;
    }

    public void setTrcProductName(String trcProductName) {
        this.trcProductName = trcProductName;
    }

    public int getInterestCoupon() {
        return interestCoupon;
    }

    public void setInterestCoupon(int interestCoupon) {
        this.interestCoupon = interestCoupon;
    }

    public int getCashCoupon() {
        return cashCoupon;
    }

    public void setCashCoupon(int cashCoupon) {
        this.cashCoupon = cashCoupon;
    }

    public String getLoanInfoType() {
        return loanInfoType;
    }

    public void setLoanInfoType(String loanInfoType) {
        this.loanInfoType = loanInfoType;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMoneySell() {
        return moneySell;
    }

    public void setMoneySell(String moneySell) {
        this.moneySell = moneySell;
    }

    public String getTransferShare() {
        return transferShare;
    }

    public void setTransferShare(String transferShare) {
        this.transferShare = transferShare;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getDiscountMoney() {
        return discountMoney;
    }

    public void setDiscountMoney(String discountMoney) {
        this.discountMoney = discountMoney;
    }

    public double getInvestMoney() {
        return investMoney;
    }

    public void setInvestMoney(double investMoney) {
        this.investMoney = investMoney;
    }

    public double getAvaBal() {
        return avaBal;
    }

    public void setAvaBal(double avaBal) {
        this.avaBal = avaBal;
    }

    public double getExpectIncome() {
        return expectIncome;
    }

    public void setExpectIncome(double expectIncome) {
        this.expectIncome = expectIncome;
    }

    public String getInvestId() {
        return investId;
    }

    public void setInvestId(String investId) {
        this.investId = investId;
    }

    public String getEavaBal() {
        return eavaBal;
    }

    public void setEavaBal(String eavaBal) {
        this.eavaBal = eavaBal;
    }

    /**
     * Turns whatever EXPECTTB holds into an int: the value goes through String.valueOf, then
     * MoneyUtils.parseDoubleSafe, and the cast drops any fraction toward zero, so a parsed 12.7
     * becomes 12 and -3.9 becomes -3. A null field is passed on as the string "null".
     */
    public int getExpectTb() {
        return (int) MoneyUtils.parseDoubleSafe(String.valueOf(expectTb));
    }

    /**
     * Stores an autoboxed Integer in the Object field, while a parcel round trip leaves a Double
     * there instead; the getter reads both through their string form, such as "5" or "5.0".
     */
    public void setExpectTb(int expectTb) {
        this.expectTb = expectTb;
    }

    public String getUsedTb() {
        return usedTb;
    }

    public void setUsedTb(String usedTb) {
        this.usedTb = usedTb;
    }

    public String getItemRepayDate() {
        return itemRepayDate;
    }

    public void setItemRepayDate(String itemRepayDate) {
        this.itemRepayDate = itemRepayDate;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public double getItemRate() {
        return itemRate;
    }

    public void setItemRate(double itemRate) {
        this.itemRate = itemRate;
    }

    public String getAvailableTb() {
        return availableTb;
    }

    public void setAvailableTb(String availableTb) {
        this.availableTb = availableTb;
    }

    /**
     * Zero means the parcelled contents include no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this static CREATOR to rebuild single instances and arrays on the receiving
     * side; it delegates to the Parcel constructor.
     */
    public static final Creator<TenderModel> CREATOR = new Creator<TenderModel>() {
        @Override
        public TenderModel createFromParcel(Parcel in) {
            return new TenderModel(in);
        }

        @Override
        public TenderModel[] newArray(int size) {
            return new TenderModel[size];
        }
    };

    /**
     * Writes values in a fixed order that the Parcel constructor reads back one for one. Adding,
     * removing or reordering a field here without the same change there shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(loanInfoType);
        dest.writeString(trcProductName);
        dest.writeString(itemId);
        dest.writeString(discountMoney);
        dest.writeString(investId);
        dest.writeString(eavaBal);
        dest.writeString(availableTb);
        dest.writeString(usedTb);
        dest.writeString(itemRepayDate);
        dest.writeString(itemTitle);
        dest.writeDouble(itemRate);
        dest.writeDouble(investMoney);
        dest.writeDouble(avaBal);
        dest.writeDouble(expectIncome);
        // EXPECTTB is written through its int getter and widened to double, so only the truncated
        // whole value survives the parcel.
        dest.writeDouble(getExpectTb());
        dest.writeString(moneySell);
        dest.writeString(transferShare);
        dest.writeInt(interestCoupon);
        dest.writeInt(cashCoupon);
        dest.writeString(itemDays);
        dest.writeString(code);
    }

    /**
     * Reads the values back in exactly the order writeToParcel wrote them.
     */
    public TenderModel(Parcel in) {
        loanInfoType = in.readString();
        trcProductName = in.readString();
        itemId = in.readString();
        discountMoney = in.readString();
        investId = in.readString();
        eavaBal = in.readString();
        availableTb = in.readString();
        usedTb = in.readString();
        itemRepayDate = in.readString();
        itemTitle = in.readString();
        itemRate = in.readDouble();
        investMoney = in.readDouble();
        avaBal = in.readDouble();
        expectIncome = in.readDouble();
        // Read as a double to match the writeDouble above; autoboxing stores it as a Double in the
        // Object field.
        expectTb = in.readDouble();
        moneySell = in.readString();
        transferShare = in.readString();
        interestCoupon = in.readInt();
        cashCoupon = in.readInt();
        itemDays = in.readString();
        code = in.readString();
    }

    /**
     * No-argument constructor for creating an empty instance; Gson can use it before setting
     * fields by reflection.
     */
    public TenderModel() {
    }

}
