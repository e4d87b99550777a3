/*
 * Gson model whose data list holds defect codes, each with an item_mpn value, a description and a
 * code; data stays null when the JSON lacks that field.
 */
package com.selveno.domain.models.claims;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WarrantyDefectCode {

    @Expose
    @SerializedName("data")
    public List<WarrantyDefectCodeData> data = null;
    public class WarrantyDefectCodeData {

        @Expose
        @SerializedName("item_mpn")
        public String itemMpn;
        @Expose
        @SerializedName("defect_description")
        public String defectDescription;
        @Expose
        @SerializedName("defect_code")
        public String defectCode;

    }
}
