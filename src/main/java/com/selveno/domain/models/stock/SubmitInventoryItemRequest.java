package com.selveno.domain.models.stock;

/**
 * Body of saving one counted stock list item (fields in {@link InventoryListItemRequest}).
 */
public class SubmitInventoryItemRequest extends InventoryListItemRequest {
}
