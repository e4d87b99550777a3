package com.selveno.domain.models.stock;

import app.stock.ItemType2;
import com.selveno.domain.models.orders.ExpressOrder;

import java.util.Objects;

/**
 * One row of the completed shopping list: the filter header, the special instructions, an express
 * order or a completed ROR item, told apart by its type.
 */
public class StockItem {

    private ItemType2 type;

    private String instructions;

    private ExpressOrder order;

    private RorCompletedItem rorItem;

    protected StockItem(ItemType2 type, String instructions, ExpressOrder order, RorCompletedItem rorItem) {
        this.type = type;
        this.instructions = instructions;
        this.order = order;
        this.rorItem = rorItem;
    }

    public ItemType2 getType() {
        return type;
    }

    public String getInstructions() {
        return instructions;
    }

    public ExpressOrder getOrder() {
        return order;
    }

    public RorCompletedItem getRorItem() {
        return rorItem;
    }

    /**
     * Identity of the row for list diffing: the type together with the order, ROR item or
     * instructions it shows.
     */
    public long getId() {
        return Objects.hash(type, order, rorItem, instructions);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof StockItem)) {
            return false;
        }
        StockItem item = (StockItem) other;
        return type == item.type
                && Objects.equals(instructions, item.instructions)
                && order == item.order
                && rorItem == item.rorItem;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, instructions, System.identityHashCode(order), System.identityHashCode(rorItem));
    }
}
