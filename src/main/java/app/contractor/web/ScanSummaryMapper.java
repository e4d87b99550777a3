/*
 * Turns scanned list items into ScanSummary objects for a stock job. Both factory methods delegate
 * line building to buildLineItems, which copies quantity, pending quantity and product fields,
 * replacing null counts with 0. A summary built from a PendingJob copies its ids and dates, while
 * one built for a single item stamps the current date in a display form and an API form.
 */
package app.contractor.web;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJob;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import scan.ScanLineItem;
import inventory.ScanSummary;

public class ScanSummaryMapper {

    public static String getCurrentDateText(Activity activity) {
        return Utility.formatDateTimeCalendar(
                activity,
                Calendar.getInstance());
    }

    /**
     * Keeps a line when its quantity is non-zero, negatives included, or its pending quantity is
     * positive: quantity 0 with pending 2 is kept, and 0 with 0 is dropped.
     */
    private static void addIfVisible(
            ScanListItem item,
            List<ScanLineItem> items,
            ScanLineItem scanLineItem) {
        boolean show = false;
        if(scanLineItem.quantity.intValue() != 0) {
            show = true;
        }
        if(scanLineItem.pendingQuantity.intValue() > 0) {
            show = true;
        }

        if(show) {
            items.add(scanLineItem);
        }
    }

    /**
     * Copies the job's ids and start and end dates as they are; no displayDate or apiDate is set
     * here.
     */
    @NonNull
    public static ScanSummary createSummaryFromJob(PendingJob job, List<ScanListItem> itemsList) {
        ScanSummary summary = new ScanSummary();
        summary.jobId = job.jobId;
        summary.stockId = job.stockId;
        summary.endDate = job.endDate;
        summary.startDate = job.startDate;

        summary.lineItems = buildLineItems(itemsList);

        return summary;
    }

    /**
     * A null jobId becomes 0; stockId is stored as given, null included.
     */
    @NonNull
    public static ScanSummary createSummaryForItem(
            ScanListItem newItem,
            Integer jobId,
            Integer stockId,
            Activity activity) {
        ScanSummary summary = new ScanSummary();


        if(jobId != null) {
            summary.jobId = jobId;
        } else {
            summary.jobId = 0;
        }

        summary.stockId = stockId;

        summary.displayDate = getCurrentDateText(activity);

        summary.apiDate = Utility.formatApiCalendar(activity, Calendar.getInstance());

        summary.lineItems = buildLineItems(new ArrayList<>(Arrays.asList(newItem)));
        return summary;
    }

    /**
     * Lists with more than one item are filtered: items with an error message and lines that
     * addIfVisible rejects are skipped. A single item is converted as is, without either filter.
     */
    public static List<ScanLineItem> buildLineItems(List<ScanListItem> itemsList) {
        List<ScanLineItem> items = new ArrayList<>();
        if (itemsList.size() > 1) {
            for (ScanListItem item : itemsList) {

                // errorMessage is read directly, so it must be non-null for every item in a
                // multi-item list.
                if (!item.errorMessage.isEmpty()) {
                    continue;
                }

                ScanLineItem scanLineItem = new ScanLineItem();


                scanLineItem.quantity = item.quantity != null ? item.quantity : 0;

                scanLineItem.productId = item.productId;
                scanLineItem.productCode = item.productCode;

                scanLineItem.pendingQuantity = item.pendingQuantity != null ? item.pendingQuantity : 0;

                addIfVisible(item, items, scanLineItem);
            }
        } else {
            // Requires at least one item; an empty list makes get(0) throw.
            ScanListItem item = itemsList.get(0);

            ScanLineItem scanLineItem = new ScanLineItem();
            scanLineItem.quantity = item.quantity != null ? item.quantity : 0;
            scanLineItem.productId = item.productId;
            scanLineItem.productCode = item.productCode;
            scanLineItem.pendingQuantity = item.pendingQuantity != null ? item.pendingQuantity : 0;
            items.add(scanLineItem);

        }
        return items;
    }


}
