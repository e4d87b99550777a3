package com.selveno.domain.models.stock;


/**
 * Response of saving a stock list item; its data is passed on to subscribers as it is.
 */
public class SubmitInventoryItemResponse {

    public Object data;
}
