package com.selveno.domain.models.stock;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of submitting the items of a replenishment order request: order id, reference, items and whether it is complete.
 */
public class RorInventoryRequest extends RorRequestItems {

    @SerializedName("order_id")
    public String orderId;

    public String reference;

    public List<RorInventoryItem> items = new ArrayList<>();

    public boolean complete;
}
