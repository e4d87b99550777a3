package com.selveno.domain.models.stock;


/**
 * Response of updating the bin information of a stock list item; callers only use it as the response type.
 */
public class InventoryListItemResponse extends SubmitInventoryItemResponse {
}
