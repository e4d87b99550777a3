/*
 * Callback that receives a list of scan items together with a view.
 */
package app.contractor.web;

import android.view.View;

import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;

import java.util.List;

public interface ScanListCallback {
    void showScanItems(List<ScanListItem> scanItems, View v);
}
