package com.selveno.domain.models.stock;


/**
 * Response of creating a replenishment order request; callers only use it as the response type.
 */
public class RorResponse extends ReplenishmentOrderResponse {
}
