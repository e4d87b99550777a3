package app.stock;

/**
 * Kind of row in the completed shopping list: the filter header, special instructions, an express
 * order, or a completed replenishment item.
 */
public enum ItemType2 {
    FILTERITEM,
    SPECIALINSTRUCTIONS,
    ORDERITEM,
    RORCOMPLETEDLISTITEM
}
