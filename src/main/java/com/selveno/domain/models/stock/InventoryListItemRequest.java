package com.selveno.domain.models.stock;


/**
 * Body of updating the bin information of a stock list item; callers only use it as the request type.
 */
public class InventoryListItemRequest {
}
