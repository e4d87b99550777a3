package com.selveno.domain.models.stock;


/**
 * Body of creating a replenishment order request from stock; callers only use it as the request type.
 */
public class RorFromStockRequest {
}
