/*
 * Shows the inventory lines of one stock item for manual picking and lets the user submit a
 * replenishment order for that item. Every server exchange goes through the shared
 * InventoryStockRepository in the same way: subscribe to a result subject and its error subject,
 * show the waiting popup, call the request method, then drop those subscriptions and dismiss the
 * popup when either subject answers. Loading starts in onCreate, and the list is built when
 * inventoryListSubject delivers. Each item update from the adapter then triggers a manual-pick
 * call whose returned count is written back into scanItems. onPause drops the adapter's
 * item-update subscription and onResume restores it, while the shopping-list subjects stay
 * subscribed across pauses.
 */
package com.selveno.presentation.coreFragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import logging.Logger;

import app.repository.RelayState;

import app.locator.ServiceLocator;

import com.es.CEdev.framework.BaseFragment;
import com.urbanairship.UAirship;
import com.selveno.domain.models.stock.inventoryListItem.InventoryListItemResultData;
import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;
import com.selveno.domain.models.stock.stockCardList.StockListItem;
import com.selveno.presentation.activity.ScannerActivity;

import com.es.CEdev.enums.ScanMode;

import api.ValidationListener;

import inventory.InventoryUpdate;
import inventory.UpdateResponse;

import app.contractor.web.FontLoader;
import app.contractor.web.NavigationHelper;
import app.contractor.web.ViewStateHelper;

import java.util.List;

import mappers.ScanListMapper;

import schedulers.MainScheduler;

import n3.LayoutIds;
import n3.StringIds;
import n3.ViewIds;

import callbacks.ActionCallback;

import app.adapters.list.StockAdapter;

import rx.Subscription;

import app.contractor.EntitlementPopUpController;
import app.contractor.InventoryStockRepository;

public class TruckManualPickFragment extends BaseFragment {
    /**
     * Used as the log tag and as the identifier this fragment reports to the host through
     * onSuccess and onFailure.
     */
    public static final String TAG = TruckManualPickFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private InventoryStockRepository viewModel;
    private View rootView;
    /**
     * Set in onCreate by casting the host activity, so a host that does not implement
     * ValidationListener fails there with a ClassCastException.
     */
    public ValidationListener hostActivity;
    /**
     * Each request keeps its subscription here so its callback can cancel it once an answer
     * arrives, and onDestroy can cancel whatever is still open.
     */
    private Subscription stateSubscription, errorSubscription,
            inventorySubscription, scanLoadSubscription, inventoryLoadSubscription,
            submitSuccessSubscription, submitErrorSubscription, adapterClickSubscription,
            updateSubscription, updateErrorSubscription;
    private MenuItem menuItem;
    private StockAdapter adapter;
    private StockListItem stockItem;
    /**
     * Built from the loaded inventory items and searched by applyInventoryUpdate when a pick count
     * changes.
     */
    private List<ScanListItem> scanItems ;
    private Button submitButton;
    private Typeface typeface;

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragment_truck_manual_pick;
    }

    /**
     * Runs from onCreateView, after onCreate has loaded typeface, so the submit button gets the
     * regular font.
     */
    private void setupRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(ViewIds.manual_pick_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(UAirship.getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The divider takes its orientation from the layout manager, so the dividers run across
        // the same axis the list scrolls along.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(itemDecoration);
        submitButton = (Button) rootView.findViewById(ViewIds.submit_button);
        submitButton.setTypeface(this.typeface);
        setupSubmitClick();
    }

    private void setupSubmitClick() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both answer subjects are subscribed before the request is sent, so a reply that
                // arrives while the request is being made still reaches this fragment.
                submitSuccessSubscription = viewModel.replenishmentOrderRorSubject
                        .observeOn(MainScheduler.get())
                        .subscribe(TruckManualPickFragment.this.onSubmitSuccess);

                submitErrorSubscription = viewModel.replenishmentOrderRorErrorSubject
                        .observeOn(MainScheduler.get())
                        .subscribe(TruckManualPickFragment.this.onSubmitError);

                ServiceLocator.get(EntitlementPopUpController.class).showWaiting(getActivity());
                String country = ServiceLocator.get(RelayState.class).getCountry();
                viewModel.submitReplenishmentOrderFromRor(stockItem.id,country);
                // Disabling the button stops a second submission while one is pending;
                // showSubmitResult enables it again.
                submitButton.setEnabled(false);
            }
        });

    }

    /**
     * Ignores the emitted value; any emission on the success subject counts as a completed
     * submission.
     */
    private ActionCallback<Object> onSubmitSuccess = new ActionCallback<Object>() {
        @Override
        public void call(Object data) {
           showSubmitResult("Your request has been submitted");
        }
    };

    private ActionCallback<Object> onSubmitError = new ActionCallback<Object>() {
        @Override
        public void call(Object data) {
            showSubmitResult("There was a problem submitting your request");
        }
    };

    /**
     * Ends one manual-pick exchange. Cancelling both update subscriptions matters because
     * onItemUpdate subscribes a new pair on every update, and without this a later emission would
     * also reach older callbacks, each re-applying its own captured update.
     */
    private void finishLoading(String message) {
        updateSubscription.unsubscribe();
        updateErrorSubscription.unsubscribe();
        ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
        // An empty message means success, which closes the popup without showing a toast.
        if (!message.isEmpty()) {
            Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Handles either submit outcome the same way: it cancels both submit subscriptions, shows the
     * message, leaves the screen through onBackPressed, and re-enables the button.
     */
    private void showSubmitResult(String message) {
        submitSuccessSubscription.unsubscribe();
        submitErrorSubscription.unsubscribe();
        ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
        Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
        toast.show();
        getActivity().onBackPressed();
        submitButton.setEnabled(true);
    }

    public static TruckManualPickFragment newInstance(StockListItem item) {
        TruckManualPickFragment fragment = new TruckManualPickFragment();
        Bundle args = new Bundle();
        // The key must match the one read in onCreate.
        args.putParcelable("StockListItemKey", item);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Subscribes all three load outcomes before requesting. Whichever fires first calls
     * unsubscribeAll, so exactly one outcome is handled per request and the retry button can call
     * this again without stacking callbacks.
     */
    private void subscribeToData(Integer id) {
        scanLoadSubscription = viewModel.stockListErrorSubject.observeOn(MainScheduler.get()).subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object param) {
                unsubscribeAll();
                ServiceLocator.get(Logger.class).log(TAG, 'd', (String) param, true);
                // Type 1 gives the message button the account action; the offline error below uses
                // type 0, which gives it the retry action.
                showMessage(getActivity().getResources().getString(StringIds.stock_list_error), 1);
            }
        });
        errorSubscription = viewModel.inventoryListOfflineErrorSubject.observeOn(MainScheduler.get()).subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object param) {
                unsubscribeAll();
                ServiceLocator.get(Logger.class).log(TAG, 'd', (String) param, true);
                showMessage(getActivity().getResources().getString(StringIds.offline_error), 0);
            }
        });
        inventoryLoadSubscription = viewModel.inventoryListSubject.observeOn(MainScheduler.get()).subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object param) {
                unsubscribeAll();
                // A null result only cancels the load subscriptions and leaves the views
                // unchanged.
                if(param != null)  {
                    InventoryListItemResultData data = (InventoryListItemResultData) param;
                    ViewStateHelper.showContent(rootView, recyclerView, ViewIds.submit_button);
                    if (data.items.size() > 0) {
                        scanItems =  ScanListMapper.map(data.items);
                        // Besides the list, the adapter receives the stock item's id, branch and
                        // type.
                        adapter = new StockAdapter(getActivity(),scanItems, stockItem.id, stockItem.branch,stockItem.type);
                        // Scan requests open the scanner through onScanRequest, and item updates
                        // go to onItemUpdate.
                        adapter.scanRequestSubject.subscribe(onScanRequest);
                        adapterClickSubscription = adapter.itemUpdateSubject.subscribe(onItemUpdate);
                        recyclerView.setAdapter(adapter);
                    } else {
                        ViewStateHelper.showEmpty(rootView, recyclerView, typeface, getActivity().getResources().getString(StringIds.no_items_found));
                    }
                }
            }

        });
        ServiceLocator.get(EntitlementPopUpController.class).showWaiting(getActivity());
        viewModel.requestInventoryListItems(id,true);
    }

    /**
     * Receives values from shoppingListBooleanSubject and only records whether all rows are
     * selected.
     */
    private ActionCallback<Boolean> onStateChanged = new ActionCallback<Boolean>() {
        @Override
        public void call(Boolean data) {
            adapter.allSelected = data;
        }
    };

    /**
     * Receives updates from shoppingListSubject, which the scan screen publishes. It edits the
     * matching row and then redraws the whole list so the new counts show.
     */
    private ActionCallback<InventoryUpdate> onInventoryUpdate = new ActionCallback<InventoryUpdate>() {
        @Override
        public void call(InventoryUpdate data) {
            applyInventoryUpdate(data);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Runs for each adapter item update. It sends the update as a manual pick and waits on a fresh
     * pair of subscriptions that finishLoading cancels.
     */
    private ActionCallback<InventoryUpdate> onItemUpdate = new ActionCallback<InventoryUpdate>() {
        @Override
        public void call(InventoryUpdate data) {
            ServiceLocator.get(EntitlementPopUpController.class).showWaiting(getActivity());
            updateSubscription = viewModel.createManualPickSubject
                .observeOn(MainScheduler.get())
                .subscribe(createUpdateCallback(data));
            updateErrorSubscription = viewModel.createManualPickErrorSubject
                .observeOn(MainScheduler.get())
                .subscribe(onUpdateError);
            viewModel.createManualPick(data);
        }
    };

    private ActionCallback<Object> onUpdateError = new ActionCallback<Object>() {
        @Override
        public void call(Object data) {
            finishLoading("There was a problem submitting your request");
        }
    };

    /**
     * Binds the update to its own callback, so the reply changes the row that was sent. The final
     * copy is needed for the anonymous class to capture it.
     */
    private ActionCallback<Object> createUpdateCallback(InventoryUpdate inventoryUpdate) {
        final InventoryUpdate updateToBeApplied = inventoryUpdate;
        return new ActionCallback<Object>() {
            @Override
            public void call(Object data) {
                // The count returned by the server replaces the update's pickedCount before it is
                // applied. For example, an update sent with pickedCount 2 and answered with
                // newCount 3 stores 3 in the row.
                Integer updatedPickCount = ((UpdateResponse) data).data.newCount;
                updateToBeApplied.pickedCount = updatedPickCount;
                applyInventoryUpdate(updateToBeApplied);
                finishLoading("");
            }

        };
    }

    /**
     * Finds the first entry whose productId and lineId both equal the update's and copies the
     * scanned quantity and picked count into it, clearing any error. The ids are compared with
     * intValue, so equal values match even in different Integer objects.
     */
    private void applyInventoryUpdate(InventoryUpdate data) {
        // The loop starts at index 1, so entry 0 is never examined. With no match, nothing
        // changes.
        for (int i = 1; i < scanItems.size(); i++) {
            ScanListItem item = scanItems.get(i);
            if (item.productId.intValue() == data.productId.intValue() &&
                    item.lineId.intValue() == data.lineId.intValue()) {
                item.scannedQuantity = data.scannedQuantity;
                item.pickedCount = data.pickedCount;
                item.errorMessage = null;
                break;
            }
        }
    }

    private ActionCallback<Object> onScanRequest = new ActionCallback<Object>() {
        @Override
        public void call(Object data) {
            Intent scannerIntent = new Intent(getActivity(), ScannerActivity.class);
            scannerIntent.putExtra("scanerModekey", ScanMode.SCAN_AND_STOCK);
            // The scanner result comes back to this fragment with request code 2.
            startActivityForResult(scannerIntent, 2);
        }
    };

    public void setupMenuItem(MenuItem item) {
        this.menuItem = item;
        // The select-all item starts hidden.
        item.setVisible(false);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Scrolls to position 1 and then asks the adapter to select every row.
                recyclerView.getLayoutManager().scrollToPosition(1);
                adapter.selectAll(true);
                return true;
            }
        });
    }

    /**
     * Swaps the list and submit button for a message and one action button. type 0 labels the
     * button retry, and any other value labels it with the account action.
     */
    private void showMessage(String message, int type) {
        recyclerView.setVisibility(View.GONE);
        rootView.findViewById(ViewIds.submit_button).setVisibility(View.GONE);

        TextView textView = (TextView) rootView.findViewById(ViewIds.message_text);
        textView.setTypeface(typeface);
        textView.setText(message);
        textView.setVisibility(View.VISIBLE);
        Button btn = (Button) rootView.findViewById(ViewIds.message_action_button);
        btn.setVisibility(View.VISIBLE);
        btn.setTypeface(typeface);
        String buttonLabel = getActivity().getResources().getString(type == 0 ? StringIds.retry : StringIds.account_action);
        btn.setText(buttonLabel);
        setButtonAction(type, btn);
    }

    /**
     * Cancels all three load subscriptions together, so once one outcome arrives the other two can
     * no longer fire. Also closes the waiting popup opened by subscribeToData.
     */
    private void unsubscribeAll() {
        inventoryLoadSubscription.unsubscribe();
        scanLoadSubscription.unsubscribe();
        errorSubscription.unsubscribe();
        ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
    }

    /**
     * The click action is fixed by type when the button is set up: 0 reloads the list for the same
     * stock item, and any other value opens the account screen.
     */
    public void setButtonAction(final int type, Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 0) {
                    subscribeToData(stockItem.id);
                } else {
                    // The activity can be gone by the time the button is clicked, so navigation
                    // only happens while the fragment is attached.
                    if (getActivity() != null) {
                        NavigationHelper.openAccount(getActivity());
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ServiceLocator.get(InventoryStockRepository.class);
        hostActivity = (ValidationListener) getActivity();
        typeface = FontLoader.getRegularFont(getActivity());
        if (getArguments() != null) {
            stockItem = getArguments().getParcelable("StockListItemKey");
        }
        // Loading begins here, before the view exists. The result callbacks later use rootView and
        // recyclerView.
        subscribeToData(stockItem.id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        setupRecyclerView();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null checks cover subscriptions that were never made.
        if (inventorySubscription != null) inventorySubscription.unsubscribe();
        if (stateSubscription != null) stateSubscription.unsubscribe();
        if (inventoryLoadSubscription != null) inventoryLoadSubscription.unsubscribe();
        if (scanLoadSubscription != null) scanLoadSubscription.unsubscribe();
        if (errorSubscription != null) errorSubscription.unsubscribe();
        if (submitSuccessSubscription != null) submitSuccessSubscription.unsubscribe();
        if (submitErrorSubscription != null) submitErrorSubscription.unsubscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The host is told onSuccess with TAG when this screen pauses, and onFailure when it
        // resumes.
        hostActivity.onSuccess(TAG);
        // Item updates stop being handled while paused; onResume subscribes them again.
        if (adapter != null && adapterClickSubscription != null)
            adapterClickSubscription.unsubscribe();
    }

    @Override
    public void onResume() {
        super.onResume();
        hostActivity.onFailure(TAG);
        if (adapter != null) {
            // On the first resume the adapter is normally still null, so the load callback makes
            // this subscription instead.
            adapterClickSubscription = adapter.itemUpdateSubject.subscribe(onItemUpdate);
        }
        // Kept while paused, because the scan screen opened over this one publishes on both
        // subjects; only the previous pair is dropped here.
        if (stateSubscription != null) stateSubscription.unsubscribe();
        if (inventorySubscription != null) inventorySubscription.unsubscribe();
        // Observed on the main scheduler because onInventoryUpdate redraws the list.
        inventorySubscription = viewModel.shoppingListSubject
                .observeOn(MainScheduler.get()).
                        subscribe(onInventoryUpdate);
        // onStateChanged only writes a field, so this subject is subscribed without moving to the
        // main scheduler.
        stateSubscription = viewModel.shoppingListBooleanSubject.subscribe(onStateChanged);
    }
}
