package com.selveno.domain.models.stock;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of updating the items of a replenishment order request (the type the API serialises):
 * order id, reference, items and whether it is complete.
 */
public class RorRequestItems {

    @SerializedName("order_id")
    public String orderId;

    public String reference;

    public List<RorInventoryItem> items = new ArrayList<>();

    public boolean complete;
}
