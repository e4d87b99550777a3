/*
 * Static helpers for stock lists: a case-insensitive text search over four item fields and a badge
 * binder that shows one of two counts with a matching tint.
 */
package app.contractor.web;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;
import com.selveno.domain.models.stock.stockCardList.StockListItem;

import java.util.Locale;

import resources.ColorIds;

public class StockListHelper {

    /**
     * Lowercases with the default locale and matches substrings in name, productInfo, image or
     * barcode; null fields never match, and query must be non-null.
     */
    public static boolean matchesSearch(ScanListItem item, String query) {
        boolean nameMatch = item.name != null && item.name
                .toLowerCase(Locale.getDefault())
                .contains(query.toLowerCase(Locale.getDefault()));
        boolean productInfoMatch = item.productInfo != null && item.productInfo
                .toLowerCase(Locale.getDefault())
                .contains(query.toLowerCase(Locale.getDefault()));
        boolean imageMatch = item.image != null && item.image
                .toLowerCase(Locale.getDefault())
                .contains(query.toLowerCase(Locale.getDefault()));

        boolean barcodeMatch = item.barcode != null && item.barcode
                .toLowerCase(Locale.getDefault())
                .contains(query.toLowerCase(Locale.getDefault()));

        return nameMatch || productInfoMatch || imageMatch || barcodeMatch;
    }

    public static void bindStockCount(Context ctx, TextView view, StockListItem item) {
        String text = "";
        int colorId = 0;
        boolean handled = false;

        // The primary count wins whenever it is positive; the secondary count is used only when
        // the primary is null or not positive.
        if(item.primaryCount != null && item.primaryCount > 0) {
            text = item.primaryCount.toString();
            colorId = ColorIds.primary_count_color;
            handled = true;
        } else if(item.secondaryCount != null && item.secondaryCount > 0) {
            text = item.secondaryCount.toString();
            colorId = ColorIds.secondary_count_color;
            handled = true;
        }

        // When neither count is positive, the view is left as it was, neither cleared nor hidden.
        if(handled) {
            view.setText(text);
            Utility.tintDrawable(ctx, view.getBackground(), colorId);
            view.setVisibility(View.VISIBLE);
        }
    }

}
