package com.selveno.domain.models.stock;


/**
 * Response of updating the items of a replenishment order request; callers only use it as the response type.
 */
public class RorRequestItemsResponse extends RorInventoryResponse {
}
