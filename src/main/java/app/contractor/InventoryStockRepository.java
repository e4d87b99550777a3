/*
 * Runs the stock and inventory requests of StockApi and hands each outcome to screens through a
 * pair of Subject2 fields per operation, one for success and one for failure. Most public methods
 * build a request model and subscribe on IoScheduler, observe on MainScheduler, log through the
 * Logger, and publish the response (or its data) or the error. The shared scanListItems list is
 * filled by requestInventoryListItems or requestPendingJobDetails and read locally by
 * findScanListItem and getNonZeroScanListItems, so those lookups only reflect the most recent
 * successful load. The three StockSource overrides return Singles that start their request on
 * subscription; getStockList adapts the subject-based requestStockList into a Single. The
 * replenishment-order methods build their own StockApi client with the header interceptor and
 * 30-second timeouts.
 */
package app.contractor;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.Nullable;

import api.StockApi;

import com.es.CEdev.utils.RequestInterceptor;
import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.domain.models.productDetail.inventorySuccess.SuccessResultsInventory;
import com.selveno.domain.models.stock.ManualReplenishmentRequest;
import com.selveno.domain.models.stock.ReplenishmentItem;
import com.selveno.domain.models.stock.ReplenishmentOrderRequest;
import com.selveno.domain.models.stock.ReplenishmentOrderResponse;
import com.selveno.domain.models.stock.RorCompletedData;
import com.selveno.domain.models.stock.RorCompletedDataResult;
import com.selveno.domain.models.stock.RorInventoryItem;
import com.selveno.domain.models.stock.RorInventoryRequest;
import com.selveno.domain.models.stock.RorInventoryResponse;
import com.selveno.domain.models.stock.SubmitInventoryItemRequest;
import com.selveno.domain.models.stock.SubmitInventoryItemResponse;
import com.selveno.domain.models.stock.inventoryListItem.InventoryListItemResult;
import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;
import com.selveno.domain.models.stock.scanAndStockTruck.AvailableShoppingListResult;
import com.selveno.domain.models.stock.scanAndStockTruck.CombineListsFromJobsResults;
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJob;
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJobResult;
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJobsListResult;
import com.selveno.domain.models.stock.stockCardList.ShoppingListDetailsResult;
import com.selveno.domain.models.stock.stockCardList.StockListItem;
import com.selveno.domain.models.stock.stockCardList.StockListResult;
import com.selveno.domain.models.stock.stockCardList.StockListResultData;

import config.AppConstants;

import app.repository.RelayState;
import app.repository.StockSource;

import app.locator.ServiceLocator;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;

import logging.Logger;

import inventory.InventoryUpdate;
import models.OrderStatusUpdate;
import models.ReportRequest;
import inventory.ScanSummary;
import inventory.UpdateResponse;

import network.RetrofitFactory;

import rx.Subscriber;
import rx.Subscription;

import subjects.Subject2;

import schedulers.MainScheduler;

import preferences.AppPreferences;
import app.contractor.web.HttpErrors;

import schedulers.IoScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class InventoryStockRepository implements StockSource {
    /**
     * Tag passed to every log and logError call made by this class.
     */
    private static final String TAG = "o0";

    /**
     * The Logger taken from ServiceLocator in the constructor; every request callback logs through
     * it, with level 'v' for success and completion and 'e' for errors.
     */
    public Logger inventoryJobApi;
    /**
     * Item list shared by the lookup methods. It starts empty and is replaced, not merged, by each
     * successful requestInventoryListItems or requestPendingJobDetails, so lookups search
     * whichever of those loaded last.
     */
    private List<ScanListItem> scanListItems;
    /**
     * Each request method publishes its result on one subject and its failure on a paired error
     * subject. Most error subjects carry th.getMessage() as a String, while stockListErrorSubject,
     * orderFromRorErrorSubject, rorInventoryItemsCompleteErrorSubject,
     * updateInventoryOrderErrorSubject and rorShoppingListDetailsErrorSubject carry the Throwable
     * itself.
     */
    public Subject2<StockListResultData> stockListSubject;
    public Subject2<Throwable> stockListErrorSubject;
    public Subject2<Object> inventoryListSubject;
    public Subject2<Object> inventoryListErrorSubject;
    public Subject2<Object> inventoryListOfflineErrorSubject;
    /**
     * The two replenishment-order success subjects receive the whole ReplenishmentOrderResponse,
     * not its data field.
     */
    public Subject2<ReplenishmentOrderResponse> replenishmentOrderWithCommentSubject;
    public Subject2<Object> replenishmentOrderWithCommentErrorSubject;
    public Subject2<ReplenishmentOrderResponse> replenishmentOrderSubject;
    public Subject2<Object> replenishmentOrderErrorSubject;
    public Subject2<Object> submitInventoryItemSubject;
    public Subject2<Object> submitInventoryItemErrorSubject;
    public Subject2<Object> rorInventoryItemsSubject;
    public Subject2<Object> rorInventoryItemsSubmittedSubject;
    public Subject2<Object> rorInventoryItemsCompleteSubject;
    public Subject2<Object> rorInventoryItemsCompleteErrorSubject;
    public Subject2<Object> pendingJobsSubject;
    public Subject2<Object> pendingJobsOfflineErrorSubject;
    public Subject2<Object> pendingJobsOfflineErrorSubjectAlt;

    public Subject2<Object> createInventoryJobItemsErrorSubject;
    public Subject2<Object> createInventoryJobItemsSubject;

    public Subject2<Object> createInventoryJobErrorSubject;
    public Subject2<Object> createInventoryJobSubject;

    /**
     * Receives the data field of the RorCompletedDataResult from getOrderFromRor.
     */
    public Subject2<RorCompletedData> orderFromRorSubject;
    public Subject2<Throwable> orderFromRorErrorSubject;

    public Subject2<Object> combineInventoryJobsErrorSubject;
    public Subject2<Object> combineInventoryJobsSubject;
    public Subject2<Object> combineInventoryJobsOfflineErrorSubject;

    public Subject2<Object> updateInventoryJobErrorSubject;
    public Subject2<Object> updateInventoryJobSubject;

    public Subject2<Object> createManualPickErrorSubject;
    public Subject2<Object> createManualPickSubject;
    public Subject2<Boolean> shoppingListBooleanSubject;
    public Subject2<Integer> shoppingListIntegerSubject;
    public Subject2<Object> shoppingListErrorSubject;
    public Subject2<InventoryUpdate> shoppingListSubject;
    public Subject2<PendingJob> pendingJobSubject;
    public Subject2<Object> updateInventoryOrderSubject;
    public Subject2<Object> updateInventoryOrderErrorSubject;
    public Subject2<Object> replenishmentOrderRorSubject;
    public Subject2<Object> replenishmentOrderRorErrorSubject;
    public Subject2<Object> generateReportSubject;
    public Subject2<Object> generateReportErrorSubject;
    public Subject2<Object> rorShoppingListDetailsSubject;
    public Subject2<Object> rorShoppingListDetailsErrorSubject;
    /** A scanned item (ScanListItem) saved to a job; the stock list screen updates its row. */
    public Subject2<Object> scannedItemSubject = Subject2.create();
    /** The job id scanned items were saved under; the stock list screen follows it. */
    public Subject2<Integer> jobIdSubject = Subject2.create();
    /** Whether the stock list screen should load the job items again when it comes back. */
    public Subject2<Boolean> reloadFlagSubject = Subject2.create();
    /**
     * Built from the context in the constructor and added to the OkHttp clients that the
     * replenishment-order methods build for themselves.
     */
    public RequestInterceptor headerInterceptor;
    /**
     * Used for the RequestInterceptor and for reading the last sign-in email from AppPreferences
     * when a replenishment order is built.
     */
    private Context context;

    /**
     * All subjects are created here, before any request method can run, so screens can subscribe
     * to a subject before its first result or error is published.
     */
    public InventoryStockRepository(Context context) {
        this.context = context;
        headerInterceptor = new RequestInterceptor(context);
        ServiceLocator.get(LoginNavigator.class);
        // An empty list, not null, so findScanListItem returns null and getNonZeroScanListItems
        // returns an empty list until a load succeeds.
        scanListItems = new ArrayList<>();
        stockListSubject = Subject2.create();
        stockListErrorSubject = Subject2.create();
        Subject2.create();
        Subject2.create();
        Subject2.create();
        inventoryListSubject = Subject2.create();
        inventoryListErrorSubject = Subject2.create();
        inventoryListOfflineErrorSubject = Subject2.create();
        replenishmentOrderWithCommentSubject = Subject2.create();
        replenishmentOrderWithCommentErrorSubject = Subject2.create();
        replenishmentOrderSubject = Subject2.create();
        replenishmentOrderErrorSubject = Subject2.create();
        submitInventoryItemSubject = Subject2.create();
        submitInventoryItemErrorSubject = Subject2.create();
        Subject2.create();
        Subject2.create();
        Subject2.create();
        rorInventoryItemsSubject = Subject2.create();
        rorInventoryItemsSubmittedSubject = Subject2.create();
        rorInventoryItemsCompleteSubject = Subject2.create();
        rorInventoryItemsCompleteErrorSubject = Subject2.create();
        Subject2.create();
        Subject2.create();
        Subject2.create();
        pendingJobsSubject = Subject2.create();
        pendingJobsOfflineErrorSubject = Subject2.create();
        pendingJobsOfflineErrorSubjectAlt = Subject2.create();
        createInventoryJobItemsErrorSubject = Subject2.create();
        createInventoryJobItemsSubject = Subject2.create();
        createInventoryJobErrorSubject = Subject2.create();
        createInventoryJobSubject = Subject2.create();
        orderFromRorSubject = Subject2.create();
        orderFromRorErrorSubject = Subject2.create();
        combineInventoryJobsErrorSubject = Subject2.create();
        combineInventoryJobsSubject = Subject2.create();
        combineInventoryJobsOfflineErrorSubject = Subject2.create();
        updateInventoryJobErrorSubject = Subject2.create();
        updateInventoryJobSubject = Subject2.create();
        createManualPickErrorSubject = Subject2.create();
        createManualPickSubject = Subject2.create();
        shoppingListBooleanSubject = Subject2.create();
        shoppingListIntegerSubject = Subject2.create();
        shoppingListErrorSubject = Subject2.create();
        shoppingListSubject = Subject2.create();
        pendingJobSubject = Subject2.create();
        updateInventoryOrderSubject = Subject2.create();
        updateInventoryOrderErrorSubject = Subject2.create();
        // Every request callback logs through this field, so it has to be set before any request
        // method is called; the constructor sets it.
        inventoryJobApi = ServiceLocator.get(Logger.class);
        replenishmentOrderRorSubject = Subject2.create();
        replenishmentOrderRorErrorSubject = Subject2.create();
        generateReportSubject = Subject2.create();
        generateReportErrorSubject = Subject2.create();
        rorShoppingListDetailsSubject = Subject2.create();
        rorShoppingListDetailsErrorSubject = Subject2.create();
    }

    /**
     * Tests the item at index against five codes in turn: product number, UPC, manufacturer
     * number, barcode and alternate code. Each test skips a null field and ignores case, and the
     * first hit returns true. For example, code "abc123" matches an item whose upc is "ABC123".
     * The index has to be valid for scanListItems.
     */
    private boolean matchesAnyCode(String code, int index) {
        return (this.scanListItems.get(index).productNumber != null && this.scanListItems.get(index).productNumber.equalsIgnoreCase(code)) || (this.scanListItems.get(index).upc != null && this.scanListItems.get(index).upc.equalsIgnoreCase(code)) || ((this.scanListItems.get(index).manufacturerNumber != null && this.scanListItems.get(index).manufacturerNumber.equalsIgnoreCase(code)) || ((this.scanListItems.get(index).barcode != null && this.scanListItems.get(index).barcode.equalsIgnoreCase(code)) || (this.scanListItems.get(index).alternateCode != null && this.scanListItems.get(index).alternateCode.equalsIgnoreCase(code))));
    }

    /**
     * Logs the success and completes the Single from getAvailableShoppingList with the API result.
     */
    private void onAvailableShoppingListSuccess(SingleEmitter singleEmitter, AvailableShoppingListResult availableShoppingListResults) {
        this.inventoryJobApi.log(TAG, 'v', "onSuccess/requestTruckAvailableShoppingLists");
        singleEmitter.onSuccess(availableShoppingListResults);
    }

    /**
     * Logs the failure message and fails the Single from getAvailableShoppingList with the same
     * Throwable.
     */
    private void onAvailableShoppingListError(SingleEmitter singleEmitter, Throwable th) {
        this.inventoryJobApi.logError(TAG, 'e', th.getMessage(), true);
        singleEmitter.onError(th);
    }

    /**
     * Called once for each subscription to the Single from getAvailableShoppingList. There is no
     * observeOn, so the emitter is signalled on whatever thread the API call delivers on, and
     * callers pick their own observer thread.
     */
    private void requestAvailableShoppingLists(int listId, int version, SingleEmitter<AvailableShoppingListResult> singleEmitter) throws Throwable {
        ServiceLocator.get(StockApi.class).getAvailableShoppingLists(listId, version).subscribeOn(IoScheduler.get()).subscribe(result -> onAvailableShoppingListSuccess(singleEmitter, result), th -> onAvailableShoppingListError(singleEmitter, th));
    }

    /**
     * Logs the success and completes the Single from getPendingJobs with the list result.
     */
    private void onPendingJobsSuccess(SingleEmitter singleEmitter, PendingJobsListResult inventoryJobPendingListResults) {
        this.inventoryJobApi.log(TAG, 'v', "onSuccess/requestPendingJobsLists");
        singleEmitter.onSuccess(inventoryJobPendingListResults);
    }

    /**
     * Logs the failure message and fails the Single from getPendingJobs with the same Throwable.
     */
    private void onPendingJobsError(SingleEmitter singleEmitter, Throwable th) {
        this.inventoryJobApi.logError(TAG, 'e', th.getMessage(), true);
        singleEmitter.onError(th);
    }

    /**
     * Called once for each subscription to the Single from getPendingJobs. As with the
     * shopping-list request, results reach the emitter on the thread the API call delivers on.
     */
    private void requestPendingJobsLists(int listId, SingleEmitter<PendingJobsListResult> singleEmitter) throws Throwable {
        ServiceLocator.get(StockApi.class).getOutstandingJobs(listId).subscribeOn(IoScheduler.get()).subscribe(result -> onPendingJobsSuccess(singleEmitter, result), th -> onPendingJobsError(singleEmitter, th));
    }

    /**
     * Both subjects are subscribed before requestStockList fires, so a response that arrives
     * quickly still reaches this emitter. If requestStockList moved above the subscriptions, an
     * early result or error would be lost. Both subscriptions are released once the emitter is
     * done or disposed.
     */
    private void loadStockList(SingleEmitter<StockListResultData> singleEmitter) throws Throwable {
        // Any StockListResultData published on stockListSubject while this subscription is live
        // completes the emitter, whichever requestStockList call produced it.
        Subscription result = this.stockListSubject.subscribe(singleEmitter::onSuccess, th -> singleEmitter.onError(th));
        // The error subject delivers failures as ordinary items, so its onNext handler is the path
        // that fails the emitter.
        Subscription error = this.stockListErrorSubject.subscribe(th -> singleEmitter.onError(th), th -> singleEmitter.onError(th));
        // Releasing both subscriptions on dispose or completion keeps a finished emitter from
        // staying attached to the shared subjects.
        singleEmitter.setCancellable(() -> { result.unsubscribe(); error.unsubscribe(); });
        requestStockList();
    }

    /**
     * Joins the ids of the selected items only, in list order, with no separator before the first
     * id. For example, items with id 5 (selected), 8 (not selected) and 12 (selected) give "5,12".
     * When nothing is selected the result is an empty string.
     */
    private String buildCommaSeparatedIds(ArrayList<StockListItem> items) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        Iterator<StockListItem> it = items.iterator();
        while (it.hasNext()) {
            StockListItem next = it.next();
            if (next.selected) {
                // The first flag puts a comma before every id except the first one appended.
                if (!first) {
                    sb.append(",");
                } else {
                    first = false;
                }
                sb.append(next.id);
            }
        }
        return sb.toString();
    }

    /**
     * Same as requestInventoryListItems with includeManualPick set to false.
     */
    public void requestInventoryListItem(int listId) {
        requestInventoryListItems(listId, false);
    }

    /**
     * Loads the items of one inventory list and replaces the shared scanListItems with them.
     * Screens get the result on inventoryListSubject and failures on one of two error subjects.
     */
    public void requestInventoryListItems(int listId, boolean includeManualPick) {
        ServiceLocator.get(StockApi.class).getInventoryItem(listId, includeManualPick).subscribeOn(IoScheduler.get()).observeOn(MainScheduler.get()).subscribe(new Subscriber<InventoryListItemResult>() {
            @Override
            public void onNext(InventoryListItemResult inventoryListItemResponse) {
                // This assigns a reference, so scanListItems and data.items are the same list
                // object from here on.
                InventoryStockRepository.this.scanListItems = inventoryListItemResponse.data.items;
                // Sorts by ScanListItem's natural ordering. Because the list is shared with
                // data.items, subscribers also receive the sorted order, and findScanListItem
                // returns the first match in that order.
                Collections.sort(InventoryStockRepository.this.scanListItems);
                InventoryStockRepository.this.inventoryListSubject.onNext(inventoryListItemResponse.data);
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onSuccess/requestInventoryListItem");
            }

            @Override
            public void onCompleted() {
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onComplete/requestInventoryListItem");
            }

            @Override
            public void onError(Throwable th) {
                // Failures that HttpErrors reports as unauthorized or forbidden go to
                // inventoryListOfflineErrorSubject. Any other failure goes to
                // inventoryListErrorSubject. Either way, only the message is published.
                if (HttpErrors.isUnauthorizedOrForbidden(th)) {
                    InventoryStockRepository.this.inventoryListOfflineErrorSubject.onNext(th.getMessage());
                } else {
                    InventoryStockRepository.this.inventoryListErrorSubject.onNext(th.getMessage());
                }
                InventoryStockRepository.this.inventoryJobApi.logError(InventoryStockRepository.TAG, 'e', th.getMessage(), true);
            }
        });
    }

    /**
     * Fetches the stock list with the region and version parameters from buildRequestParams. It
     * publishes to the subjects that loadStockList listens on, so any call here also completes a
     * Single from getStockList that is waiting at the time.
     */
    public void requestStockList() {
        ServiceLocator.get(StockApi.class).getStockList(buildRequestParams()).subscribeOn(IoScheduler.get()).observeOn(MainScheduler.get()).subscribe(new Subscriber<StockListResult>() {
            @Override
            public void onNext(StockListResult stockListResults) {
                // Only the data field of the result is published.
                InventoryStockRepository.this.stockListSubject.onNext(stockListResults.data);
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onSuccess/requestStockList");
            }

            @Override
            public void onCompleted() {
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onComplete/requestStockList");
            }

            @Override
            public void onError(Throwable th) {
                // The Throwable itself is published, not its message, so loadStockList can pass it
                // to its emitter.
                InventoryStockRepository.this.stockListErrorSubject.onNext(th);
                InventoryStockRepository.this.inventoryJobApi.logError(InventoryStockRepository.TAG, 'e', th.getMessage(), true);
            }
        });
    }

    /**
     * Submits the item with its notes and no branch information.
     */
    public void submitScanListItem(ScanListItem scanListItem) {
        submitInventoryListItem(scanListItem, false);
    }

    /**
     * Takes the branch id and available quantity from the branchInventory of dataInventory.
     * dataInventory and its branchInventory must not be null.
     */
    public void submitInventoryItemFromBranch(ScanListItem scanListItem, DataInventory dataInventory, boolean withoutNotes) {
        submitInventoryListItemWithBranch(scanListItem, dataInventory.branchInventory.branchId, dataInventory.branchInventory.availableQuantity, withoutNotes);
    }

    /**
     * Picks the branch and quantity to submit with the item. When results has entries, the first
     * entry overrides both the branchId argument and the quantity. When results is empty, the
     * branchId argument is kept ("-1" if it was null) and the quantity is 0.
     */
    public void submitInventoryItemFromResults(ScanListItem scanListItem, SuccessResultsInventory successResultsInventory, boolean withoutNotes, String branchId) {
        // For example, a null branchId with empty results submits branch "-1" and quantity 0.
        if (branchId == null) {
            branchId = "-1";
        }
        int availableQuantity = 0;
        // results must not be null. Only the first entry is read, and any others are ignored.
        if (!successResultsInventory.results.isEmpty()) {
            branchId = successResultsInventory.results.get(0).branchInventory.branchId;
            availableQuantity = successResultsInventory.results.get(0).branchInventory.availableQuantity;
        }
        submitInventoryListItemWithBranch(scanListItem, branchId, availableQuantity, withoutNotes);
    }

    /**
     * Sends the item's list id, item id, order quantity, optional notes, bin location and the
     * given branch data to updateInventoryListItemBinInfo. Success publishes the response data on
     * submitInventoryItemSubject, and failure publishes the message on
     * submitInventoryItemErrorSubject.
     */
    public void submitInventoryListItemWithBranch(ScanListItem scanListItem, String branchId, int availableQuantity, boolean withoutNotes) {
        StockApi stockApi = ServiceLocator.get(StockApi.class);
        SubmitInventoryItemRequest request = new SubmitInventoryItemRequest();
        request.listId = scanListItem.listId;
        request.itemId = scanListItem.itemId;
        // When withoutNotes is true, the item's notes are left out of the request.
        request.notes = withoutNotes ? null : scanListItem.notes;
        // The request quantity comes from orderQuantity, not from the item's quantity field.
        request.quantity = scanListItem.orderQuantity;
        request.branchId = branchId;
        request.availableQuantity = availableQuantity;
        request.binLocation = scanListItem.binLocation;
        // The list id and item id go both into the path arguments and into the request body.
        stockApi.updateInventoryListItemBinInfo(request.listId, request.itemId, request).subscribeOn(IoScheduler.get()).observeOn(MainScheduler.get()).subscribe(new Subscriber<SubmitInventoryItemResponse>() {
            @Override
            public void onNext(SubmitInventoryItemResponse submitInventoryItemResponse) {
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onSuccess/submitInventoryListItem");
                // This shares a subject with submitInventoryListItem, so a subscriber cannot tell
                // which of the two calls produced a given result.
                InventoryStockRepository.this.submitInventoryItemSubject.onNext(submitInventoryItemResponse.data);
            }

            @Override
            public void onCompleted() {
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onComplete/submitInventoryListItem");
            }

            @Override
            public void onError(Throwable th) {
                InventoryStockRepository.this.inventoryJobApi.logError(InventoryStockRepository.TAG, 'e', th.getMessage(), true);
                InventoryStockRepository.this.submitInventoryItemErrorSubject.onNext(th.getMessage());
            }
        });
    }

    /**
     * Calls the same endpoint as submitInventoryListItemWithBranch, but sets only list id, item
     * id, notes and quantity. Branch id, available quantity and bin location keep whatever values
     * a new SubmitInventoryItemRequest starts with.
     */
    public void submitInventoryListItem(ScanListItem scanListItem, boolean withoutNotes) {
        StockApi stockApi = ServiceLocator.get(StockApi.class);
        SubmitInventoryItemRequest request = new SubmitInventoryItemRequest();
        request.listId = scanListItem.listId;
        request.itemId = scanListItem.itemId;
        request.notes = withoutNotes ? null : scanListItem.notes;
        request.quantity = scanListItem.orderQuantity;
        stockApi.updateInventoryListItemBinInfo(request.listId, request.itemId, request).subscribeOn(IoScheduler.get()).observeOn(MainScheduler.get()).subscribe(new Subscriber<SubmitInventoryItemResponse>() {
            @Override
            public void onNext(SubmitInventoryItemResponse submitInventoryItemResponse) {
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onSuccess/submitInventoryListItem");
                InventoryStockRepository.this.submitInventoryItemSubject.onNext(submitInventoryItemResponse.data);
            }

            @Override
            public void onCompleted() {
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onComplete/submitInventoryListItem");
            }

            @Override
            public void onError(Throwable th) {
                InventoryStockRepository.this.inventoryJobApi.logError(InventoryStockRepository.TAG, 'e', th.getMessage(), true);
                InventoryStockRepository.this.submitInventoryItemErrorSubject.onNext(th.getMessage());
            }
        });
    }

    /**
     * Creates a replenishment order for jobId with an empty comment, the given items and scanned
     * items, and the complete flag. Success publishes the whole response on
     * replenishmentOrderSubject, and failure publishes the message on
     * replenishmentOrderErrorSubject.
     */
    public void submitReplenishmentOrder(Integer jobId, List<ReplenishmentItem> items, boolean complete, List<ScanListItem> scanItems) {
        // A fresh client is built on every call, from the OkHttpClient.Builder in ServiceLocator,
        // with the header interceptor and 30-second connect and read timeouts. The result is a
        // StockApi separate from the one ServiceLocator provides.
        StockApi stockApi = RetrofitFactory.create(StockApi.class, AppConstants.BASE_URL, ServiceLocator.get(OkHttpClient.Builder.class).addInterceptor(this.headerInterceptor).connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build());
        ReplenishmentOrderRequest orderRequest = new ReplenishmentOrderRequest();
        // The order carries the email last used to sign in, read from AppPreferences with this
        // repository's context.
        orderRequest.email = ServiceLocator.get(AppPreferences.class).getLastEmailUsedToSignIn(this.context);
        orderRequest.jobId = jobId;
        // A fixed source code; submitReplenishmentOrderFromRor sends a different one.
        orderRequest.source = "DMI";
        // An empty string, not null, is sent when there is no comment.
        orderRequest.comment = "";
        orderRequest.complete = complete;
        orderRequest.items = items;
        orderRequest.scanItems = scanItems;
        stockApi.createRor(orderRequest).subscribeOn(IoScheduler.get()).observeOn(MainScheduler.get()).subscribe(new Subscriber<ReplenishmentOrderResponse>() {
            @Override
            public void onNext(ReplenishmentOrderResponse submitInventoryItemResponse) {
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onSuccess/submitReplenishmentOrderRequest");
                InventoryStockRepository.this.replenishmentOrderSubject.onNext(submitInventoryItemResponse);
            }

            @Override
            public void onCompleted() {
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onComplete/submitReplenishmentOrderRequest");
            }

            @Override
            public void onError(Throwable th) {
                InventoryStockRepository.this.inventoryJobApi.logError(InventoryStockRepository.TAG, 'e', th.getMessage(), true);
                InventoryStockRepository.this.replenishmentOrderErrorSubject.onNext(th.getMessage());
            }
        });
    }

    /**
     * Same request as submitReplenishmentOrder except that the comment comes from the caller.
     * Results and failures go to their own pair of subjects, so screens using the two methods do
     * not receive each other's results.
     */
    public void submitReplenishmentOrderWithComment(Integer jobId, List<ReplenishmentItem> items, boolean complete, List<ScanListItem> scanItems, String comment) {
        StockApi stockApi = RetrofitFactory.create(StockApi.class, AppConstants.BASE_URL, ServiceLocator.get(OkHttpClient.Builder.class).addInterceptor(this.headerInterceptor).connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build());
        ReplenishmentOrderRequest orderRequest = new ReplenishmentOrderRequest();
        orderRequest.email = ServiceLocator.get(AppPreferences.class).getLastEmailUsedToSignIn(this.context);
        orderRequest.jobId = jobId;
        orderRequest.source = "DMI";
        orderRequest.comment = comment;
        orderRequest.complete = complete;
        orderRequest.items = items;
        orderRequest.scanItems = scanItems;
        stockApi.createRor(orderRequest).subscribeOn(IoScheduler.get()).observeOn(MainScheduler.get()).subscribe(new Subscriber<ReplenishmentOrderResponse>() {
            @Override
            public void onNext(ReplenishmentOrderResponse submitInventoryItemResponse) {
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onSuccess/submitReplenishmentOrderRequest");
                InventoryStockRepository.this.replenishmentOrderWithCommentSubject.onNext(submitInventoryItemResponse);
            }

            @Override
            public void onCompleted() {
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onComplete/submitReplenishmentOrderRequest");
            }

            @Override
            public void onError(Throwable th) {
                InventoryStockRepository.this.inventoryJobApi.logError(InventoryStockRepository.TAG, 'e', th.getMessage(), true);
                InventoryStockRepository.this.replenishmentOrderWithCommentErrorSubject.onNext(th.getMessage());
            }
        });
    }

    /**
     * Sends the items and complete flag of order orderId to updateRorRequestItems. Success is
     * published on rorInventoryItemsSubmittedSubject. A failure publishes the Throwable on
     * rorInventoryItemsSubject.
     */
    public void submitRorInventoryListItems(String orderId, String reference, List<RorInventoryItem> items, boolean complete) {
        RorInventoryRequest rorRequest = new RorInventoryRequest();
        rorRequest.orderId = orderId;
        rorRequest.reference = reference;
        rorRequest.items = items;
        rorRequest.complete = complete;
        // The order id appears both in the path argument and in the request body.
        ServiceLocator.get(StockApi.class).updateRorRequestItems(orderId, rorRequest).subscribeOn(IoScheduler.get()).observeOn(MainScheduler.get()).subscribe(new Subscriber<RorInventoryResponse>() {
            @Override
            public void onNext(RorInventoryResponse response) {
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onSuccess/submitRorInventoryListItems");
                InventoryStockRepository.this.rorInventoryItemsSubmittedSubject.onNext(response);
            }

            @Override
            public void onCompleted() {
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onComplete/submitRorInventoryListItems");
            }

            @Override
            public void onError(Throwable th) {
                InventoryStockRepository.this.inventoryJobApi.logError(InventoryStockRepository.TAG, 'e', th.getMessage(), true);
                InventoryStockRepository.this.rorInventoryItemsSubject.onNext(th);
            }
        });
    }

    /**
     * Uses the same request and endpoint as submitRorInventoryListItems, but reports on the
     * complete-specific subjects. The complete value is still whatever the caller passes.
     */
    public void submitRorInventoryListItemsComplete(String orderId, String reference, List<RorInventoryItem> items, boolean complete) {
        RorInventoryRequest rorRequest = new RorInventoryRequest();
        rorRequest.orderId = orderId;
        rorRequest.reference = reference;
        rorRequest.items = items;
        rorRequest.complete = complete;
        ServiceLocator.get(StockApi.class).updateRorRequestItems(orderId, rorRequest).subscribeOn(IoScheduler.get()).observeOn(MainScheduler.get()).subscribe(new Subscriber<RorInventoryResponse>() {
            @Override
            public void onNext(RorInventoryResponse response) {
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onSuccess/submitRorInventoryListItemsComplete");
                InventoryStockRepository.this.rorInventoryItemsCompleteSubject.onNext(response);
            }

            @Override
            public void onCompleted() {
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onComplete/submitRorInventoryListItemsComplete");
            }

            @Override
            public void onError(Throwable th) {
                InventoryStockRepository.this.inventoryJobApi.logError(InventoryStockRepository.TAG, 'e', th.getMessage(), true);
                // The Throwable itself is published, not its message.
                InventoryStockRepository.this.rorInventoryItemsCompleteErrorSubject.onNext(th);
            }
        });
    }

    /**
     * Sends the whole PendingJob to updatePendingJob, addressed by its own id. Success publishes
     * the result's data on updateInventoryJobSubject, and failure publishes the message on
     * updateInventoryJobErrorSubject.
     */
    public void updateInventoryJob(PendingJob pendingJob) {
        ServiceLocator.get(StockApi.class).updatePendingJob(pendingJob.id, pendingJob).subscribeOn(IoScheduler.get()).observeOn(MainScheduler.get()).subscribe(new Subscriber<PendingJobResult>() {
            @Override
            public void onNext(PendingJobResult inventoryJobResults) {
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onSuccess/updateInventoryJob");
                InventoryStockRepository.this.updateInventoryJobSubject.onNext(inventoryJobResults.data);
            }

            @Override
            public void onCompleted() {
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onComplete/updateInventoryJob");
            }

            @Override
            public void onError(Throwable th) {
                InventoryStockRepository.this.inventoryJobApi.logError(InventoryStockRepository.TAG, 'e', th.getMessage(), true);
                InventoryStockRepository.this.updateInventoryJobErrorSubject.onNext(th.getMessage());
            }
        });
    }

    /**
     * requestId identifies the order and status becomes its new status. Failures publish the Throwable,
     * not its message.
     */
    public void updateInventoryOrderRequestStatus(String requestId, String status) {
        OrderStatusUpdate statusUpdate = new OrderStatusUpdate();
        statusUpdate.status = status;
        // The response is typed as Object and is passed to updateInventoryOrderSubject unchanged.
        ServiceLocator.get(StockApi.class).updateRorRequestStatus(requestId, statusUpdate).subscribeOn(IoScheduler.get()).observeOn(MainScheduler.get()).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onComplete/updateInventoryOrderWithRequestStatus");
            }

            @Override
            public void onError(Throwable th) {
                InventoryStockRepository.this.inventoryJobApi.logError(InventoryStockRepository.TAG, 'e', th.getMessage(), true);
                InventoryStockRepository.this.updateInventoryOrderErrorSubject.onNext(th);
            }

            @Override
            public void onNext(Object obj) {
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onSuccess/updateInventoryOrderWithRequestStatus");
                InventoryStockRepository.this.updateInventoryOrderSubject.onNext(obj);
            }
        });
    }

    /**
     * Each subscription to the returned Single starts its own request, and nothing is sent until a
     * subscription is made.
     */
    @Override
    public Single<PendingJobsListResult> getPendingJobs(int listId) {
        return Single.create(singleEmitter -> requestPendingJobsLists(listId, singleEmitter));
    }

    /**
     * Each subscription to the returned Single starts its own request for the given list id and
     * version.
     */
    @Override
    public Single<AvailableShoppingListResult> getAvailableShoppingList(int listId, int version) {
        return Single.create(singleEmitter -> requestAvailableShoppingLists(listId, version, singleEmitter));
    }

    /**
     * Each subscription calls loadStockList, which attaches to the shared stock-list subjects and
     * then triggers requestStockList.
     */
    @Override
    public Single<StockListResultData> getStockList() {
        return Single.create(singleEmitter -> loadStockList(singleEmitter));
    }

    /**
     * Asks the server to combine job lists for listId and publishes the whole
     * CombineListsFromJobsResults on success.
     */
    public void combineInventoryJobs(Integer listId) {
        ServiceLocator.get(StockApi.class).combineListsFromJobs(listId).subscribeOn(IoScheduler.get()).observeOn(MainScheduler.get()).subscribe(new Subscriber<CombineListsFromJobsResults>() {
            @Override
            public void onNext(CombineListsFromJobsResults response) {
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onSuccess/combineInventoryJobs");
                InventoryStockRepository.this.combineInventoryJobsSubject.onNext(response);
            }

            @Override
            public void onCompleted() {
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onComplete/combineInventoryJobs");
            }

            @Override
            public void onError(Throwable th) {
                // Failures are split the same way as in requestInventoryListItems: unauthorized or
                // forbidden to the offline error subject, anything else to the general one, with
                // only the message published.
                if (HttpErrors.isUnauthorizedOrForbidden(th)) {
                    InventoryStockRepository.this.combineInventoryJobsOfflineErrorSubject.onNext(th.getMessage());
                } else {
                    InventoryStockRepository.this.combineInventoryJobsErrorSubject.onNext(th.getMessage());
                }
                InventoryStockRepository.this.inventoryJobApi.logError(InventoryStockRepository.TAG, 'e', th.getMessage(), true);
            }
        });
    }

    /**
     * Saves a new PendingJob through savePendingJob and publishes the data of the returned result
     * on createInventoryJobSubject.
     */
    public void createInventoryJob(PendingJob pendingJob) {
        ServiceLocator.get(StockApi.class).savePendingJob(pendingJob).subscribeOn(IoScheduler.get()).observeOn(MainScheduler.get()).subscribe(new Subscriber<PendingJobResult>() {
            @Override
            public void onNext(PendingJobResult inventoryJobResults) {
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onSuccess/createInventoryJob");
                InventoryStockRepository.this.createInventoryJobSubject.onNext(inventoryJobResults.data);
            }

            @Override
            public void onCompleted() {
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onComplete/createInventoryJob");
            }

            @Override
            public void onError(Throwable th) {
                InventoryStockRepository.this.inventoryJobApi.logError(InventoryStockRepository.TAG, 'e', th.getMessage(), true);
                InventoryStockRepository.this.createInventoryJobErrorSubject.onNext(th.getMessage());
            }
        });
    }

    /**
     * Sends the ScanSummary for jobId to submitManualEntryResults and publishes the whole response
     * on createInventoryJobItemsSubject.
     */
    public void createInventoryJobItems(int jobId, ScanSummary scanSummary) {
        ServiceLocator.get(StockApi.class).submitManualEntryResults(jobId, scanSummary).subscribeOn(IoScheduler.get()).observeOn(MainScheduler.get()).subscribe(new Subscriber<CombineListsFromJobsResults>() {
            @Override
            public void onNext(CombineListsFromJobsResults response) {
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onSuccess/createInventoryJobItems");
                InventoryStockRepository.this.createInventoryJobItemsSubject.onNext(response);
            }

            @Override
            public void onCompleted() {
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onComplete/createInventoryJobItems");
            }

            @Override
            public void onError(Throwable th) {
                InventoryStockRepository.this.inventoryJobApi.logError(InventoryStockRepository.TAG, 'e', th.getMessage(), true);
                InventoryStockRepository.this.createInventoryJobItemsErrorSubject.onNext(th.getMessage());
            }
        });
    }

    /**
     * Sends the InventoryUpdate to updateInventoryItemCount and publishes the UpdateResponse on
     * createManualPickSubject.
     */
    public void createManualPick(InventoryUpdate inventoryUpdate) {
        ServiceLocator.get(StockApi.class).updateInventoryItemCount(inventoryUpdate).subscribeOn(IoScheduler.get()).observeOn(MainScheduler.get()).subscribe(new Subscriber<UpdateResponse>() {
            @Override
            public void onNext(UpdateResponse response) {
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onSuccess/createManualPick");
                InventoryStockRepository.this.createManualPickSubject.onNext(response);
            }

            @Override
            public void onCompleted() {
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onComplete/createManualPick");
            }

            @Override
            public void onError(Throwable th) {
                InventoryStockRepository.this.inventoryJobApi.logError(InventoryStockRepository.TAG, 'e', th.getMessage(), true);
                InventoryStockRepository.this.createManualPickErrorSubject.onNext(th.getMessage());
            }
        });
    }

    /**
     * Creates a replenishment order for jobId with createRorFromStock. It sends only a comment and
     * no items, with complete set to false, and publishes the response data on
     * replenishmentOrderRorSubject.
     */
    public void submitReplenishmentOrderFromRor(Integer jobId, String comment) {
        // The list sent is empty, not null.
        List<ReplenishmentItem> items = new ArrayList<>();
        StockApi stockApi = RetrofitFactory.create(StockApi.class, AppConstants.BASE_URL, ServiceLocator.get(OkHttpClient.Builder.class).addInterceptor(this.headerInterceptor).connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build());
        ManualReplenishmentRequest request = new ManualReplenishmentRequest();
        request.items = items;
        request.complete = Boolean.valueOf(false);
        request.comment = comment;
        request.jobId = jobId;
        // A fixed source code that differs from the one the other replenishment methods send.
        request.source = "M";
        stockApi.createRorFromStock(request).subscribeOn(IoScheduler.get()).observeOn(MainScheduler.get()).subscribe(new Subscriber<ReplenishmentOrderResponse>() {
            @Override
            public void onNext(ReplenishmentOrderResponse response) {
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onSuccess/submitReplenishmentOrderRequest");
                // Unlike the other replenishment methods, this one publishes only the response's
                // data field.
                InventoryStockRepository.this.replenishmentOrderRorSubject.onNext(response.data);
            }

            @Override
            public void onCompleted() {
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onComplete/submitReplenishmentOrderRequest");
            }

            @Override
            public void onError(Throwable th) {
                InventoryStockRepository.this.inventoryJobApi.logError(InventoryStockRepository.TAG, 'e', th.getMessage(), true);
                InventoryStockRepository.this.replenishmentOrderRorErrorSubject.onNext(th.getMessage());
            }
        });
    }

    /**
     * Requests a report of the given type for a user and branch, covering only the items marked
     * selected. The raw response goes to generateReportSubject, and failures send their message to
     * generateReportErrorSubject.
     */
    public void generateReport(String userId, String branchId, String reportType, ArrayList<StockListItem> items) {
        StockApi stockApi = ServiceLocator.get(StockApi.class);
        ReportRequest reportRequest = new ReportRequest();
        reportRequest.userId = userId;
        reportRequest.branchId = branchId;
        reportRequest.reportType = reportType;
        // For example, with items 3 and 9 selected out of 3, 4 and 9, itemIds is "3,9". With none
        // selected it is an empty string.
        reportRequest.itemIds = buildCommaSeparatedIds(items);
        stockApi.exportRor(reportRequest).subscribeOn(IoScheduler.get()).observeOn(MainScheduler.get()).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onComplete/generateReport");
            }

            @Override
            public void onError(Throwable th) {
                InventoryStockRepository.this.inventoryJobApi.logError(InventoryStockRepository.TAG, 'e', th.getMessage(), true);
                InventoryStockRepository.this.generateReportErrorSubject.onNext(th.getMessage());
            }

            @Override
            public void onNext(Object obj) {
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onSuccess/generateReport");
                InventoryStockRepository.this.generateReportSubject.onNext(obj);
            }
        });
    }

    /**
     * Looks up one order by rorId with customer, location and supplier filters, and publishes its
     * data on orderFromRorSubject.
     */
    public void getOrderFromRor(String rorId, String customerId, Integer locationId, String supplierId) {
        ServiceLocator.get(StockApi.class).getRorByRorId(rorId, customerId, locationId, supplierId).subscribeOn(IoScheduler.get()).observeOn(MainScheduler.get()).subscribe(new Subscriber<RorCompletedDataResult>() {
            @Override
            public void onNext(RorCompletedDataResult rorCompletedDataResults) {
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onSuccess/getOrderFromRor");
                InventoryStockRepository.this.orderFromRorSubject.onNext(rorCompletedDataResults.data);
            }

            @Override
            public void onCompleted() {
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onCompleted/getOrderFromRor");
            }

            @Override
            public void onError(Throwable th) {
                InventoryStockRepository.this.inventoryJobApi.logError(InventoryStockRepository.TAG, 'e', th.getMessage(), true);
                // The Throwable is published as-is, matching the Throwable type of
                // orderFromRorErrorSubject.
                InventoryStockRepository.this.orderFromRorErrorSubject.onNext(th);
            }
        });
    }

    /**
     * Loads one pending job and replaces the shared scanListItems with its items. It publishes the
     * whole PendingJobResult, not its data, on pendingJobsSubject.
     */
    public void requestPendingJobDetails(int jobId) {
        ServiceLocator.get(StockApi.class).getPendingJobByJobId(jobId).subscribeOn(IoScheduler.get()).observeOn(MainScheduler.get()).subscribe(new Subscriber<PendingJobResult>() {
            @Override
            public void onNext(PendingJobResult inventoryJobResults) {
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onSuccess/requestPendingJobsLists");
                // Unlike requestInventoryListItems, this load does not sort the list, so
                // findScanListItem searches the items in the order the server returned them.
                InventoryStockRepository.this.scanListItems = inventoryJobResults.data.items;
                InventoryStockRepository.this.pendingJobsSubject.onNext(inventoryJobResults);
            }

            @Override
            public void onCompleted() {
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onComplete/requestPendingJobsLists");
            }

            @Override
            public void onError(Throwable th) {
                // Unauthorized or forbidden failures go to pendingJobsOfflineErrorSubjectAlt, and
                // every other failure goes to pendingJobsOfflineErrorSubject. Only the message is
                // published.
                if (HttpErrors.isUnauthorizedOrForbidden(th)) {
                    InventoryStockRepository.this.pendingJobsOfflineErrorSubjectAlt.onNext(th.getMessage());
                } else {
                    InventoryStockRepository.this.pendingJobsOfflineErrorSubject.onNext(th.getMessage());
                }
                InventoryStockRepository.this.inventoryJobApi.logError(InventoryStockRepository.TAG, 'e', th.getMessage(), true);
            }
        });
    }

    /**
     * Builds the query map for the stock list. The region code comes from RelayState at call time,
     * and the version is fixed. For example, region code "R1" yields {"region_code": "R1",
     * "version": 2}.
     */
    public HashMap<String, Object> buildRequestParams() {
        String regionCode = ServiceLocator.get(RelayState.class).getRegionCode();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("region_code", regionCode);
        // The version is stored as a boxed Integer 2, not as a String.
        hashMap.put("version", 2);
        return hashMap;
    }

    /**
     * Looks up a scanned value. Comma-separated scans are matched by their third, fourth and fifth
     * columns; plain scans are matched against any of the item's codes.
     */
    @Nullable
    public Pair<ScanListItem, Boolean> findScanListItem(String str) {
        // In the comma branch, str3 holds the third field (compared to itemId), str is reassigned
        // to the fourth field (compared to productNumber), and str2 holds the fifth field
        // (compared to barcode). Missing fields become empty strings.
        String str2;
        String str3;
        String str4;
        String str5;
        // Any comma at all switches the lookup to field matching. A plain code containing a comma
        // would therefore be matched by fields too.
        Boolean valueOf = Boolean.valueOf(str.contains(","));
        String str6 = "";
        if (valueOf.booleanValue()) {
            // Double quotes are removed before splitting. For example,
            // "\"a\",\"b\",\"17\",\"P100\",\"BC9\"" becomes a,b,17,P100,BC9 and gives str3 "17",
            // str "P100" and str2 "BC9".
            String[] split = str.replace("\"", str6).split(",");
            if (split.length > 2) {
                str3 = split[2];
            } else {
                str3 = str6;
            }
            if (split.length > 3) {
                str4 = split[3];
            } else {
                str4 = str6;
            }
            if (split.length > 4) {
                str5 = split[4];
            } else {
                str5 = str6;
            }
            // From here on, str no longer holds the scanned text; it holds the fourth field.
            str = str4;
            str2 = str5;
        } else {
            // In the plain branch both extra fields are empty and only str is used.
            str2 = str6;
            str3 = str2;
        }
        // Walks the list in its current order and returns the first match, so when several items
        // match, the earliest one wins.
        for (int i = 0; i < this.scanListItems.size(); i++) {
            // Null entries are skipped rather than dereferenced.
            if (this.scanListItems.get(i) != null) {
                if (valueOf.booleanValue()) {
                    // Comma matches are case-sensitive. The barcode is compared only when the
                    // fifth field is not blank, and itemId is compared as decimal text. With the
                    // example above, an item matches if its productNumber is "P100", its barcode
                    // is "BC9" or its itemId is 17. With fewer than three fields the itemId test
                    // cannot match, because Integer.toString never returns an empty string.
                    if ((this.scanListItems.get(i).productNumber != null && this.scanListItems.get(i).productNumber.equals(str)) || (this.scanListItems.get(i).barcode != null && !str2.trim().isEmpty() && this.scanListItems.get(i).barcode.equals(str2)) || Integer.toString(this.scanListItems.get(i).itemId).equals(str3)) {
                        return new Pair<>(this.scanListItems.get(i), Boolean.TRUE);
                    }
                } else if (!str.isEmpty() && matchesAnyCode(str, i)) {
                    return new Pair<>(this.scanListItems.get(i), Boolean.FALSE);
                }
            }
        }
        // Null means no item matched. This is also the result while scanListItems is still empty.
        return null;
    }

    /**
     * Loads shopping-list details for rorId, listId and supplierId and publishes the whole
     * response on rorShoppingListDetailsSubject.
     */
    public void getRorInventoryShoppingListDetails(String rorId, int listId, String supplierId) {
        ServiceLocator.get(StockApi.class).getShoppingListDetails(rorId, listId, supplierId).subscribeOn(IoScheduler.get()).observeOn(MainScheduler.get()).subscribe(new Subscriber<ShoppingListDetailsResult>() {
            @Override
            public void onNext(ShoppingListDetailsResult response) {
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onSuccess/getRORInventoryShoppingListDetails");
                InventoryStockRepository.this.rorShoppingListDetailsSubject.onNext(response);
            }

            @Override
            public void onCompleted() {
                InventoryStockRepository.this.inventoryJobApi.log(InventoryStockRepository.TAG, 'v', "onComplete/getRORInventoryShoppingListDetails");
            }

            @Override
            public void onError(Throwable th) {
                InventoryStockRepository.this.inventoryJobApi.logError(InventoryStockRepository.TAG, 'e', th.getMessage(), true);
                // The Throwable itself is published, not its message.
                InventoryStockRepository.this.rorShoppingListDetailsErrorSubject.onNext(th);
            }
        });
    }

    /**
     * Returns a new list holding the loaded items whose quantity is neither null nor 0, in their
     * current order. The shared list is left unchanged.
     */
    public List<ScanListItem> getNonZeroScanListItems() {
        ArrayList<ScanListItem> arrayList = new ArrayList<>();
        // Filtering this copy keeps scanListItems untouched for findScanListItem.
        arrayList.addAll(this.scanListItems);
        for (int i = 0; i < arrayList.size(); i++) {
            // Only quantity is checked; orderQuantity plays no part here.
            if (arrayList.get(i).quantity == null || arrayList.get(i).quantity.intValue() == 0) {
                arrayList.remove(i);
                // Stepping back re-checks the element that remove shifted into index i. For
                // example, with quantities [0, 0, 3], removing index 0 moves the second 0 into
                // index 0; without this step it would be skipped, and the result would be [0, 3]
                // instead of [3].
                i--;
            }
        }
        return arrayList;
    }
}
