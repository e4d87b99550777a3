package com.selveno.domain.models.productDetail.pricingSuccess;

import com.google.gson.annotations.SerializedName;

/**
 * Price of one product for the user: price, whether to hide it or show "get pricing" instead, and
 * the error message when pricing failed.
 */
public class DataPricing {

    public String key;

    @SerializedName("product_id")
    public String productId;

    @SerializedName("product_number")
    public String productNumber;

    public Float price = 0f;

    @SerializedName("hide_price")
    public boolean hidePrice;

    @SerializedName("show_get_pricing")
    public boolean showGetPricing;

    @SerializedName("error_message")
    public String errorMessage;

    public boolean hasError() {
        return errorMessage != null && !errorMessage.isEmpty();
    }
}
