package com.selveno.domain.models.stock.inventoryListItem;


/**
 * Response of the stock list items request.
 */
public class InventoryListItemResult {

    public InventoryListItemResultData data;
}
