/*
 * Loads the combined inventory lists of one stock list, shows them as a selectable list, and
 * submits the chosen items as a replenishment order. onCreate reads the arguments and calls
 * startRequest, which subscribes to the repository's result, not-found and offline subjects before
 * asking for the data; whichever answers first cancels all three and dismisses the waiting popup.
 * When the list has items, the adapter's submit clicks run submitCallback, which subscribes to the
 * submit success and error subjects before sending the order. The adapter pushes its selection map
 * and PO-number-required flag into selectedItems and enterPoNumber; these subscriptions are
 * dropped in onPause and made again in onResume. Warehouse lists (supply type "w", any case) skip
 * supplier mapping and submit one warehouse marker entry instead of the selection.
 */
package com.selveno.presentation.coreFragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.list.ScanListAdapter;
import app.contractor.EntitlementPopUpController;
import app.contractor.InventoryStockRepository;
import app.contractor.web.DialogHelper;
import app.contractor.web.DividerItemDecoration2;
import app.contractor.web.FontLoader;
import app.contractor.web.LocationProvider;
import app.contractor.web.NavigationHelper;
import app.contractor.web.ScanListCallback;
import app.contractor.web.ViewStateHelper;

import logging.Logger;

import app.locator.ServiceLocator;

import com.es.CEdev.framework.BaseFragment;
import com.urbanairship.UAirship;
import com.selveno.domain.models.stock.ScanItemWrapper;
import com.selveno.domain.models.stock.StockSelection;
import com.selveno.domain.models.stock.ReplenishmentItem;
import com.selveno.domain.models.stock.UsageRequestItem;
import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;
import com.selveno.domain.models.stock.scanAndStockTruck.CombineListsFromJobsResults;
import com.selveno.domain.models.stock.stockCardList.StockListItem;
import com.selveno.domain.models.stock.stockCardList.SupplierForConduit;
import com.selveno.presentation.activity.landingpage.StockPageActivity;

import models.ScanListItemModel;

import targets.ItemType;
import landing.LandingType;

import api.ValidationListener;

import kotlin.jvm.functions.Function0;

import analytics.Analytics;

import schedulers.MainScheduler;

import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

import callbacks.ActionCallback;

import rx.Subscription;

import helpers.NumberParser;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Implements ScanListCallback so the shared NumberParser helper, whose callback slot onCreate
 * points at this fragment, can reach showScanItems.
 */
public class TruckListUsageRequestFragment extends BaseFragment implements ScanListCallback {

    private Subscription loadSubscription;
    private Subscription notFoundSubscription;
    private Subscription failureSubscription;
    /**
     * Created on each submit click and released together by releaseSubscriptions when either the
     * success or the error subject fires.
     */
    private Subscription submitSubscription;
    private Subscription selectionSubscription;
    private Subscription poNumberFlagSubscription;
    private Subscription saveSubscription;

    /**
     * Holds the job number given to newInstance, not stockListItem.id; it is the value both the
     * load and every submit send to the repository.
     */
    private Integer stockListId;
    private StockListItem stockListItem;

    private boolean autoApprove;
    private boolean enterPoNumber;

    public static final String TAG = TruckListUsageRequestFragment.class.getSimpleName();
    public ValidationListener host;
    private View rootView;
    private boolean isWarehouse;
    private Typeface typeface;

    private RecyclerView recyclerView;
    private ScanListAdapter adapter;
    private List<ScanItemWrapper> scanItems;
    private List<SupplierForConduit> suppliers;

    private NumberParser requestHelper;
    private InventoryStockRepository requestService;

    /**
     * Replaced as a whole by each emission of adapter.selectionChanges; it starts empty, so a
     * submit before any emission collects no items.
     */
    private LinkedHashMap<String, StockSelection> selectedItems = new LinkedHashMap<>();

    /**
     * The job number is stored under the id key and becomes stockListId in onCreate.
     */
    public static TruckListUsageRequestFragment newInstance(StockListItem stockListItem, int stockTruckJobNumber, boolean autoApprove, boolean enterPoNumber) {
        TruckListUsageRequestFragment fragment = new TruckListUsageRequestFragment();
        Bundle args = new Bundle();
        args.putInt("stockListIdKey", stockTruckJobNumber);
        args.putParcelable("StockListItemKey", stockListItem);
        args.putBoolean("stockListAutoApprove", autoApprove);
        args.putBoolean("stockListEnterPoNumber", enterPoNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity must implement ValidationListener, or this cast throws
        // ClassCastException.
        host = (ValidationListener) getActivity();
        typeface = FontLoader.getRegularFont(getActivity());
        requestService = ServiceLocator.get(InventoryStockRepository.class);

        LocationProvider locationProvider = ServiceLocator.get(LocationProvider.class);
        Logger logger = ServiceLocator.get(Logger.class);

        if (getArguments() != null) {
            stockListItem = getArguments().getParcelable("StockListItemKey");
            stockListId = getArguments().getInt("stockListIdKey");
            autoApprove = getArguments().getBoolean("stockListAutoApprove");
            // the PO number flag is taken from the adapter instead
            getArguments().getBoolean("stockListEnterPoNumber");

            suppliers = stockListItem.suppliers;
        }
        // Must run before the load result arrives, because subscribeScanList passes isWarehouse to
        // buildScanItems and to the adapter.
        checkWarehouseFlag(stockListItem.supplyType, "w");
        // NumberParser is a shared instance; this fragment takes its callback slot, and onDestroy
        // clears the slot only while it still points here, so a fragment that took it later keeps
        // it.
        requestHelper = NumberParser.getInstance();
        requestHelper.callback = this;

        // Runs once per fragment creation; the try-again button calls startRequest again with the
        // same id.
        startRequest(stockListId);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.truckListUsageRequest;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        setupRecyclerView();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with host.onFailure in onResume: the host is told this TAG on every resume and
        // pause.
        host.onSuccess(TAG);
        unsubscribeSelection();
    }

    @Override
    public void onResume() {
        super.onResume();
        host.onFailure(TAG);
        Analytics.trackScreen("Stock Truck Request Summary");
        // The adapter exists only after a non-empty load, and that load already subscribed; the
        // watchers are made again only when onPause has dropped them, so a resume before any load
        // or with live watchers subscribes nothing twice.
        if (adapter != null && (selectionSubscription == null || selectionSubscription.isUnsubscribed())) {
            subscribeSelectionState();
            // onPause dropped the row watchers too; rebinding the rows makes them again
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Unsubscribes all three load subjects and dismisses any waiting popup; the submit fields
        // stay null until the first submit click, hence the null checks.
        cancelLoadSubscriptions();
        if (submitSubscription != null) {
            submitSubscription.unsubscribe();
        }
        if (saveSubscription != null) {
            saveSubscription.unsubscribe();
        }
        if (requestHelper.callback == this) {
            requestHelper.callback = null;
        }
        super.onDestroy();
    }

    /**
     * Subscribes to all three answer subjects before the request goes out, so each outcome has a
     * listener; each call replaces the three fields, which is what the retry path relies on.
     */
    private void startRequest(Integer stockListId) {
        subscribeNotFoundError();
        subscribeFailureError();
        subscribeScanList();

        // Dismissed by releaseSubscriptions when any of the three answers arrives.
        ServiceLocator.get(EntitlementPopUpController.class).showWaiting(getActivity());

        // loads the combined inventory lists of the stock list
        requestService.combineInventoryJobs(stockListId);
    }

    /**
     * Replaces scanItems with one ScanItemWrapper of type SCANLISTITEM per result, in the results'
     * order; an empty result gives an empty list, which subscribeScanList turns into the back
     * dialog. Only non-warehouse lists get their items matched against this stock list's
     * suppliers.
     */
    private void buildScanItems(List<ScanListItem> results, boolean isWarehouse) {
        scanItems = new ArrayList<>();
        for (ScanListItem item : results) {
            ScanListItemModel scanListItemModel = new ScanListItemModel(item);
            ScanItemWrapper scanItemWrapper = new ScanItemWrapper(scanListItemModel, ItemType.SCANLISTITEM);
            scanItems.add(scanItemWrapper);
        }
        if(!isWarehouse){
            requestHelper.applySuppliers(scanItems,suppliers, this.getActivity(),true);
        }
    }

    /**
     * Adds one marker item with identifier "-warehouse-" and the wrapper's reference, falling back
     * to an empty string when the reference is null; warehouse orders send only this entry.
     */
    private void addWarehouseEntry(List<UsageRequestItem> usageRequestItems, ScanItemWrapper scanItemWrapper) {
        UsageRequestItem warehouseItem = new UsageRequestItem();
        warehouseItem.identifier = "-warehouse-";
        warehouseItem.reference = scanItemWrapper.getReference() != null ? scanItemWrapper.getReference() : "";
        usageRequestItems.add(warehouseItem);
    }

    /**
     * LinearLayoutManager built from a context alone is vertical, so the divider decoration
     * follows a vertical list.
     */
    private void setupRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(ViewIds.usageRequestList);

        LinearLayoutManager llm = new LinearLayoutManager(UAirship.getApplicationContext());
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration2 itemDecoration = new DividerItemDecoration2(recyclerView.getContext(), llm.getOrientation(),0);
        recyclerView.addItemDecoration(itemDecoration);
    }

    private void subscribeSubmitResult() {
        // distinctUntilChanged keeps a repeated equal success value from navigating twice. On
        // success it releases both submit subscriptions and the popup, then opens
        // StockPageActivity with CLEAR_TOP plus SINGLE_TOP, which reuses an existing instance in
        // the back stack and clears the activities above it; the STOCKS landing type travels in a
        // nested bundle under "bundleKey".
        submitSubscription = requestService.replenishmentOrderWithCommentSubject.distinctUntilChanged().subscribeOn(MainScheduler.mainThread()).subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object result) {
                releaseSubscriptions(submitSubscription, saveSubscription);
                Toast.makeText(getActivity(), getString(StringIds.requestSubmitted), Toast.LENGTH_LONG).show();
                Intent intent = new Intent(getActivity(), StockPageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("landingTypeKey", LandingType.STOCKS);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("bundleKey", bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Listens to the submit error subject: it releases both submit subscriptions, re-enables the
     * button that the submit disabled, shows the failure toast, and leaves the screen with a back
     * press when the fragment is still attached.
     */
    private void subscribeSave(final View button) {
        saveSubscription = requestService.replenishmentOrderWithCommentErrorSubject.subscribeOn(MainScheduler.mainThread()).subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object result) {
                releaseSubscriptions(submitSubscription, saveSubscription);
                if (getActivity() != null) {
                    button.setEnabled(true);
                    Toast.makeText(getActivity(), getString(StringIds.requestFailed), Toast.LENGTH_SHORT).show();
                    getActivity().onBackPressed();
                } else {
                    button.setEnabled(true);
                    Toast.makeText(UAirship.getApplicationContext(), getString(StringIds.requestFailed), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * enterPoNumber always follows the adapter's latest flag and selectedItems its latest map, so
     * submitCallback reads whatever the adapter reported last.
     */
    private void subscribeSelectionState() {
        poNumberFlagSubscription = adapter.poNumberRequired.subscribe(new ActionCallback<Boolean>() {
            @Override
            public void call(Boolean hasFlag) {
                enterPoNumber = hasFlag;
            }
        });

        selectionSubscription = adapter.selectionChanges.subscribe(new ActionCallback<LinkedHashMap<String, StockSelection>>() {
            @Override
            public void call(LinkedHashMap<String, StockSelection> selection) {
                selectedItems = selection;
            }
        });
    }

    /**
     * Not-found answer: the payload must be a String or the cast throws; status 0 gives a
     * try-again button that reruns the load.
     */
    private void subscribeNotFoundError() {
        this.notFoundSubscription = this.requestService.combineInventoryJobsErrorSubject.subscribeOn(MainScheduler.mainThread()).subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object result) {
                cancelLoadSubscriptions();
                String message = (String) result;
                ServiceLocator.get(Logger.class).log(TAG, 'd', message, true);
                showEmptyState(getActivity().getResources().getString(StringIds.connectionError), 0);
            }
        });
    }

    /**
     * Offline answer: status 1 makes showEmptyState label the button "open account" and route it
     * to the account screen instead of retrying.
     */
    private void subscribeFailureError() {
        this.failureSubscription = this.requestService.combineInventoryJobsOfflineErrorSubject.subscribeOn(MainScheduler.mainThread()).subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object result) {
                cancelLoadSubscriptions();
                String message = (String) result;
                ServiceLocator.get(Logger.class).log(TAG, 'd', message, true);
                showEmptyState(getActivity().getResources().getString(StringIds.profileError), 1);
            }
        });
    }

    /**
     * The payload must be a CombineListsFromJobsResults; only combinedList.items is used. The
     * adapter's selection streams are subscribed before setAdapter binds rows, so no early
     * emission is missed by this fragment.
     */
    private void subscribeScanList() {
        this.loadSubscription = this.requestService.combineInventoryJobsSubject.subscribeOn(MainScheduler.mainThread()).subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object o) {
                cancelLoadSubscriptions();

                ViewStateHelper.showList(rootView, recyclerView);

                CombineListsFromJobsResults combineListsFromJobsResults = (CombineListsFromJobsResults)o;

                ArrayList<ScanListItem> scanListItems = combineListsFromJobsResults.combinedList.items;
                buildScanItems(scanListItems, isWarehouse);
                if (!scanItems.isEmpty()) {
                    adapter = new ScanListAdapter(getActivity(), scanItems, autoApprove, isWarehouse, stockListItem.name);
                    adapter.submitClicks.subscribe(submitCallback);
                    subscribeSelectionState();
                    recyclerView.setAdapter(adapter);
                } else {
                    showBackDialog();
                }
            }
        });
    }

    /**
     * Subscribes to the submit outcome before any submit call so the result has a listener.
     * Warehouse lists send only the marker built from the last scan item; scanItems is non-empty
     * here because the adapter exists only for a non-empty list.
     */
    private ActionCallback<Object> submitCallback = new ActionCallback<Object>() {
        @Override
        public void call(Object view) {
            View button = (View) view;

            subscribeSubmitResult();
            subscribeSave(button);
            if (isWarehouse) {
                ServiceLocator.get(EntitlementPopUpController.class).showWaiting(getActivity());
                ArrayList<UsageRequestItem> usageRequestItems = new ArrayList<>();
                ScanItemWrapper scanItemWrapper = scanItems.get(scanItems.size() - 1);
                addWarehouseEntry(usageRequestItems, scanItemWrapper);
                requestService.submitReplenishmentOrderWithComment(stockListId, new ArrayList<ReplenishmentItem>(usageRequestItems), enterPoNumber, null, "J");
                // The button stays disabled after success, since that path navigates away; only
                // the error path in subscribeSave enables it again.
                button.setEnabled(false);
            } else {
                ServiceLocator.get(EntitlementPopUpController.class).showWaiting(getActivity());
                // Example: enterPoNumber true and the helper reporting no PO numbers takes the
                // first branch, which undoes the two submit subscriptions just made, closes the
                // popup and shows the PO-number message without sending anything. With autoApprove
                // true and enterPoNumber false the helper handles the submit; every other case
                // submits directly through showScanItems with no orders.
                boolean supplyFlag = NumberParser.hasPoNumbers(selectedItems, true);
                if (enterPoNumber && !supplyFlag) {
                    submitSubscription.unsubscribe();
                    saveSubscription.unsubscribe();
                    ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
                    NumberParser.showPoNumberMessage(getActivity());
                    NumberParser.resetView(button);
                } else if (autoApprove && !enterPoNumber) {
                    requestHelper.submitWithAutoApprove(button, null, getActivity());
                } else {
                    showScanItems(null, button);
                }
            }
        }
    };

    /**
     * Turns the current selection into UsageRequestItems via NumberParser and submits them with
     * order type "J" and the given orders, which are null when called from submitCallback. The
     * copy into a ReplenishmentItem list compiles because UsageRequestItem is a ReplenishmentItem.
     */
    @Override
    public void showScanItems(List<ScanListItem> orders, final View button) {
        ArrayList<UsageRequestItem> usageRequestItems = new ArrayList<>();
        NumberParser.collectRequestItems(selectedItems, usageRequestItems);
        requestService.submitReplenishmentOrderWithComment(stockListId, new ArrayList<ReplenishmentItem>(usageRequestItems), enterPoNumber, orders, "J");
        button.setEnabled(false);
    }

    /**
     * All three fields are dereferenced without null checks, so startRequest must have run first;
     * onCreate always calls it.
     */
    private void cancelLoadSubscriptions() {
        this.notFoundSubscription.unsubscribe();
        releaseSubscriptions(this.failureSubscription, this.loadSubscription);
    }

    /**
     * Shared by the load and submit paths: unsubscribes both arguments and dismisses the current
     * waiting popup.
     */
    private void releaseSubscriptions(Subscription subscription, Subscription loadSubscription) {
        subscription.unsubscribe();
        loadSubscription.unsubscribe();
        ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
    }

    private void unsubscribeSelection() {
        if (this.poNumberFlagSubscription != null) {
            this.poNumberFlagSubscription.unsubscribe();
        }
        if (this.selectionSubscription != null) {
            this.selectionSubscription.unsubscribe();
        }
        if (this.adapter != null) {
            unsubscribeAdapter();
        }
    }

    /**
     * Unsubscribes the adapter's per-row key and order-line subscriptions and its PO-number,
     * quantity and note subscriptions; the lists themselves are left as they are.
     */
    private void unsubscribeAdapter() {
        for (Subscription keySubscription : adapter.keySubscriptions) {
            keySubscription.unsubscribe();
        }
        for (Subscription orderLineSubscription : adapter.orderLineSubscriptions) {
            orderLineSubscription.unsubscribe();
        }

        if (adapter.poNumberSubscription != null) {
            adapter.poNumberSubscription.unsubscribe();
        }
        if (adapter.quantitySubscription != null) {
            adapter.quantitySubscription.unsubscribe();
        }
        if (adapter.noteSubscription != null) {
            adapter.noteSubscription.unsubscribe();
        }
    }

    /**
     * Case-insensitive, so a supply type of "W" or "w" both mark a warehouse list.
     */
    private void checkWarehouseFlag(String supplyType, String flag) {
        isWarehouse = supplyType.equalsIgnoreCase(flag);
    }

    private void showBackDialog() {
        DialogHelper.showActionDialog(getActivity(),
                StringIds.noItemsTitle,
                StringIds.noItemsMessage,
                createBackAction());
    }

    /**
     * Wraps a back press as a Kotlin Function0 that DialogHelper receives as the dialog's action.
     */
    private Function0<Unit> createBackAction() {
        return new Function0<Unit>() {
            @Override
            public Unit invoke() {
                getActivity().onBackPressed();
                return null;
            }
        };
    }

    /**
     * Example: the offline answer passes status 1, giving the profile error text and an "open
     * account" button; status 0 gives "try again". Any status other than 0 behaves like 1.
     */
    private void showEmptyState(String exceptionMessage, int status) {
        recyclerView.setVisibility(View.GONE);
        TextView textView = (TextView) rootView.findViewById(ViewIds.errorText);
        textView.setTypeface(typeface);
        textView.setText(exceptionMessage);
        textView.setVisibility(View.VISIBLE);

        Button actionButton = (Button) rootView.findViewById(ViewIds.errorButton);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setTypeface(typeface);
        actionButton.setText(getActivity().getResources().getString((status == 0) ? StringIds.tryAgain : StringIds.openAccount));
        setButtonAction(status, actionButton);
    }

    /**
     * setOnClickListener replaces any earlier listener, so each error shown leaves the button with
     * only its latest action.
     */
    public void setButtonAction(final int status, Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == 0) {
                    startRequest(stockListId);
                } else if (getActivity() != null) {
                    NavigationHelper.openAccount(getActivity());
                }
            }
        });
    }
}
