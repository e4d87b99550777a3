package models;

import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;

/**
 * A scanned stock list item as shown in a usage request list.
 */
public class ScanListItemModel {

    public final ScanListItem item;

    public ScanListItemModel(ScanListItem item) {
        this.item = item;
    }
}
