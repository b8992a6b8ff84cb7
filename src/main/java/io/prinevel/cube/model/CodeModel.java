/*
 * Gson holder for a single string read from the JSON key code.
 */
package io.prinevel.cube.model;

import com.google.gson.annotations.SerializedName;

public class CodeModel {
    @SerializedName("code")
    public String code;
}
