package com.es.CEdev.models.partslist.search;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One parts list found by a parts list (bill of materials) search.
 */
public class PartsListSearchResult implements Serializable {

    @SerializedName("criteria_key")
    public String criteriaKey;

    @SerializedName("brand_key")
    public String brandKey;

    @SerializedName("model_description")
    public String modelDescription;
}
