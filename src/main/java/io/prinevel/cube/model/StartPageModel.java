/*
 * Gson mapping that keeps the object under the JSON key DETAIL in a private field behind a getter
 * and a setter.
 */
package io.prinevel.cube.model;

import com.google.gson.annotations.SerializedName;

public class StartPageModel {
    @SerializedName("DETAIL")
    private StartPageDetailModel detail;

    public StartPageDetailModel getDetail() {
        return detail;
    }

    public void setDetail(StartPageDetailModel detail) {
        this.detail = detail;
    }
}
