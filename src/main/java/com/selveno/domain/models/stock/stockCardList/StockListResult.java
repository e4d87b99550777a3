package com.selveno.domain.models.stock.stockCardList;


/**
 * Response of the stock lists request.
 */
public class StockListResult {

    public StockListResultData data;
}
