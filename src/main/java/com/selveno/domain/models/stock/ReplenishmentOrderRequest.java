package com.selveno.domain.models.stock;

/**
 * Body of a replenishment order; its fields are RorRequest's, the type the API serialises.
 */
public class ReplenishmentOrderRequest extends RorRequest {
}
