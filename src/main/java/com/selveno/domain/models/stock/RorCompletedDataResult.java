package com.selveno.domain.models.stock;


/**
 * Response of the replenishment order request lookup.
 */
public class RorCompletedDataResult {

    public RorCompletedData data;
}
