package com.es.CEdev.models.stock.pricing;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Price of one product for the user's account and branch.
 */
public class PricingItem implements Serializable {

    /** Id of the priced model, as used by product search results. */
    @SerializedName("item_id")
    public String modelId;

    /** Manufacturer model number of the priced product. */
    @SerializedName("model_number")
    public String modelNumber;

    @SerializedName("price")
    public Double price;

    @SerializedName("currency")
    public String currency;
}
