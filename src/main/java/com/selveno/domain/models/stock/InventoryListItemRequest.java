package com.selveno.domain.models.stock;

import com.google.gson.annotations.SerializedName;

/**
 * Body of updating a stock list item: list and item ids, quantity, notes, branch, available quantity
 * and bin. The request is written as this type, so the fields stand here.
 */
public class InventoryListItemRequest {

    @SerializedName("list_id")
    public int listId;

    @SerializedName("item_id")
    public int itemId;

    public Integer quantity;

    public String notes;

    @SerializedName("branch_id")
    public String branchId;

    @SerializedName("available_quantity")
    public int availableQuantity;

    @SerializedName("bin_location")
    public String binLocation;
}
