package com.selveno.domain.models.partsList;

import com.google.gson.annotations.SerializedName;

/**
 * One model found by a parts (model) search: its criteria key, brand, description, part number and
 * whether it is a special-order model.
 */
public class PartsData {

    @SerializedName("criteria_key")
    public String criteriaKey;

    @SerializedName("brand_key")
    public String brandKey;

    @SerializedName("model_description")
    public String modelDescription;

    @SerializedName("part_number")
    public String partNumber;

    @SerializedName("special_order")
    public boolean specialOrder;
}
