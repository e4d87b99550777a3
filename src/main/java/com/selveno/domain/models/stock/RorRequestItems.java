package com.selveno.domain.models.stock;


/**
 * Body of updating the items of a replenishment order request; callers only use it as the request type.
 */
public class RorRequestItems {
}
