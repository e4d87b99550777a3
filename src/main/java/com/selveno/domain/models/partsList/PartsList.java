package com.selveno.domain.models.partsList;

import com.google.gson.annotations.SerializedName;

/**
 * One part of a model's parts list: part number, product code and its excluded/obsolete flags.
 */
public class PartsList {

    @SerializedName("product_id")
    public String productId;

    @SerializedName("part_number")
    public String partNumber;

    @SerializedName("product_code")
    public String productCode;

    @SerializedName("excluded")
    private Boolean excluded;

    @SerializedName("obsolete")
    private Boolean obsolete;

    /**
     * Excluded parts cannot be ordered; a missing flag means not excluded.
     */
    public boolean isExcluded() {
        return excluded != null && excluded;
    }

    /**
     * A missing flag means not obsolete.
     */
    public boolean isObsolete() {
        return obsolete != null && obsolete;
    }

    /**
     * A model entry of a parts list, opened to show that model's parts.
     */
    public static class Item {

        @SerializedName("criteria_key")
        public String criteriaKey;

        @SerializedName("brand_key")
        public String brandKey;

        @SerializedName("model_description")
        public String modelDescription;
    }
}
