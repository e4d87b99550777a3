package com.selveno.domain.models.stock.inventoryListItem;

import java.util.ArrayList;

/**
 * The items of a stock list.
 */
public class InventoryListItemResultData {

    public ArrayList<ScanListItem> items = new ArrayList<>();
}
