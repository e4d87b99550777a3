package com.selveno.domain.models.stock;

/**
 * Body of a manual replenishment order; its fields are RorFromStockRequest's, the type the API serialises.
 */
public class ManualReplenishmentRequest extends RorFromStockRequest {
}
