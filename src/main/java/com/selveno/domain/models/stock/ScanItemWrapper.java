package com.selveno.domain.models.stock;

import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;

import models.ScanListItemModel;
import targets.ItemType;

/**
 * A row of the usage request list: the item model it shows and the kind of row.
 */
public class ScanItemWrapper {

    private final ScanListItemModel model;

    private final ItemType type;

    public ScanItemWrapper(ScanListItemModel model, ItemType type) {
        this.model = model;
        this.type = type;
    }

    /**
     * Reference the item is requested under: its displayed id (item code, else product number,
     * else heiler number), null when it has none.
     */
    public String getReference() {
        ScanListItem item = item();
        if (item == null) {
            return null;
        }
        String id = item.getDisplayId();
        return id.isEmpty() ? null : id;
    }

    public String getDescription() {
        ScanListItem item = item();
        return item == null ? null : item.getDescription();
    }

    /**
     * The quantity to request: the edited quantity when there is one, else the item's quantity.
     */
    public Integer getQuantity() {
        ScanListItem item = item();
        if (item == null) {
            return null;
        }
        return item.updatedQuantity != null ? item.updatedQuantity : item.quantity;
    }

    /** The scanned item the row shows, null when it has none. */
    public ScanListItem getItem() {
        return item();
    }

    private ScanListItem item() {
        return model == null ? null : model.item;
    }
}
