/*
 * Shows the items of one stock or order list and sends either a stock submission (job items) or an
 * order check, chosen by the list type read from the hosting activity's intent. onCreate reads the
 * list id, name, type, job id and pending job from the intent; setupViews then loads either the
 * pending job's items (job id above 0) or the inventory list through the shared
 * InventoryStockRepository, builds a ScanListAdapter and subscribes to its subjects. The adapter's
 * busy, ready, pending and focus signals set canSubmit, pendingFlag and focusLocked, which decide
 * whether an action-button tap sends at once or sets submitQueued, to be resumed later by
 * autoSubmitListener or loadCompleteListener. Each request first subscribes to its result and
 * error subjects, and the listener that fires ends those subscriptions; onResume resets the flags
 * and re-subscribes to scan, job id and reload-flag events, and onDestroy ends every subscription.
 */
package com.selveno.presentation.coreFragments.scanAndStock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import logging.Logger;

import com.es.CEdev.framework.BaseFragment;
import com.urbanairship.UAirship;
import com.selveno.domain.models.stock.inventoryListItem.InventoryListItemResultData;
import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;
import com.selveno.domain.models.stock.scanAndStockTruck.CombineListsFromJobsResults;
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJob;
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJobResult;
import com.selveno.domain.models.stock.stockCardList.StockListItem;
import com.selveno.presentation.activity.ScannerActivity;

import com.es.CEdev.enums.ScanMode;

import api.ValidationListener;

import inventory.ScanSummary;

import network.ConnectivityService;

import app.contractor.web.FontLoader;
import app.contractor.web.NavigationHelper;
import app.contractor.web.ScanSummaryMapper;
import app.contractor.web.Utility;

import java.util.Calendar;
import java.util.List;

import resources.DrawableIds;
import resources.ColorIds;
import resources.ViewIds;
import resources.LayoutIds;
import resources.StringIds;

import callbacks.ActionCallback;

import app.adapters.list.ScanListAdapter;

import rx.Subscription;

import app.contractor.InventoryStockRepository;
import app.contractor.EntitlementPopUpController;

import app.locator.ServiceLocator;
import schedulers.MainScheduler;
import analytics.Analytics;
import subjects.Subject;
import reactive.EventSubject;
import mappers.ScanListMapper;

/**
 * Owns the list state (scanItems, jobId, the submit flags) and all repository subscriptions; the
 * adapter and repository report back only through the listener fields below.
 */
public class ScanListFragment extends BaseFragment {

    /**
     * The hosting activity, cast to ValidationListener in onCreate; it is told when this fragment
     * pauses and resumes.
     */
    public ValidationListener host;
    /**
     * Emits the chosen ScanListItem, either straight from a row select or after an item save when
     * a select was deferred.
     */
    public EventSubject<Object> itemSelectSubject;
    /**
     * Emits the stockListId once an order check finds at least one non-zero item.
     */
    public EventSubject<Integer> orderSubmitSubject;
    /**
     * Emits true once list rows are shown and false when the empty or error state replaces them.
     */
    public EventSubject<Boolean> loadingSubject;
    /**
     * When true, onResume reloads the inventory list; onPause and unsubscribeAll clear it.
     */
    public boolean needsReload = false;
    /**
     * On stock lists, onCreateView runs setupViews only while this is true; it is cleared once an
     * item save completes or a scanned item arrives, so a returning stock list keeps its rows
     * without reloading.
     */
    public boolean needsRefresh = true;
    public Subject<Integer> jobIdSubject;
    /**
     * Starts from the intent and is replaced by ids from item saves, scans and the repository's
     * jobIdSubject; null or 0 makes setupViews load the inventory list instead of a job.
     */
    public Integer jobId;
    /**
     * Set from the adapter's focusSubject. On stock lists, while true, row selects and scanner
     * opens are deferred, and a submit is queued when pendingFlag is also true.
     */
    public boolean focusLocked = false;
    /**
     * Created on each order-button tap and ended by whichever order-check callback fires first.
     */
    Subscription checkoutSubscription;
    Subscription checkoutErrorSubscription;
    /**
     * Emits true after an item save ends, on success or error, which drives loadCompleteListener.
     */
    private Subject<Boolean> loadCompleteSubject;
    /**
     * The filtered rows handed to the adapter; positions from the adapter's itemClickSubject index
     * into this list.
     */
    private List<ScanListItem> scanItems;
    private Integer stockListId;
    private String stockListType;
    private String stockListName;
    private PendingJob pendingJob;
    private Subscription busyStateSubscription;
    private Subscription autoSubmitSubscription;
    private Subscription pendingSubscription;
    private Subscription focusSubscription;
    private Subscription itemClickSubscription;
    private Subscription loadCompleteSubscription;
    private Subscription scannedItemSubscription;
    private Subscription jobIdChangeSubscription;
    private Subscription flagSubscription;
    private RecyclerView recyclerView;
    private Button actionButton;
    private View rootView;
    private Typeface typeface;
    private ScanListAdapter adapter;
    /**
     * False while the adapter reports busy; a tap while false only sets submitQueued.
     */
    private boolean canSubmit = true;
    private boolean pendingFlag = false;
    /**
     * Set when a tap arrives while submission is blocked; the ready signal or a completed load
     * sends the request later.
     */
    private boolean submitQueued = false;
    /**
     * Set when a row select or scanner open is blocked by focusLocked on a stock list; the
     * item-save callback replays them.
     */
    private boolean pendingScanSelect = false;
    private boolean pendingScanOpen = false;
    private Subscription inventoryLoadSubscription;
    private Subscription inventoryErrorSubscription;
    private Subscription inventoryFailSubscription;
    /**
     * Copied from the repository's reloadFlagSubject; when true, onResume reloads the items of the
     * current job.
     */
    private boolean reloadOnResume = false;
    private Integer selectedPosition;
    private Subscription loadJobSubscription;
    private Subscription loadErrorSubscription;
    /**
     * The repository from ServiceLocator; every request and every result or error subject used
     * here goes through it.
     */
    private InventoryStockRepository viewModel;
    private Subscription loadItemsSubscription;
    private Subscription submitSuccessSubscription;
    private Subscription submitErrorSubscription;
    private Subscription itemSaveSubscription;
    private Subscription itemSaveErrorSubscription;

    @Override
    protected int getLayoutResId() {
        return LayoutIds.fragment_scan_stock;
    }

    public void hideKeyboard() {
        // Uses rootView's window token, so this only works after onCreateView has set rootView.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    private MenuItem scrollToTopItem;

    /**
     * The menu item starts hidden; updateScrollToTopVisibility shows it once the list has scrolled
     * past its first two rows.
     */
    public void bindScrollToTopItem(MenuItem item) {
        scrollToTopItem = item;
        item.setVisible(false);

        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Stock lists scroll to position 1 and order lists to 0, so on a stock list the
                // row at 0 stays above the target.
                int scrollPosition = StockListItem.isStockType(stockListType) ? 1 : 0;
                if (recyclerView.getLayoutManager() != null) {
                    recyclerView.getLayoutManager().scrollToPosition(scrollPosition);
                    // The adapter is only told of the jump when a layout manager exists, matching
                    // the scroll that just happened.
                    adapter.setScrollToTop(true);
                }
                return true;
            }
        });
    }

//////// Override Methods

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The repository and host come first because every later load and listener uses them.
        viewModel = ServiceLocator.get(InventoryStockRepository.class);
        host = (ValidationListener) getActivity();
        typeface = FontLoader.getRegularFont(getActivity());

        // The intent must carry extras. Each value is cast to the type shown, so a value of
        // another type throws ClassCastException, while a missing key yields null.
        stockListId = (Integer) getActivity().getIntent().getExtras().get("stockListIdKey");
        stockListName = (String) getActivity().getIntent().getExtras().get("stockListNameKey");
        stockListType = (String) getActivity().getIntent().getExtras().get("stockListTypeKey");
        jobId = (Integer) getActivity().getIntent().getExtras().get("stockListJobIdKey");
        // Null when the intent has no pending job; a job load in jobLoadListener replaces it.
        pendingJob = getActivity().getIntent().getExtras().getParcelable("stockListPendingJobKey");

        // The subjects are created once per fragment instance, so subscribers keep them across
        // view re-creation.
        loadCompleteSubject = Subject.create();
        jobIdSubject = Subject.create();
        loadingSubject = EventSubject.create();
        itemSelectSubject = EventSubject.create();
        orderSubmitSubject = EventSubject.create();
    }

    /**
     * A stock list keeps its first inflated view on later calls, while an order list inflates a
     * fresh one each time. For example, a stock list coming back with needsRefresh false returns
     * the same rootView without setupViews, so nothing is reloaded.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (rootView == null || !StockListItem.isStockType(stockListType)) {
            rootView = inflater.inflate(getLayoutResId(), container, false);
        }

        // Order lists always rebuild and reload their views; stock lists do so only while
        // needsRefresh is true.
        if (!StockListItem.isStockType(stockListType) || needsRefresh) {
            setupViews();
        }

        return rootView;
    }

    /**
     * Subscriptions are ended in onDestroy, not when the view goes, so listeners stay attached
     * while a stock list's view is kept for reuse.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        unsubscribeAll();
    }

    @Override
    public void onPause() {
        super.onPause();
        host.onFragmentPaused("ScanListFragment");
        // Both reload flags are cleared, so onResume reloads only if one of them is set again
        // while paused.
        this.needsReload = false;
        this.reloadOnResume = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        host.onFragmentResumed("ScanListFragment");
        // Stale submit and deferral state is dropped, so a tap or select blocked before the pause
        // neither holds the button nor is replayed later.
        this.canSubmit = true;
        this.pendingFlag = false;
        this.submitQueued = false;
        this.focusLocked = false;
        this.pendingScanSelect = false;
        this.pendingScanOpen = false;

        // Clearing focus and hiding the keyboard keeps a row field from staying in edit mode on
        // return.
        rootView.clearFocus();

        hideKeyboard();

        // Reloads run before the re-subscriptions below, using the flags as they stood when
        // paused.
        if (needsReload) loadInventoryList();
        if (reloadOnResume) loadJobItems(this.jobId);
        // Subscribing only when there is no observer keeps repeated resumes from stacking
        // loadCompleteListener.
        if (!loadCompleteSubject.hasObservers()) {
            loadCompleteSubscription = loadCompleteSubject.subscribe(loadCompleteListener);
        }

        // Old subscriptions are ended first so each resume leaves exactly one of each listener.
        if (scannedItemSubscription != null) scannedItemSubscription.unsubscribe();
        if (jobIdChangeSubscription != null) jobIdChangeSubscription.unsubscribe();
        if (flagSubscription != null) flagSubscription.unsubscribe();
        scannedItemSubscription = viewModel.scannedItemSubject.subscribeOn(MainScheduler.mainThread()).subscribe(scannedItemListener);
        // distinct passes only job ids not seen before on this subscription, and
        // distinctUntilChanged passes only changes of the reload flag.
        jobIdChangeSubscription = viewModel.jobIdSubject.distinct().subscribe(jobIdListener);
        flagSubscription = viewModel.reloadFlagSubject.distinctUntilChanged().subscribe(busyFlagListener);

        Analytics.trackScreen("Stock List Items");
    }

    //////// Private Methods

    private void setupStockButton() {
        // Stock list action: each tap subscribes to the job-items result and error subjects,
        // disables the button, then sends now or queues.
        this.actionButton.setText(getActivity().getResources().getString(StringIds.btn_stock_submit));
        this.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // These are subscribed on every tap, queued or not; the first success or error
                // ends both.
                submitErrorSubscription = viewModel.createInventoryJobItemsErrorSubject.subscribeOn(MainScheduler.mainThread())
                        .subscribe(submitErrorListener);
                submitSuccessSubscription = viewModel.createInventoryJobItemsSubject.subscribeOn(MainScheduler.mainThread())
                        .subscribe(submitSuccessListener);

                // Making the button focusable and focusing it takes focus off any row being edited
                // before the submit state is checked.
                actionButton.setFocusable(true);
                actionButton.setFocusableInTouchMode(true);
                actionButton.requestFocus();
                actionButton.setEnabled(false);

                // Submission waits until pending item edits have finished
                if (!canSubmit || (pendingFlag && focusLocked)) {
                    submitQueued = true;
                } else {
                    // The waiting popup is shown before the request; the submit listeners close
                    // the screen rather than dismissing it.
                    ServiceLocator.get(EntitlementPopUpController.class).showWaiting(getActivity());
                    ScanSummary request = buildStockRequest();
                    viewModel.createInventoryJobItems(request.jobId, request);
                }
            }
        });
    }

    /**
     * Builds the success callback for one item save. It ends both save subscriptions, copies the
     * ids of the first returned item onto the saved row, signals load completion, then replays any
     * deferred select or scanner open.
     */
    @NonNull
    private ActionCallback<Object> createItemSaveListener(final ScanListItem selectedItem) {
        return new ActionCallback<Object>() {

            @Override
            public void call(Object response) {
                itemSaveSubscription.unsubscribe();
                itemSaveErrorSubscription.unsubscribe();
                ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();

                if (response != null) {
                    CombineListsFromJobsResults scanResponse = (CombineListsFromJobsResults) response;
                    // Only the first returned item is read; its job id becomes the fragment's and
                    // the adapter's job id.
                    ScanListItem responseItem = scanResponse.data.items.get(0);
                    jobId = responseItem.jobId;
                    jobIdSubject.onNext(jobId);
                    adapter.jobId = jobId;
                    selectedItem.jobId = responseItem.jobId;
                    selectedItem.jobItemId = responseItem.jobItemId;
                    selectedItem.listItemId = responseItem.listItemId;
                    selectedItem.stockListId = stockListId;
                }

                // Emitted even for a null response, so loadCompleteListener re-enables the button
                // and may send a queued stock submit.
                loadCompleteSubject.onNext(true);

                if (pendingScanSelect) itemSelectSubject.onNext(selectedItem);
                if (pendingScanOpen) openScanner();
            }
        };
    }

    /**
     * Builds the stock submission from every row in scanItems. A null jobId becomes 0; for
     * example, with no job yet the call is createInventoryJobItems(0, request).
     */
    @NonNull
    private ScanSummary buildStockRequest() {
        ScanSummary request = new ScanSummary();
        request.jobId = jobId != null ? jobId : 0;
        request.stockListId = this.stockListId;
        request.currentDate = ScanSummaryMapper.getCurrentDateText(getActivity());
        request.timestamp = Utility.formatApiCalendar(getActivity(), Calendar.getInstance());
        request.lineItems = ScanSummaryMapper.buildLineItems(scanItems);
        return request;
    }

    /**
     * Starts the scanner for result with request code 2.
     */
    private void openScanner() {
        Intent intent = new Intent(getActivity(), ScannerActivity.class);
        // The list's extras (its branches too) go along to the confirmation of what is scanned.
        intent.putExtras(getActivity().getIntent());
        // These extras are put after the copied intent extras, so they replace keys of the same
        // name; for example, an intent with a null job id and a later save giving 57 sends 57 to
        // the scanner.
        intent.putExtra("scanerModekey", ScanMode.SCAN_AND_STOCK);
        intent.putExtra("stockListTypeKey", stockListType);
        intent.putExtra("stockListIdKey", stockListId);
        intent.putExtra("stockListJobIdKey", jobId);
        startActivityForResult(intent, 2);
    }

    /**
     * Order list action: each tap subscribes to the inventory list result and error subjects,
     * disables the button, then requests the list or queues the request.
     */
    private void setupOrderButton() {

        this.actionButton.setText(getActivity().getResources().getString(StringIds.btn_submit_order));
        this.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // These are the same subjects loadInventoryList listens to, so the order-check
                // listeners handle the next list result and close their subscriptions after it.
                checkoutErrorSubscription = viewModel.inventoryListErrorSubject.subscribe(createErrorToastListener());
                checkoutSubscription = viewModel.inventoryListSubject.subscribe(createOrderCheckListener());

                actionButton.setFocusable(true);
                actionButton.setFocusableInTouchMode(true);
                actionButton.requestFocus();
                actionButton.setEnabled(false);

                if (!canSubmit || (pendingFlag && focusLocked)) {
                    submitQueued = true;
                } else {
                    ServiceLocator.get(EntitlementPopUpController.class).showWaiting(getActivity());
                    // The same request as the initial load; createOrderCheckListener decides on
                    // checkout from it.
                    viewModel.requestInventoryListItem(stockListId);
                }
            }
        });
    }

    /**
     * The decision reads viewModel.getNonZeroScanListItems rather than the response object.
     */
    @NonNull
    private ActionCallback<Object> createOrderCheckListener() {
        return new ActionCallback<Object>() {
            @Override
            public void call(Object response) {
                checkoutSubscription.unsubscribe();
                checkoutErrorSubscription.unsubscribe();
                ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
                // A null or empty order list does not advance to checkout. Instead the button
                // gives up focus, is enabled again and a toast is shown.
                if (viewModel.getNonZeroScanListItems() != null && viewModel.getNonZeroScanListItems().size() > 0) {
                    orderSubmitSubject.onNext(stockListId);
                } else {
                    actionButton.clearFocus();
                    actionButton.setFocusableInTouchMode(false);
                    actionButton.setEnabled(true);
                    Toast.makeText(getActivity(), "Your order is empty", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Binds the list and action button, chooses the button behaviour by list type, hides the
     * loading view, then loads either the job or the inventory list.
     */
    private void setupViews() {

        this.recyclerView = (RecyclerView) rootView.findViewById(ViewIds.fragment_scan_list_items_list_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(UAirship.l());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // From API 23 every scroll change updates the top button; older versions update it only
        // when the scroll state changes.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                    updateScrollToTopVisibility();
                }
            });
        } else {
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    updateScrollToTopVisibility();
                }
            });
        }

        this.actionButton = (Button) rootView.findViewById(ViewIds.fragment_scan_list_items_submit_button);
        this.actionButton.setTypeface(typeface);
        // The button starts enabled; the adapter's busy signal and taps disable it later.
        this.actionButton.setEnabled(true);
        if (StockListItem.isStockType(stockListType)) {
            setupStockButton();
        } else {
            setupOrderButton();
        }
        // The loading include stays hidden; progress is shown by the waiting popup from each load
        // instead.
        rootView.findViewById(ViewIds.include_loading).setVisibility(View.GONE);

        // For example, a job id of 57 loads that job's items, while null, 0 or a negative id loads
        // the stock list itself.
        if (jobId != null && jobId > 0) {
            loadJobItems(jobId);
        } else {
            loadInventoryList();
        }
    }

    /**
     * When offline, shows the retry error state without sending a request. Otherwise it subscribes
     * to the list, error and offline subjects, shows the waiting popup and requests the list; the
     * first of the three to fire ends all three.
     */
    private void loadInventoryList() {

        if (new ConnectivityService().isConnected(getActivity())) {
            inventoryLoadSubscription = viewModel.inventoryListSubject.subscribeOn(MainScheduler.mainThread()).subscribe(new ActionCallback<Object>() {
                @Override
                public void call(Object result) {
                    unsubscribeInventory();
                    InventoryListItemResultData listItemResult = (InventoryListItemResultData) result;
                    // A non-empty result builds a new adapter and subscriptions; an empty one
                    // shows the empty state with no retry button.
                    if (listItemResult.items.size() > 0) {

                        // Rows are filtered by list type before the adapter sees them, so adapter
                        // positions match scanItems.
                        scanItems = filterItems(listItemResult.items);
                        adapter = new ScanListAdapter(getActivity(), scanItems, pendingJob, stockListName, stockListType, stockListId, jobId);
                        adapter.itemSelectSubject.subscribe(itemSelectListener);
                        adapter.emptyListSubject.subscribe(emptyListListener);
                        adapter.scanOpenSubject.subscribe(scanOpenListener);
                        adapter.buttonVisibilitySubject.subscribe(buttonVisibilityListener);
                        recyclerView.setAdapter(adapter);
                        busyStateSubscription = adapter.busySubject.subscribe(busyStateListener);
                        // The adapter's ready signal is what resumes a queued submit through
                        // autoSubmitListener.
                        autoSubmitSubscription = adapter.readySubject.subscribe(autoSubmitListener);
                        pendingSubscription = adapter.pendingSubject.subscribe(pendingListener);
                        focusSubscription = adapter.focusSubject.subscribe(focusListener);
                        itemClickSubscription = adapter.itemClickSubject.subscribe(itemClickListener);
                        rootView.findViewById(ViewIds.list_content).setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                        rootView.findViewById(ViewIds.include_message_layout).setVisibility(View.GONE);

                        loadingSubject.onNext(true);

                    } else {
                        showEmptyState(getActivity().getResources().getString(StringIds.no_items_were_found));
                    }
                }
            });
            inventoryErrorSubscription = viewModel.inventoryListErrorSubject.subscribe(inventoryErrorListener);
            inventoryFailSubscription = viewModel.inventoryListOfflineErrorSubject.subscribe(inventoryFailListener);
            ServiceLocator.get(EntitlementPopUpController.class).showWaiting(getActivity());
            viewModel.requestInventoryListItem(stockListId);
        } else {
            showErrorState(getActivity().getResources().getString(StringIds.something_went_wrong), 0);
        }
    }

    /**
     * Three outcomes are subscribed before the request: pendingJobsSubject loads the rows,
     * pendingJobsOfflineErrorSubject shows the retry error and pendingJobsOfflineErrorSubjectAlt
     * shows the no-network error with the account button; whichever fires ends all three.
     */
    private void loadJobItems(int jobId) {

        loadItemsSubscription = viewModel.pendingJobsOfflineErrorSubject.subscribeOn(MainScheduler.mainThread()).subscribe(jobErrorListener);
        loadJobSubscription = viewModel.pendingJobsSubject.subscribeOn(MainScheduler.mainThread()).subscribe(jobLoadListener);
        loadErrorSubscription = viewModel.pendingJobsOfflineErrorSubjectAlt.subscribeOn(MainScheduler.mainThread()).subscribe(loadErrorListener);
        ServiceLocator.get(EntitlementPopUpController.class).showWaiting(getActivity());
        viewModel.requestPendingJobDetails(jobId);
    }

    /**
     * Replaces the list with a message only; unlike showErrorState the message button stays
     * hidden.
     */
    private void showEmptyState(String title) {

        loadingSubject.onNext(false);
        recyclerView.setVisibility(View.GONE);
        rootView.findViewById(ViewIds.list_content).setVisibility(View.GONE);
        RelativeLayout errorHolder = (RelativeLayout) rootView.findViewById(ViewIds.include_message_layout);
        errorHolder.setVisibility(View.VISIBLE);
        TextView messageText = (TextView) errorHolder.findViewById(ViewIds.message_text);

        messageText.setTypeface(typeface);
        messageText.setText(title);
        Button actionButton = (Button) errorHolder.findViewById(ViewIds.message_button);
        actionButton.setVisibility(View.GONE);
    }

    /**
     * Replaces the list with a message and a button. Mode 0 labels it try again and reloads the
     * inventory list; any other mode labels it manage account and opens the account screen if the
     * fragment is still attached.
     */
    private void showErrorState(String title, final int mode) {

        loadingSubject.onNext(false);
        recyclerView.setVisibility(View.GONE);
        rootView.findViewById(ViewIds.list_content).setVisibility(View.GONE);
        RelativeLayout errorHolder = (RelativeLayout) rootView.findViewById(ViewIds.include_message_layout);
        errorHolder.setVisibility(View.VISIBLE);
        TextView messageText = (TextView) errorHolder.findViewById(ViewIds.message_text);

        messageText.setTypeface(typeface);
        messageText.setText(title);
        Button actionButton = (Button) errorHolder.findViewById(ViewIds.message_button);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setTypeface(typeface);
        actionButton.setText(getActivity().getResources()
                .getString((mode == 0) ? StringIds.try_again_button : StringIds.manage_account));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == 0) {
                    loadInventoryList();
                } else if (getActivity() != null) {
                    NavigationHelper.openAccount(getActivity());
                }
            }
        });
    }

    /**
     * Shows a dismissable alert above the list in the accent colour; the list stays visible and
     * the close button only hides the alert.
     */
    private void showBanner(String title) {

        TextView titleText = (TextView) rootView.findViewById(ViewIds.messageTextView);
        final LinearLayout container = (LinearLayout) rootView.findViewById(ViewIds.alert_container);

        titleText.setText(title);
        titleText.setTypeface(typeface);
        container.setVisibility(View.VISIBLE);
        ImageView identifier = (ImageView) container.findViewById(ViewIds.alert_identifier);
        identifier.setImageResource(DrawableIds.ic_alert);
        identifier.setVisibility(View.VISIBLE);
        ImageButton dismiss = (ImageButton) container.findViewById(ViewIds.alert_dismiss);
        dismiss.setImageResource(DrawableIds.ic_dismiss);
        dismiss.setVisibility(View.VISIBLE);
        container.setBackgroundColor(Utility.getColorCompat(getActivity(), ColorIds.coreAccentColor));
        titleText.setTextColor(Utility.getColorCompat(getActivity(), ColorIds.white));
        identifier.setColorFilter(Utility.getColorCompat(getActivity(), ColorIds.white));
        dismiss.setColorFilter(Utility.getColorCompat(getActivity(), ColorIds.white));
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                container.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Row select from the adapter. Focus moves to the root first; order lists always forward the
     * item, while stock lists defer it while a row holds focus.
     */
    private ActionCallback itemSelectListener = new ActionCallback() {

        @Override
        public void call(Object item) {
            rootView.requestFocus();
            if (!StockListItem.isStockType(stockListType) || !focusLocked) {
                ScanListItem selectedItem = (ScanListItem) item;
                itemSelectSubject.onNext(selectedItem);
            } else {
                pendingScanSelect = true;
            }
        }
    };

    /**
     * Scanner request from the adapter, gated the same way as a row select.
     */
    private ActionCallback<Object> scanOpenListener = new ActionCallback<Object>() {

        @Override
        public void call(Object response) {
            rootView.requestFocus();
            if (!StockListItem.isStockType(stockListType) || !focusLocked) {
                openScanner();
            } else {
                pendingScanOpen = true;
            }
        }
    };

    private ActionCallback<Boolean> busyStateListener = new ActionCallback<Boolean>() {

        @Override
        public void call(Boolean disable) {
            // The button is disabled whether busy turns on or off. Only autoSubmitListener,
            // loadCompleteListener and an order check that ends without checkout enable it again.
            canSubmit = !disable;
            actionButton.setEnabled(false);
        }
    };

    /**
     * False values are ignored, so canSubmit stays as busyStateListener last left it.
     */
    private ActionCallback<Boolean> autoSubmitListener = new ActionCallback<Boolean>() {

        @Override
        public void call(Boolean enable) {
            if (enable) {
                canSubmit = true;
                actionButton.setEnabled(true);
                // Reaching the ready state also releases the focus lock, so later selects and
                // scans go through at once.
                focusLocked = false;
                // A queued submit resumes by posting job items on stock lists, or by reloading
                // inventory on order lists. The reload result is handled by whatever listener is
                // subscribed to inventoryItemsSubject at that time.
                if (submitQueued) {
                    submitQueued = false;
                    ServiceLocator.get(EntitlementPopUpController.class).showWaiting(getActivity());
                    if (StockListItem.isStockType(stockListType)) {
                        ScanSummary request = buildStockRequest();
                        viewModel.createInventoryJobItems(request.jobId, request);
                    } else {
                        viewModel.requestInventoryListItem(stockListId);
                    }
                }
            }
        }
    };

    /**
     * Combined with focusLocked, this blocks a tap from sending while a row edit is still pending.
     */
    private ActionCallback<Boolean> pendingListener = new ActionCallback<Boolean>() {

        @Override
        public void call(Boolean pending) {
            pendingFlag = pending;
        }
    };

    private ActionCallback<Boolean> focusListener = new ActionCallback<Boolean>() {

        @Override
        public void call(Boolean focus) {
            focusLocked = focus;
        }
    };

    /**
     * The list stays visible; only the banner tells the user the stock list is empty.
     */
    private ActionCallback<Object> emptyListListener = new ActionCallback<Object>() {

        @Override
        public void call(Object response) {
            showBanner(getResources().getString(StringIds.stock_list_empty));
        }
    };

    /**
     * Pending job result: ends the three job subscriptions, then builds the adapter from the job's
     * rows filtered by list type; a null result shows the retry error state.
     */
    private ActionCallback<Object> jobLoadListener = new ActionCallback<Object>() {
        @Override
        public void call(Object result) {
            unsubscribeJobs();
            if (result != null) {
                PendingJobResult pendingJobResult = (PendingJobResult) result;
                // The loaded job replaces any pending job taken from the intent and is passed to
                // the new adapter.
                pendingJob = pendingJobResult.job;
                scanItems = filterItems(pendingJob.items);
                adapter = new ScanListAdapter(getActivity(), scanItems, pendingJob, stockListName, stockListType, stockListId, jobId);
                adapter.itemSelectSubject.subscribe(itemSelectListener);
                adapter.emptyListSubject.subscribe(emptyListListener);
                adapter.scanOpenSubject.subscribe(scanOpenListener);
                adapter.buttonVisibilitySubject.subscribe(buttonVisibilityListener);
                recyclerView.setAdapter(adapter);
                busyStateSubscription = adapter.busySubject.subscribe(busyStateListener);
                autoSubmitSubscription = adapter.readySubject.subscribe(autoSubmitListener);
                pendingSubscription = adapter.pendingSubject.subscribe(pendingListener);
                focusSubscription = adapter.focusSubject.subscribe(focusListener);
                itemClickSubscription = adapter.itemClickSubject.subscribe(itemClickListener);
                rootView.findViewById(ViewIds.list_content).setVisibility(View.VISIBLE);

                loadingSubject.onNext(true);
            } else {
                showErrorState(getActivity().getResources().getString(StringIds.something_went_wrong), 0);
            }
        }
    };

    /**
     * Runs after each item save. False values are ignored; true re-enables submission, stops
     * stock-list refreshes and, on a stock list with a queued tap, sends the stock submission.
     */
    private ActionCallback<Boolean> loadCompleteListener = new ActionCallback<Boolean>() {

        @Override
        public void call(Boolean response) {
            if (response) {
                canSubmit = true;
                actionButton.setEnabled(true);
                needsRefresh = false;
                focusLocked = false;
                if (submitQueued && StockListItem.isStockType(stockListType)) {
                    ServiceLocator.get(EntitlementPopUpController.class).showWaiting(getActivity());
                    ScanSummary request = buildStockRequest();
                    viewModel.createInventoryJobItems(request.jobId, request);
                }
            }
        }
    };

    /**
     * A scanned item from the repository: it updates the job id and the matching row, then redraws
     * the whole list.
     */
    private ActionCallback<Object> scannedItemListener = new ActionCallback<Object>() {

        @Override
        public void call(Object response) {
            if (response != null) {
                ScanListItem scanListItem = (ScanListItem) response;
                jobId = scanListItem.jobId;
                adapter.jobId = jobId;
                needsRefresh = false;
                updateItemFromJob(scanListItem);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Keeps the fragment and the adapter on the same job id whenever the repository reports a new
     * one.
     */
    private ActionCallback<Integer> jobIdListener = new ActionCallback<Integer>() {

        @Override
        public void call(Integer jobId) {
            ScanListFragment.this.jobId = jobId;
            adapter.jobId = jobId;
        }
    };

    /**
     * The value decides whether the next onResume reloads the current job's items.
     */
    private ActionCallback<Boolean> busyFlagListener = new ActionCallback<Boolean>() {

        @Override
        public void call(Boolean flag) {
            reloadOnResume = flag;
        }
    };

    /**
     * The value is unboxed as a boolean, so it must be a Boolean; true shows the action button and
     * false removes it from the layout.
     */
    private ActionCallback<Object> buttonVisibilityListener = new ActionCallback<Object>() {

        @Override
        public void call(Object view) {
            boolean visible = (boolean) view;
            if (visible) {
                actionButton.setVisibility(View.VISIBLE);
            } else {
                actionButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * No-network failure of a job load: subscriptions end first, then, only if still attached, the
     * message is logged and the account-button error state shown.
     */
    private ActionCallback<Object> loadErrorListener = new ActionCallback<Object>() {
        @Override
        public void call(Object response) {
            unsubscribeJobs();
            String log = (String) response;
            if (getActivity() != null) {
                ServiceLocator.get(Logger.class).log("ScanListFragment", 'd', log, true);
                showErrorState(getActivity().getResources().getString(StringIds.no_network), 1);
            }
        }
    };

    /**
     * Error result of an order check: ends both checkout subscriptions, closes the popup,
     * re-enables the button and toasts the error text, which must be a String.
     */
    @NonNull
    private ActionCallback<Object> createErrorToastListener() {
        return new ActionCallback<Object>() {
            @Override
            public void call(Object errorMessage) {
                checkoutSubscription.unsubscribe();
                checkoutErrorSubscription.unsubscribe();
                ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
                actionButton.setEnabled(true);
                Toast.makeText(getActivity(), (String) errorMessage, Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Inventory load error: logs the text and offers a retry that reloads the list.
     */
    private ActionCallback<Object> inventoryErrorListener = new ActionCallback<Object>() {
        @Override
        public void call(Object response) {
            unsubscribeInventory();
            String log = (String) response;
            ServiceLocator.get(Logger.class).log("ScanListFragment", 'd', log, true);
            showErrorState(getActivity().getResources().getString(StringIds.something_went_wrong), 0);
        }
    };

    /**
     * Offline failure of the inventory load: shows the no-network state with the account button.
     */
    private ActionCallback<Object> inventoryFailListener = new ActionCallback<Object>() {
        @Override
        public void call(Object response) {
            unsubscribeInventory();
            showErrorState(getActivity().getResources().getString(StringIds.no_network), 1);
        }
    };

    /**
     * Subscribed as the error handler of an item save; it still emits load completion, so the
     * button is re-enabled, but no ids are copied and no deferred select or scan is replayed.
     */
    private ActionCallback<Object> saveCompleteListener = new ActionCallback<Object>() {
        @Override
        public void call(Object response) {
            itemSaveSubscription.unsubscribe();
            itemSaveErrorSubscription.unsubscribe();
            ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
            loadCompleteSubject.onNext(true);
        }
    };

    /**
     * Pending job load error: logs the text and offers a retry, but only while attached to an
     * activity.
     */
    private ActionCallback<Object> jobErrorListener = new ActionCallback<Object>() {
        @Override
        public void call(Object response) {
            unsubscribeJobs();
            String log = (String) response;
            if (getActivity() != null) {
                ServiceLocator.get(Logger.class).log("ScanListFragment", 'd', log, true);
                showErrorState(getActivity().getResources().getString(StringIds.something_went_wrong), 0);
            }
        }
    };

    /**
     * Row click from the adapter with its position in scanItems. It builds a summary for that one
     * row and saves it as a job item; a null position does nothing.
     */
    private ActionCallback<Object> itemClickListener = new ActionCallback<Object>() {
        @Override
        public void call(Object position) {
            if (position != null) {
                selectedPosition = (Integer) position;
                ScanListItem selectedItem = scanItems.get(selectedPosition);
                final ScanSummary scanSummary = ScanSummaryMapper.createSummaryForItem(
                        selectedItem, jobId, stockListId, getActivity());

                ServiceLocator.get(EntitlementPopUpController.class).showWaiting(getActivity());
                // The result subjects are subscribed before the request is sent.
                itemSaveSubscription = viewModel.createInventoryJobItemsSubject
                        .subscribe(createItemSaveListener(selectedItem));

                itemSaveErrorSubscription = viewModel.createInventoryJobItemsErrorSubject
                        .subscribe(saveCompleteListener);

                // The save result goes to createItemSaveListener and the error to
                // saveCompleteListener; both emit on loadCompleteSubject.
                viewModel.createInventoryJobItems(scanSummary.jobId, scanSummary);
            }
        }
    };

    /**
     * Stock submission failure: ends both submit subscriptions, toasts and leaves the screen.
     */
    private ActionCallback<Object> submitErrorListener = new ActionCallback<Object>() {
        @Override
        public void call(Object messageError) {
            submitErrorSubscription.unsubscribe();
            submitSuccessSubscription.unsubscribe();
            Toast.makeText(getActivity(), "There was a problem submitting your request", Toast.LENGTH_SHORT).show();
            getActivity().onBackPressed();
        }
    };

    /**
     * Stock submission success: ends both submit subscriptions and leaves the screen.
     */
    private ActionCallback<Object> submitSuccessListener = new ActionCallback<Object>() {
        @Override
        public void call(Object messageSuccess) {
            submitErrorSubscription.unsubscribe();
            submitSuccessSubscription.unsubscribe();
            getActivity().onBackPressed();
        }
    };

    /**
     * Ends the three subscriptions made by loadInventoryList and closes the waiting popup; all
     * three must be set, which loadInventoryList does before sending.
     */
    private void unsubscribeInventory() {

        inventoryLoadSubscription.unsubscribe();
        inventoryFailSubscription.unsubscribe();
        inventoryErrorSubscription.unsubscribe();
        ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
    }

    /**
     * Ends the three subscriptions made by loadJobItems, after closing the waiting popup.
     */
    private void unsubscribeJobs() {
        ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
        loadErrorSubscription.unsubscribe();
        loadJobSubscription.unsubscribe();
        loadItemsSubscription.unsubscribe();
    }

    /**
     * Null checks are needed because many subscriptions exist only after a tap, click or load has
     * happened.
     */
    private void unsubscribeAll() {
        this.needsReload = false;
        if (busyStateSubscription != null) busyStateSubscription.unsubscribe();
        if (scannedItemSubscription != null) scannedItemSubscription.unsubscribe();
        if (loadCompleteSubscription != null) loadCompleteSubscription.unsubscribe();
        if (autoSubmitSubscription != null) autoSubmitSubscription.unsubscribe();
        if (pendingSubscription != null) pendingSubscription.unsubscribe();
        if (focusSubscription != null) focusSubscription.unsubscribe();
        if (itemClickSubscription != null) itemClickSubscription.unsubscribe();
        if (jobIdChangeSubscription != null) jobIdChangeSubscription.unsubscribe();
        if (flagSubscription != null) flagSubscription.unsubscribe();
        if (inventoryLoadSubscription != null) inventoryLoadSubscription.unsubscribe();
        if (inventoryErrorSubscription != null) inventoryErrorSubscription.unsubscribe();
        if (inventoryFailSubscription != null) inventoryFailSubscription.unsubscribe();
        if (loadJobSubscription != null) loadJobSubscription.unsubscribe();
        if (loadErrorSubscription != null) loadErrorSubscription.unsubscribe();
        if (loadItemsSubscription != null) loadItemsSubscription.unsubscribe();
        if (checkoutSubscription != null) checkoutSubscription.unsubscribe();
        if (checkoutErrorSubscription != null) checkoutErrorSubscription.unsubscribe();
        if (submitSuccessSubscription != null) submitSuccessSubscription.unsubscribe();
        if (submitErrorSubscription != null) submitErrorSubscription.unsubscribe();
        if (itemSaveSubscription != null) itemSaveSubscription.unsubscribe();
        if (itemSaveErrorSubscription != null) itemSaveErrorSubscription.unsubscribe();
    }

    /**
     * Finds the row whose id equals the scanned listItemId, searching from index 2, so the first
     * two rows are never matched. Only the first match is updated, and jobIdSubject emits only
     * then. The quantity becomes updatedQuantity when set, else quantity; for example, 5 and 3
     * give 5, while null and 3 give 3.
     */
    private void updateItemFromJob(ScanListItem scanListItem) {
        for (int i = 2; i < scanItems.size(); i++) {
            ScanListItem item = scanItems.get(i);
            if (item.id == scanListItem.listItemId) {
                jobId = scanListItem.jobId;
                jobIdSubject.onNext(jobId);
                item.jobId = scanListItem.jobId;
                item.jobItemId = scanListItem.jobItemId;
                item.quantity = (scanListItem.updatedQuantity != null) ?
                        scanListItem.updatedQuantity : scanListItem.quantity;
                break;
            }
        }
    }

    /**
     * Shows the top button once the first visible position is 2 or more; for example, 1 keeps it
     * hidden. An empty list reports -1 and also hides it.
     */
    private void updateScrollToTopVisibility() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        if (scrollToTopItem != null) scrollToTopItem.setVisible(position >= 2);
    }

    /**
     * Order lists go through toOrderList and every other type through toStockList, so both load
     * paths give the adapter rows shaped for the same list type.
     */
    private List<ScanListItem> filterItems(List<ScanListItem> items){
        return !StockListItem.isStockType(stockListType) ? ScanListMapper.toOrderList(items) : ScanListMapper.toStockList(items);
    }
}
