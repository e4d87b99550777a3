package com.selveno.domain.models.stock;

import app.stock.ItemType2;
import com.selveno.domain.models.orders.ExpressOrder;

/**
 * A row of the completed shopping list built by the screen from the ROR and the express orders.
 */
public class RorListItem extends StockItem {

    public RorListItem(ItemType2 type) {
        super(type, null, null, null);
    }

    public RorListItem(ItemType2 type, String instructions) {
        super(type, instructions, null, null);
    }

    public RorListItem(ExpressOrder order, ItemType2 type) {
        super(type, null, order, null);
    }

    public RorListItem(RorCompletedItem completedItem, ItemType2 type) {
        super(type, null, null, completedItem);
    }

    /**
     * The ROR item of the row, null for other rows.
     */
    public RorCompletedItem getCompletedItem() {
        return getRorItem();
    }
}
