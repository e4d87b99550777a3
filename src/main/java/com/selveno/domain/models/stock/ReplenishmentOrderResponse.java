package com.selveno.domain.models.stock;


/**
 * Response of a replenishment order; its data is passed on to subscribers as it is.
 */
public class ReplenishmentOrderResponse {

    public Object data;
}
