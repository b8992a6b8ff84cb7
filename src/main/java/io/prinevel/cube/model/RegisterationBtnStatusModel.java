/*
 * Gson holder for a single string read from the JSON key sign.
 */
package io.prinevel.cube.model;

import com.google.gson.annotations.SerializedName;

public class RegisterationBtnStatusModel {
    @SerializedName("sign")
    public String sign;

}
