package helpers;

import android.content.Context;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.contractor.web.DialogHelper;
import app.contractor.web.ScanListCallback;
import com.es.CEdev.R;
import com.selveno.domain.models.stock.ScanItemWrapper;
import com.selveno.domain.models.stock.StockSelection;
import com.selveno.domain.models.stock.UsageRequestItem;
import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;
import com.selveno.domain.models.stock.stockCardList.SupplierForConduit;

/**
 * Helpers of the truck usage request: checking PO numbers, turning the selected stock into
 * request items, marking items whose supplier cannot serve them, and sending auto-approved
 * requests through the screen's callback.
 */
public final class NumberParser {

    private static NumberParser instance;

    /** The screen that sends the request. */
    public ScanListCallback callback;

    private NumberParser() {
    }

    public static synchronized NumberParser getInstance() {
        if (instance == null) {
            instance = new NumberParser();
        }
        return instance;
    }

    /** The number in the text; 0 when the text is missing or not a whole number. */
    public static long parseLong(String text) {
        if (text == null) {
            return 0L;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException notANumber) {
            return 0L;
        }
    }

    /**
     * Whether the selection has PO numbers: with requireAll every selected item needs one,
     * otherwise one is enough. An empty selection has none.
     */
    public static boolean hasPoNumbers(LinkedHashMap<String, StockSelection> selection, boolean requireAll) {
        if (selection == null || selection.isEmpty()) {
            return false;
        }
        boolean any = false;
        for (StockSelection item : selection.values()) {
            boolean has = item != null && item.poNumber != null && !item.poNumber.trim().isEmpty();
            if (requireAll && !has) {
                return false;
            }
            any |= has;
        }
        return any;
    }

    /** Tells the user that a PO number is needed. */
    public static void showPoNumberMessage(Context context) {
        DialogHelper.showMessage(context, R.string.po_number_required, R.string.ok);
    }

    /** Makes the submit button usable again. */
    public static void resetView(View button) {
        if (button != null) {
            button.setEnabled(true);
        }
    }

    /** Adds one request item (identifier, reference, quantity, note and PO number) per selected stock entry. */
    public static void collectRequestItems(LinkedHashMap<String, StockSelection> selection, List<UsageRequestItem> requestItems) {
        if (selection == null) {
            return;
        }
        for (Map.Entry<String, StockSelection> entry : selection.entrySet()) {
            UsageRequestItem item = new UsageRequestItem();
            item.identifier = entry.getKey();
            StockSelection chosen = entry.getValue();
            item.reference = chosen == null ? null : chosen.reference;
            if (chosen != null) {
                item.quantity = chosen.quantity;
                item.note = chosen.note;
                item.poNumber = chosen.poNumber;
            }
            requestItems.add(item);
        }
    }

    /**
     * Marks the scanned items whose supplier is not among the suppliers of the list: their error
     * message says so when markMissing is set, and is cleared for items that can be supplied.
     */
    public void applySuppliers(List<ScanItemWrapper> items, List<SupplierForConduit> suppliers, Context context,
                               boolean markMissing) {
        if (items == null) {
            return;
        }
        for (ScanItemWrapper wrapper : items) {
            ScanListItem item = wrapper.getItem();
            if (item == null || item.supplierCode == null || item.supplierCode.isEmpty()) {
                continue;
            }
            boolean supplied = false;
            if (suppliers != null) {
                for (SupplierForConduit supplier : suppliers) {
                    supplied |= item.supplierCode.equalsIgnoreCase(supplier.getSupplierCode());
                }
            }
            item.errorMessage = (!supplied && markMissing) ? context.getString(R.string.supplier_unavailable) : "";
        }
    }

    /** Sends an auto-approved request: the screen's callback submits it right away. */
    public void submitWithAutoApprove(View button, List<ScanListItem> orders, Context context) {
        if (callback != null) {
            callback.showScanItems(orders, button);
        }
    }
}
