package com.selveno.domain.models.stock;

/**
 * Body of submitting the items of a replenishment order request; its fields are RorRequestItems', the type the API serialises.
 */
public class RorInventoryRequest extends RorRequestItems {
}
