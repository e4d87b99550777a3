package com.selveno.domain.models.orders;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One line item of an express order: product, quantities, status quantity and tags.
 */
public class ExpressOrderItem {

    @SerializedName("product_number")
    public String productNumber;

    public String description;

    public Integer quantity;

    @SerializedName("shipped_quantity")
    public Integer shippedQuantity;

    @SerializedName("status_quantity")
    public Integer statusQuantity;

    public List<String> tags;
}
