/*
 * Gson holder for a single string read from the JSON key inviteCode.
 */
package io.prinevel.cube.model;

import com.google.gson.annotations.SerializedName;

public class InviteCodeModel {
    @SerializedName("inviteCode")
    public String inviteCode;
}
