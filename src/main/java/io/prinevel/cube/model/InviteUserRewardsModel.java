/*
 * Gson mapping of uppercase JSON keys for an invitation summary, with value equality over all five
 * string fields.
 */
package io.prinevel.cube.model;

import com.google.gson.annotations.SerializedName;

public class InviteUserRewardsModel {

    @SerializedName("COUNT")
    public String count;
    @SerializedName("MONEY")
    public String money;
    @SerializedName("LOGINNAME")
    public String loginName;
    @SerializedName("INVITERULEURL")
    public String inviteRuleUrl;
    @SerializedName("INVITEURL")
    public String inviteUrl;

    /**
     * Two instances are equal when every field matches, with null equal only to null; the fields
     * are checked in a different order than in hashCode, but both use the same five, so equal
     * objects get equal hashes.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof InviteUserRewardsModel)) return false;

        InviteUserRewardsModel that = (InviteUserRewardsModel) o;

        if (count != null ? !count.equals(that.count) : that.count != null) return false;
        if (money != null ? !money.equals(that.money) : that.money != null) return false;
        if (loginName != null ? !loginName.equals(that.loginName) : that.loginName != null)
            return false;
        if (inviteUrl != null ? !inviteUrl.equals(that.inviteUrl) : that.inviteUrl != null)
            return false;
        return inviteRuleUrl != null ? inviteRuleUrl.equals(that.inviteRuleUrl) : that.inviteRuleUrl == null;
    }

    @Override
    public int hashCode() {
        // Null fields count as 0; with only count set to "a" (hash 97), the result is 97
        // multiplied by 31 four times, 89581537.
        int result = count != null ? count.hashCode() : 0;
        result = 31 * result + (money != null ? money.hashCode() : 0);
        result = 31 * result + (loginName != null ? loginName.hashCode() : 0);
        result = 31 * result + (inviteUrl != null ? inviteUrl.hashCode() : 0);
        result = 31 * result + (inviteRuleUrl != null ? inviteRuleUrl.hashCode() : 0);
        return result;
    }
}
