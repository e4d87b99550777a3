package com.selveno.domain.models.stock.stockCardList;

import java.util.ArrayList;
import java.util.List;

/**
 * The stock lists of the customer.
 */
public class StockListResultData {

    public List<StockListItem> items = new ArrayList<>();
}
