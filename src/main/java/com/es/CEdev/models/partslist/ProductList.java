package com.es.CEdev.models.partslist;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Parts lists found for a product or a search.
 */
public class ProductList {

    @SerializedName("items")
    public List<PartsListCriteria> items = new ArrayList<>();
}
