package com.es.CEdev.models.partslist;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * What identifies a parts list: the brand, the model description and the criteria key the parts
 * are looked up by.
 */
public class PartsListCriteria implements Serializable {

    @SerializedName("brand_key")
    public String brandKey;

    @SerializedName("model_description")
    public String modelDescription;

    @SerializedName("criteria_key")
    public String criteriaKey;
}
