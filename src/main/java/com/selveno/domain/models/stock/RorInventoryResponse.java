package com.selveno.domain.models.stock;


/**
 * Response of submitting replenishment order request items; callers only pass it on as a whole.
 */
public class RorInventoryResponse {
}
