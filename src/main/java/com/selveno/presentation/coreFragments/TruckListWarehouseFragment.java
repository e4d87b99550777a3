/*
 * Shows the available shopping lists for one stock list and opens the matching picking screen when
 * an item is tapped. Each onResume and each retry checks connectivity, then fetches from
 * StockSource on the IO scheduler and handles the result on the main thread; the fetch's
 * disposable goes into a DisposableBag that onPause clears. A successful non-empty load builds a
 * new adapter, subscribes to its item clicks, and records whether any item is already a manual
 * pick. The action button opens manual picking only when no loaded item is a manual pick, and
 * otherwise shows an info dialog. Arguments can hide that button and choose between an empty-state
 * image and text.
 */
package com.selveno.presentation.coreFragments;

import app.settings.AppSettings;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.ShoppingListAdapter;
import app.contractor.EntitlementPopUpController;
import usecase.AccountEligibilityCheck;
import app.contractor.web.DialogHelper;
import app.contractor.web.DividerItemDecoration2;
import app.contractor.web.FontLoader;
import app.contractor.web.ViewStateHelper;
import app.repository.StockSource;

import logging.Logger;

import app.locator.ServiceLocator;

import com.es.CEdev.framework.BaseFragment;
import com.urbanairship.UAirship;
import com.selveno.domain.models.stock.scanAndStockTruck.AvailableShoppingListResult;
import com.selveno.domain.models.stock.scanAndStockTruck.ShoppingListItem;
import com.selveno.domain.models.stock.stockCardList.StockListItem;
import com.selveno.presentation.activity.TruckCompletedShoppingListActivity;
import com.selveno.presentation.activity.TruckManualPickActivity;
import com.selveno.presentation.activity.TruckShoppingListToBePickedActivity;

import api.ValidationListener;

import network.ConnectivityService;

import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

import callbacks.ActionCallback;

import rx.Subscription;

import schedulers.IoSchedulers;

import mainthread.MainSchedulers;

import disposables.DisposableBag;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class TruckListWarehouseFragment extends BaseFragment {

    /**
     * Class.toString() adds a "class " prefix, giving "class
     * com.selveno.presentation.coreFragments.TruckListWarehouseFragment".
     */
    public static final String TAG = TruckListWarehouseFragment.class.toString();
    private View rootView;
    private Typeface typeface;
    private RecyclerView recyclerView;
    private List<ShoppingListItem> items;
    public ValidationListener host;
    private StockListItem stockListItem;
    private Button actionButton;
    /**
     * Reset to false on each successful load and set from containsManualPick; it stays false
     * before any load, so the action button then opens manual picking.
     */
    private boolean hasManualItems;
    private StockSource stockSource;
    private ShoppingListAdapter adapter;
    /**
     * Set before each load; hideProgress dismisses the waiting popup only when this is set.
     */
    private boolean progressShown;
    /**
     * These defaults match the ones onCreate passes to getBoolean, so newInstance, which stores no
     * options, shows the button and uses the empty-state image.
     */
    private boolean showActionButton = true;
    private boolean showBackgroundText = false;

    private Subscription loadSubscription;

    private Logger logger;
    private DisposableBag compositeSubscription;

    /**
     * Stores only the stock list, so both options keep their defaults.
     */
    public static TruckListWarehouseFragment newInstance(StockListItem stockListItem) {
        TruckListWarehouseFragment fragment = new TruckListWarehouseFragment();
        Bundle args = new Bundle();
        args.putParcelable("StockListItemKey", stockListItem);
        fragment.setArguments(args);
        return fragment;
    }

    public static TruckListWarehouseFragment newInstanceWithOptions(StockListItem stockListItem, boolean showActionButton, boolean showBackgroundText) {

        Bundle arguments = new Bundle();
        arguments.putParcelable("StockListItemKey", stockListItem);
        arguments.putBoolean("showActionButton", showActionButton);
        arguments.putBoolean("showBackgroundText", showBackgroundText);

        TruckListWarehouseFragment fragment = new TruckListWarehouseFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.truckListWarehouse;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = (ValidationListener) getActivity();
        typeface = FontLoader.getRegularFont(getActivity());
        stockSource = ServiceLocator.get(StockSource.class);
        logger = ServiceLocator.get(Logger.class);
        items = new ArrayList<>();
        compositeSubscription = new DisposableBag();

        if (getArguments() != null) {
            stockListItem = getArguments().getParcelable("StockListItemKey");
            showActionButton = getArguments().getBoolean("showActionButton", true);
            showBackgroundText = getArguments().getBoolean("showBackgroundText", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(getLayoutId(), container, false);
        setupViews();
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        host.onFailure(TAG);
        progressShown = true;
        // Reloads on every resume; when an adapter survives from an earlier load its clicks are
        // handled again at once, and a successful reload then replaces loadSubscription with the
        // new adapter's subscription.
        loadShoppingLists();
        if (adapter != null) {
            loadSubscription = adapter.itemClicks.subscribe(itemClickAction, itemErrorAction);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        host.onSuccess(TAG);
        // Clears the bag holding each fetch's disposable, then drops the click subscription that
        // onResume makes again.
        compositeSubscription.clear();

        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
    }

    /**
     * Returns true at the first item whose pickType equals "m" in any case; null pick types are
     * skipped and an empty list gives false. Example: pick types null, "A", "M" return true at the
     * third item.
     */
    private boolean containsManualPick(List<ShoppingListItem> items) {
        boolean isManualPick = false;
        for (ShoppingListItem shoppingListItem : items) {
            if (shoppingListItem.pickType != null && shoppingListItem.pickType.equalsIgnoreCase("m")) {
                isManualPick = true;
                break;
            }
        }
        return isManualPick;
    }

    /**
     * Offline, no popup is shown and the error view appears directly; online, the popup is shown
     * first and hideProgress dismisses it from either consumer.
     */
    private void loadShoppingLists() {
        ConnectivityService service = new ConnectivityService();
        if (service.isConnected(getActivity())) {
            ServiceLocator.get(EntitlementPopUpController.class).showWaiting(getActivity());
            compositeSubscription.add(stockSource.getAvailableShoppingList(stockListItem.id, 2).subscribeOn(IoSchedulers.io()).observeOn(MainSchedulers.mainThread()).subscribe(successConsumer, errorConsumer));
        } else {
            showEmptyError(getActivity().getResources().getString(StringIds.connectionError));
        }
    }

    /**
     * Shows the list and, depending on showActionButton, the action button before checking the
     * result. An empty result keeps the previous items and adapter and shows the image when
     * showBackgroundText is false, the text otherwise.
     */
    private Consumer<AvailableShoppingListResult> successConsumer = new Consumer<AvailableShoppingListResult>() {

        @Override
        public void accept(AvailableShoppingListResult availableShoppingListResult) {
            hideProgress();
            ViewStateHelper.showListWithButton(rootView, recyclerView, ViewIds.actionButton, showActionButton);
            hasManualItems = false;
            if(availableShoppingListResult.shoppingLists.size() > 0){
                items = AccountEligibilityCheck.toShoppingListItems(availableShoppingListResult);
                adapter = new ShoppingListAdapter(getActivity(), items, stockListItem);
                loadSubscription = adapter.itemClicks.subscribe(itemClickAction, itemErrorAction);
                recyclerView.setAdapter(adapter);
                hasManualItems = containsManualPick(items);
            }else if(!showBackgroundText){
                ViewStateHelper.showEmptyImage(getActivity(),
                        rootView,
                        recyclerView,
                        AppSettings.emptyWarehouseHelperImage);
            }else{
                ViewStateHelper.showEmptyText(rootView, recyclerView, getActivity().getResources().getString(StringIds.noShoppingLists));
            }
        }
    };

    /**
     * Logs the throwable's message at level 'd' and shows the connection error with a try-again
     * button.
     */
    private Consumer<Throwable> errorConsumer = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
            hideProgress();
            ServiceLocator.get(Logger.class).log(TAG, 'd', throwable.getMessage(), true);
            showEmptyError(getActivity().getResources().getString(StringIds.connectionError));
        }
    };

    /**
     * Checks run in order, to-be-picked, then completed, then manual pick, and the first match
     * wins; an item matching none only gets a toast.
     */
    private ActionCallback<ShoppingListItem> itemClickAction = new ActionCallback<ShoppingListItem>() {

        @Override
        public void call(ShoppingListItem shoppingListItem) {
            if (shoppingListItem.isToBePicked()) {
                TruckShoppingListToBePickedActivity.start(getActivity(), stockListItem, shoppingListItem);
            } else if (shoppingListItem.isCompleted()) {
                TruckCompletedShoppingListActivity.launch(getActivity(), shoppingListItem, stockListItem.id, stockListItem.name);
            } else if (shoppingListItem.isManualPick()) {
                TruckManualPickActivity.start(getActivity(), stockListItem);
            } else {
                Toast.makeText(getActivity(), "Status is unknown please click on another item.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Records the adapter's error twice: the message through the shared Logger at level 'e' and
     * the full toString to Logcat.
     */
    private ActionCallback<Throwable> itemErrorAction = new ActionCallback<Throwable>() {

        @Override
        public void call(Throwable throwable) {
            logger.log(TAG, 'e', "Error From within ShoppingListAdapter " + throwable.getMessage(), true);
            Log.d(TAG, "Error From within ShoppingListAdapter " + throwable.toString());
        }
    };

    /**
     * Runs from onCreateView; when showActionButton is false the button is hidden and gets no
     * click listener at all.
     */
    private void setupViews() {
        this.recyclerView = (RecyclerView) this.rootView.findViewById(ViewIds.shoppingList);
        LinearLayoutManager llm = new LinearLayoutManager(UAirship.getApplicationContext());
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration2 itemDecoration = new DividerItemDecoration2(recyclerView.getContext(), llm.getOrientation(), 0);
        recyclerView.addItemDecoration(itemDecoration);

        actionButton = (Button) rootView.findViewById(ViewIds.actionButton);
        if(!showActionButton){
            actionButton.setVisibility(View.GONE);
            return;
        }
        actionButton.setTypeface(typeface);
        actionButton.setEnabled(true);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasManualItems reflects the last successful load, so the button's effect can
                // change after each reload.
                if(!hasManualItems){
                    TruckManualPickActivity.start(getActivity(), stockListItem);
                }else{
                    showNoPermissionDialog();
                }
            }
        });
    }

    /**
     * Hides the list and the action button as well, so only the error text and the try-again
     * button stay visible.
     */
    private void showEmptyError(String exceptionMessage) {
        recyclerView.setVisibility(View.GONE);
        rootView.findViewById(ViewIds.actionButton).setVisibility(View.GONE);
        TextView textView = rootView.findViewById(ViewIds.errorText);
        textView.setTypeface(typeface);
        textView.setText(exceptionMessage);
        textView.setVisibility(View.VISIBLE);

        Button actionButton = rootView.findViewById(ViewIds.errorButton);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setTypeface(typeface);
        actionButton.setText(getActivity().getResources().getString(StringIds.tryAgain));
        setRetryListener(actionButton);
    }

    /**
     * Reloads through the same path as onResume but leaves click subscriptions alone; a successful
     * load subscribes to its new adapter itself.
     */
    public void setRetryListener(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressShown = true;
                loadShoppingLists();
            }
        });
    }

    private void showNoPermissionDialog() {
        DialogHelper.showInfoDialog(getActivity(), StringIds.manualPickTitle, StringIds.manualPickMessage);
    }

    /**
     * Dismisses the popup only when progressShown is set, which every load path does before
     * fetching.
     */
    private void hideProgress() {
        if (progressShown) {
            ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
        }
    }
}
