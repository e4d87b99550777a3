package mappers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;

/**
 * Shapes the items of a stock list, an order list or a job for the lists that show them.
 */
public final class ScanListMapper {

    private ScanListMapper() {
    }

    /**
     * The items of a manual pick, by name, after an empty entry that stands for the list's header
     * row (the manual pick list shows its header at position 0).
     */
    public static List<ScanListItem> map(List<ScanListItem> items) {
        List<ScanListItem> mapped = new ArrayList<>();
        mapped.add(new ScanListItem());
        mapped.addAll(byName(items));
        return mapped;
    }

    /** The items of a job, by name. */
    public static List<ScanListItem> toScanList(List<ScanListItem> items) {
        return byName(items);
    }

    /** The items of a stock list, by name. */
    public static List<ScanListItem> toStockList(List<ScanListItem> items) {
        return byName(items);
    }

    /**
     * The items of an order list in picking order: by bin location (items without one last),
     * then by name.
     */
    public static List<ScanListItem> toOrderList(List<ScanListItem> items) {
        List<ScanListItem> ordered = withoutNulls(items);
        Collections.sort(ordered, new Comparator<ScanListItem>() {
            @Override
            public int compare(ScanListItem a, ScanListItem b) {
                boolean aHas = a.binLocation != null && !a.binLocation.isEmpty();
                boolean bHas = b.binLocation != null && !b.binLocation.isEmpty();
                if (aHas != bHas) {
                    return aHas ? -1 : 1;
                }
                int byBin = aHas ? a.binLocation.compareToIgnoreCase(b.binLocation) : 0;
                return byBin != 0 ? byBin : a.compareTo(b);
            }
        });
        return ordered;
    }

    private static List<ScanListItem> byName(List<ScanListItem> items) {
        List<ScanListItem> sorted = withoutNulls(items);
        Collections.sort(sorted);
        return sorted;
    }

    private static List<ScanListItem> withoutNulls(List<ScanListItem> items) {
        List<ScanListItem> copy = new ArrayList<>();
        if (items != null) {
            for (ScanListItem item : items) {
                if (item != null) {
                    copy.add(item);
                }
            }
        }
        return copy;
    }
}
