/*
 * Gson mapping of the option lists for company forms, nested under the JSON key "enum".
 */
package com.obveren.account.http.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CompanyEnumModel {

    public CompanyEnumModel() {

    }

    /**
     * The JSON key "enum" is a Java keyword, so the field carries another name.
     */
    @SerializedName("enum")
    public CompanyEnumOptions enumOptions;

    /**
     * Option lists keyed like AccountCompanyModel's procurementType and departmentOfContact
     * fields.
     */
    public static class CompanyEnumOptions {

        public CompanyEnumOptions() {

        }

        @SerializedName("procurementType")
        public ArrayList<String> procurementTypes;

        @SerializedName("departmentOfContact")
        public ArrayList<String> departmentOfContacts;
    }
}
