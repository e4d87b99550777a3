package com.selveno.domain.models.stock;

import com.google.gson.annotations.SerializedName;

/**
 * Body of saving one counted stock list item: list and item ids, quantity, notes, branch, available quantity and bin.
 */
public class SubmitInventoryItemRequest extends InventoryListItemRequest {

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
