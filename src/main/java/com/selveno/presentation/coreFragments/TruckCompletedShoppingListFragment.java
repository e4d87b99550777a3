/*
 * Shows a completed stock shopping list and, when the list status is "o", the express orders for
 * the same accounts and branch placed in front of it. initViews subscribes to the repository's
 * result and error subjects and then requests the list, and for open lists it also starts an
 * express-order fetch. Each result sets its own loaded flag, merges its rows with whatever the
 * other result already produced, submits them to the adapter and calls observeLoadState.
 * observeLoadState removes the waiting popup once both flags agree. A search filter narrows the
 * rows to matching completed items, and tapping an order row loads its details and opens them in
 * another screen.
 */
package com.selveno.presentation.coreFragments;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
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
import com.selveno.domain.models.orders.ExpressOrder;
import com.selveno.domain.models.stock.RorCompletedData;
import com.selveno.domain.models.stock.RorCompletedItem;
import com.selveno.domain.models.stock.RorListItem;
import com.selveno.domain.models.stock.StockItem;
import com.selveno.domain.models.stock.scanAndStockTruck.ShoppingListItem;
import com.selveno.domain.models.userInfo.Account;
import com.selveno.presentation.activity.ExpressOrderDetailsActivity;

import app.adapters.list.StockItemAdapter;

import api.ValidationListener;

import app.contractor.web.DisposableUtils;
import app.contractor.web.FontLoader;
import app.contractor.web.NavigationHelper;
import app.contractor.web.ViewStateHelper;
import preferences.AppPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import callbacks.ActionCallback;
import actions.Combiner;
import actions.Mapper;
import actions.Producer;

import app.api.models.ExpressOrderResponse;

import rx.Subscription;
import rx.Observable;

import app.contractor.InventoryStockRepository;
import app.contractor.EntitlementPopUpController;
import app.contractor.OrdersController;

import schedulers.IoSchedulers;
import mainthread.MainSchedulers;
import schedulers.MainScheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import functions.Consumer;
import functions.Function;
import app.stock.ItemType2;

public class TruckCompletedShoppingListFragment extends BaseFragment implements Filterable {

    /**
     * Set in onCreate by casting the hosting activity, so an activity that does not implement
     * ValidationListener makes onCreate throw ClassCastException.
     */
    public ValidationListener host;

    public static final String TAG = TruckCompletedShoppingListFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private View rootView;
    private StockItemAdapter adapter;
    private TextView messageView;
    /**
     * Last result of getFilter, which the adapter was given as a copy.
     */
    private List<RorListItem> filteredItems;
    /**
     * Merged list whenever express orders are shown, and the source the filter prefers over
     * serverItems whenever it is non-empty.
     */
    private List<RorListItem> fullItemList;
    private Subscription stockSubscription;
    private Subscription rorSubscription;
    private Subscription combinedSubscription;
    private boolean listLoaded;
    private Observable<Boolean> listLoadedSignal;
    private Observable<Boolean> ordersLoadedSignal;
    private boolean ordersLoaded;
    private boolean isOpenStatus;
    private boolean showSummaryLabel;
    private Typeface regularTypeface;
    private Typeface boldTypeface;
    /**
     * Rows submitted by rorSuccessHandler, which already include any orders that were loaded
     * first, and the base onto which later orders are prepended.
     */
    private List<RorListItem> serverItems;
    /**
     * Index of the filter header row, where the scroll-to-top menu item jumps to; it sits right
     * after the order rows, or at 0 when there are none.
     */
    private int scrollTargetPosition;
    private RorListItem filterHeaderItem;
    private MenuItem filterMenuItem;
    private ShoppingListItem shoppingListItem;
    private Integer listId;
    /**
     * Kept so the anonymous classes and the adapter can refer to this fragment.
     */
    private TruckCompletedShoppingListFragment selfFragment;

    /**
     * Package-private handle on the express-orders request, disposed by its own handlers and in
     * onDestroyView.
     */
    Disposable ordersRequest = null;
    private Disposable expressOrderRequest = null;
    private Subscription expressOrderSubscription;

    /**
     * Only open lists have orders, so the reload clears both flags and starts a new fetch only for
     * them.
     */
    private void reloadOrders() {
        if (isOpenStatus){
            listLoaded = false;
            ordersLoaded = false;
            fetchStockOrders();
        }
    }

    /**
     * Pairs with onCreate, which reads the same two argument keys back.
     */
    public static TruckCompletedShoppingListFragment newInstance(ShoppingListItem shoppingItem, Integer listId) {
        Bundle args = new Bundle();
        args.putParcelable("stockShoppingListItem", shoppingItem);
        args.putInt("stockListIdKey", listId);
        TruckCompletedShoppingListFragment fragment = new TruckCompletedShoppingListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs rootView and shoppingListItem, so it must run after onCreate and after inflation, and
     * it starts the data loads as its last steps.
     */
    private void initViews() {
        regularTypeface = FontLoader.getRegularFont(getActivity());
        boldTypeface = FontLoader.getBoldFontDefault(getActivity());

        messageView = (TextView) rootView.findViewById(ViewIds.messageText);
        recyclerView = (RecyclerView) rootView.findViewById(ViewIds.completedList);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(UAirship.l());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        //Add a divider line between list items
        DividerItemDecoration itemDecorator = new DividerItemDecoration(recyclerView.getContext(), linearLayoutManager.getOrientation());
        recyclerView.addItemDecoration(itemDecorator);

        adapter = new StockItemAdapter(getActivity(), shoppingListItem.getListType());
        // Lets the adapter reach getFilter so its search can drive this fragment's filtering.
        adapter.filterable = selfFragment;

        // OnScrollChangeListener exists only from API 23 on. Older devices fall back to a
        // scroll-state listener, which updates the menu item only when scrolling starts or stops.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)  {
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
        scrollTargetPosition = 0;
        listLoaded = false;
        // Closed lists never fetch orders, so ordersLoaded starts true and the list result alone
        // is enough to finish loading.
        ordersLoaded = true;
        // A conditional with a constant true condition yields its middle operand, so this is true
        // exactly when the status equals "o" in any case.
        isOpenStatus = true ? shoppingListItem.status.equalsIgnoreCase("o") : false;
        // Same form as above: true exactly when the status equals "a", which turns on the summary
        // label in observeLoadState.
        showSummaryLabel = true ? shoppingListItem.status.equalsIgnoreCase("a") : false;
        serverItems = new ArrayList<>();
        fullItemList = new ArrayList<>();
        // One shared header instance is reused in every list built here and by the filter.
        filterHeaderItem = new RorListItem(ItemType2.FILTERITEM);

        recyclerView.setAdapter(adapter);

        // Dismissed from observeLoadState once both loads agree, or from the order-detail
        // handlers.
        ServiceLocator.get(EntitlementPopUpController.class).showWaiting(getActivity());

        // Started before the orders fetch, but either result may come back first, which is why
        // both mappers handle the two arrival orders.
        fetchItemData(shoppingListItem);

        if (isOpenStatus) {
            ordersLoaded = false;
            fetchStockOrders();
        }

        // Any insertion, such as a list first filling or order rows being prepended, scrolls back
        // to the top row.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                recyclerView.scrollToPosition(0);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentTruckCompletedShoppingList;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constrain) {

                // Android calls performFiltering on a worker thread and publishResults on the main
                // thread.
                String query = constrain.toString();
                List<RorListItem> searchList;
                // Example: with orders loaded, fullItemList holds the orders, the header and the
                // items, so it is searched. For a closed list fullItemList stays empty and
                // serverItems is searched instead.
                final List<RorListItem> orderList = (fullItemList.isEmpty() ? serverItems : fullItemList);

                // An empty query restores the whole list, header and order rows included.
                if (query.isEmpty()) {
                    searchList = orderList;
                } else {
                    List<RorListItem> tempList = new ArrayList<>();
                    // The header stays first so the search field remains visible while results are
                    // narrowed.
                    addFilterHeader(tempList);

                    for (RorListItem item : orderList) {
                        // Rows with no completed item, such as the header and instructions rows
                        // and any other row built without one, are left out of a non-empty search.
                        if (item.getCompletedItem() != null && itemMatchesQuery(item.getCompletedItem(), query)) {
                            tempList.add(item);
                        }
                    }
                    searchList = tempList;
                }

                FilterResults filterResults = new FilterResults();
                // Also written here on the worker thread, then overwritten with the same list in
                // publishResults.
                filteredItems = searchList;
                filterResults.values = filteredItems;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence query, FilterResults results) {
                List<RorListItem> resultsList = (List<RorListItem>) results.values;
                // Both branches do the same thing: store the results and submit a fresh copy so
                // the adapter gets a new list instance.
                if (!query.toString().isEmpty()) {
                    filteredItems = resultsList;
                    adapter.submitList(new ArrayList<StockItem>(filteredItems));
                } else {
                    filteredItems = resultsList;
                    adapter.submitList(new ArrayList<StockItem>(filteredItems));
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is told onFailure in onResume and onSuccess in onPause.
        host = (ValidationListener) this.getActivity();
        selfFragment = this;
        if (getArguments() != null) {
            shoppingListItem = getArguments().getParcelable("stockShoppingListItem");
            listId = getArguments().getInt("stockListIdKey");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        rootView = view;
        initViews();


        return view;
    }

    @Override
    public void onDestroyView() {
        unsubscribeFromRequests();
        DisposableUtils.disposeSafely(ordersRequest);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the load-state and order-click subscriptions made while resumed. The repository
        // subscriptions are handled by unsubscribeFromRequests instead.
        host.onSuccess(TAG);
        if (combinedSubscription != null) {
            combinedSubscription.unsubscribe();
        }
        if (expressOrderSubscription != null) {
            expressOrderSubscription.unsubscribe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        host.onFailure(TAG);
        // Deferred, so the flag is read each time observeLoadState subscribes rather than when
        // onResume runs, and every check sees the current value.
        listLoadedSignal = Observable.defer(new Producer<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return Observable.just(listLoaded);
            }
        });

        ordersLoadedSignal = Observable.defer(new Producer<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return Observable.just(ordersLoaded);
            }
        });
        // Re-subscribed on every resume because onPause drops it, so order taps only act while the
        // fragment is in the foreground.
        expressOrderSubscription = adapter.orderClickSubject.subscribe(expressOrderClickAction);

    }

    /**
     * Replaces the list and message views with the error text and one action button. An action of
     * 0 gives a retry button, and any other value gives an open-account button.
     */
    private void showErrorView(String errorText, int bttnAction) {
        messageView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        // This local view is the separate error text view and shadows the messageView field hidden
        // just above.
        TextView messageView = (TextView) rootView.findViewById(ViewIds.errorText);
        messageView.setTypeface(regularTypeface);
        messageView.setText(errorText);
        messageView.setVisibility(View.VISIBLE);

        Button openAccountBttn = (Button) rootView.findViewById(ViewIds.actionButton);
        openAccountBttn.setVisibility(View.VISIBLE);
        openAccountBttn.setTypeface(regularTypeface);

        int btnTxtId = (bttnAction == 0) ? StringIds.retry : StringIds.openAccount;
        openAccountBttn.setText(getActivity().getResources().getString(btnTxtId));

        setRetryButton(bttnAction, openAccountBttn);

    }

    /**
     * Shows the jump-to-search menu item only once the first visible row is index 2 or later and
     * the adapter has a filter holder.
     */
    private void updateScrollToTopVisibility() {
        if (recyclerView.getLayoutManager() != null) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int index = linearLayoutManager.findFirstVisibleItemPosition();
            if (filterMenuItem != null && adapter.getFilterHolder() != null) {
                int firstOrderIdx = 2;
                filterMenuItem.setVisible(index >= firstOrderIdx);
            }
        }
    }

    private void observeLoadState() {
        // Each signal emits one value and completes, so this emits exactly once per call with the
        // flags as they are at that moment.
        combinedSubscription = Observable.combineLatest(listLoadedSignal, ordersLoadedSignal, new Combiner<Boolean, Boolean, Boolean>() {
            @Override
            public Boolean combine(Boolean listLoaded, Boolean ordersLoaded) {
                // Equality rather than both-true: one handler sets its own flag just before
                // calling this, so a false result means the other load is still pending. Example:
                // an open list gets its items first, giving true versus false, so the popup stays
                // until the orders arrive.
                return listLoaded == ordersLoaded;
            }
        })
                .subscribe(new ActionCallback<Boolean>() {
                    @Override
                    public void call(Boolean canShow) {
                        if (canShow) {
                            ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
                            if (showSummaryLabel) {
                                messageView.setTypeface(boldTypeface);

                                String descriptionText;
                                // The quantity label is lowercased with the default locale. A
                                // blank list name selects the format without a name.
                                String lowerCaseTen = shoppingListItem.quantityLabel.toLowerCase(Locale.getDefault());

                                if (shoppingListItem.name.trim().isEmpty()) {
                                    descriptionText = getString(StringIds.itemsDescription, lowerCaseTen);
                                } else {
                                    descriptionText = getString(StringIds.itemsDescriptionWithName, shoppingListItem.name, lowerCaseTen);
                                }
                                String summaryText = getString(StringIds.summaryFormat, descriptionText);

                                messageView.setText(summaryText);

                                messageView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, new ActionCallback<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "call: " + throwable.getMessage());
                    }
                });
    }

    /**
     * Ends both repository subject subscriptions. It is called after the first result or error and
     * in onDestroyView, and it assumes fetchItemData has already assigned both fields.
     */
    private void unsubscribeFromRequests() {
        stockSubscription.unsubscribe();
        rorSubscription.unsubscribe();
    }

    private void addFilterHeader(List<RorListItem> targetList) {
        if (targetList == null) return;
        targetList.add(filterHeaderItem);

    }

    /**
     * Adds an instructions row only when the text has something other than whitespace.
     */
    private void addSpecialInstructions(RorCompletedData rorData, List<RorListItem> targetList) {

        final String specialInstructions = rorData.specialInstructions;
        if (specialInstructions != null && !specialInstructions.trim().isEmpty()) {
            targetList.add(new RorListItem(ItemType2.SPECIALINSTRUCTIONS, rorData.specialInstructions));
        }
    }

    /**
     * Case-insensitive substring match on description, default vendor, item code or model in the
     * default locale, where null fields never match. Example: the query "VAL" matches a model
     * "ValveX".
     */
    private boolean itemMatchesQuery(RorCompletedItem item, String searchText) {
        boolean descriptionMatches = item.getDescription() != null && item.getDescription().toLowerCase(Locale.getDefault()).contains(searchText.toLowerCase(Locale.getDefault()));
        boolean defaultVendorResultMatches = item.getDefaultVendor() != null && item.getDefaultVendor().toLowerCase(Locale.getDefault()).contains(searchText.toLowerCase(Locale.getDefault()));
        boolean itemCodeMatches = item.getItemCode() != null && item.getItemCode().toLowerCase(Locale.getDefault()).contains(searchText.toLowerCase(Locale.getDefault()));
        boolean itemModelMatches = item.getModel() != null && item.getModel().toLowerCase(Locale.getDefault()).contains(searchText.toLowerCase(Locale.getDefault()));

        return descriptionMatches || defaultVendorResultMatches || itemCodeMatches || itemModelMatches;
    }

    private void fetchStockOrders() {

        final OrdersController ordersController = ServiceLocator.get(OrdersController.class);
        List<Account> accountList = ServiceLocator.get(RelayState.class).getCustomerInfo().accounts;
        // A saved preview date wins. A null, empty or whitespace-only value falls back to the
        // list's own date.
        String savedOrderDateString = ServiceLocator.get(AppPreferences.class).getShowPreviewDate(getActivity());

        if (savedOrderDateString == null || savedOrderDateString.isEmpty() || savedOrderDateString.trim().equalsIgnoreCase("")) {
            savedOrderDateString = shoppingListItem.listDate;
        }

        // The request runs on the IO scheduler and results arrive on the main thread, so the
        // mapper and handlers below can read and write the view state and flags.
        ordersRequest = ordersController.fetchExpressOrders(accountList, savedOrderDateString, 5, true, shoppingListItem.getBranchCode())
                .subscribeOn(IoSchedulers.io())
                .observeOn(MainSchedulers.mainThread())
                .map(ordersToItemsMapper)
                .subscribe(ordersSuccessHandler, ordersErrorHandler);
    }

    private void fetchItemData(ShoppingListItem stockItem) {
        final InventoryStockRepository inventoryStockRepository = ServiceLocator.get(InventoryStockRepository.class);

        // Subscribes to the error and result subjects before making the request, so anything the
        // request publishes reaches these handlers.
        stockSubscription = inventoryStockRepository.orderFromRorErrorSubject.subscribeOn(MainScheduler.mainThread()).subscribe(stockErrorHandler, errorLogger);
        rorSubscription = inventoryStockRepository.orderFromRorSubject.subscribeOn(MainScheduler.mainThread()).map(rorToItemsMapper).subscribe(rorSuccessHandler, errorLogger);

        // The response comes back only through the two subjects above, not as a return value.
        inventoryStockRepository.getOrderFromRor(stockItem.accountId, stockItem.rorNumber, listId, stockItem.branchId);
    }

    /**
     * Hidden until scrolling makes updateScrollToTopVisibility show it. A click jumps to the
     * filter header and focuses its search field.
     */
    public void bindScrollToTopMenu(MenuItem filterItem) {
        filterMenuItem = filterItem;
        filterItem.setVisible(false);
        filterItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (recyclerView.getLayoutManager() != null) {
                    recyclerView.getLayoutManager().scrollToPosition(scrollTargetPosition);
                    adapter.setSearchFocus(true);
                }
                return true;
            }
        });
    }

    private Consumer<List<RorListItem>> ordersSuccessHandler = new Consumer<List<RorListItem>>() {
        @Override
        public void accept(List<RorListItem> expressOrderItems) {
            ordersLoaded = true;

            // When the orders come first, this call reveals the list. When the items are already
            // shown, they already revealed it.
            if (!listLoaded) {
                ViewStateHelper.showList(rootView, recyclerView, messageView, showSummaryLabel);
            }

            // An empty order result leaves the current list and fullItemList as they are.
            if (!expressOrderItems.isEmpty()) {
                fullItemList = new ArrayList<>(expressOrderItems);
                adapter.submitList(new ArrayList<StockItem>(fullItemList));
            }

            observeLoadState();
            // The request is finished once its single result is handled, so its handle is released
            // here.
            DisposableUtils.disposeSafely(ordersRequest);
        }
    };

    private Consumer<Throwable> ordersErrorHandler = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
            // A failed fetch still counts as loaded, so the waiting popup can close with just the
            // list items.
            ordersLoaded = true;
            observeLoadState();
            ServiceLocator.get(Logger.class).logEvent(TAG, 'd', throwable.getMessage(), true);
            DisposableUtils.disposeSafely(ordersRequest);
        }
    };

    private Function<ExpressOrderResponse, List<RorListItem>> ordersToItemsMapper = new Function<ExpressOrderResponse, List<RorListItem>>() {
        @Override
        public List<RorListItem> apply(ExpressOrderResponse expressOrderResponse) {
            List<RorListItem> targetList;

            final List<ExpressOrder> expressOrders = expressOrderResponse.orders;

            // A null or empty order list maps to an empty list, which the success handler then
            // ignores.
            if (expressOrders != null && !expressOrders.isEmpty()) {

                // The ror list arrived first, so orders are put in front of it. Each one is
                // inserted after the previous, keeping their order.
                if (listLoaded) {
                    targetList = new ArrayList<>(serverItems);

                    int insertIndex = 0;
                    for (ExpressOrder expressOrder : expressOrderResponse.orders) {
                        targetList.add(insertIndex++, new RorListItem(expressOrder, ItemType2.ORDERITEM));
                    }

                    // Order rows now take indexes 0 to n-1, so the header that led serverItems is
                    // at n. Example: 3 orders put the header at index 3.
                    scrollTargetPosition = expressOrderResponse.orders.size();
                } else {
                    // Orders arrived first: only order rows are returned, and rorToItemsMapper
                    // appends the header and items after them later.
                    targetList = new ArrayList<>();
                    for (ExpressOrder expressOrder : expressOrderResponse.orders) {
                        targetList.add(new RorListItem(expressOrder, ItemType2.ORDERITEM));
                    }
                }
            } else {
                targetList = new ArrayList<>();
            }

            return targetList;
        }
    };

    private ActionCallback<Throwable> stockErrorHandler = new ActionCallback<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            // Marked loaded even on failure so observeLoadState can still close the waiting popup.
            listLoaded = true;
            observeLoadState();
            unsubscribeFromRequests();
            ServiceLocator.get(Logger.class).logEvent(TAG, 'd', throwable.getMessage(), true);
            if (getActivity() != null) {
                // Checks for the activity first because the error view needs its resources. Action
                // 0 wires the retry button to reload.
                showErrorView(getActivity().getResources().getString(StringIds.stockLoadError), 0);
            }
        }
    };

    private Mapper<RorCompletedData, List<RorListItem>> rorToItemsMapper = new Mapper<RorCompletedData, List<RorListItem>>() {
        @Override
        public List<RorListItem> call(RorCompletedData rorData) {
            List<RorListItem> targetList;

            // A response with no items maps to an empty list, which makes rorSuccessHandler show
            // the empty message.
            if (!rorData.items.isEmpty()) {
                // Orders are already present, so the header and items are appended after them.
                // Example: 2 orders plus the header give size 3, and the header index is 2.
                if (ordersLoaded && isOpenStatus) {

                    targetList = new ArrayList<>(fullItemList);
                    addFilterHeader(targetList);

                    scrollTargetPosition = targetList.size() - 1;
                    addSpecialInstructions(rorData, targetList);

                    for (RorCompletedItem completedItem : rorData.items) {
                        targetList.add(new RorListItem(completedItem, ItemType2.RORCOMPLETEDLISTITEM));
                    }

                    // Saved so that filtering searches the merged list.
                    fullItemList = targetList;
                } else {
                    // No orders yet, or a closed list: the list starts with the header, so
                    // scrollTargetPosition stays 0.
                    targetList = new ArrayList<>();
                    addFilterHeader(targetList);
                    addSpecialInstructions(rorData, targetList);

                    for (RorCompletedItem completedItem : rorData.items) {
                        targetList.add(new RorListItem(completedItem, ItemType2.RORCOMPLETEDLISTITEM));
                    }
                }
            } else {
                targetList = new ArrayList<>();
            }
            return targetList;
        }
    };

    private ActionCallback<List<RorListItem>> rorSuccessHandler = new ActionCallback<List<RorListItem>>() {
        @Override
        public void call(List<RorListItem> stockListItems) {
            // The list is loaded once, so both subjects are dropped after the first result.
            unsubscribeFromRequests();
            listLoaded = true;

            // Shows the list unless the orders handler has already done so for an open list.
            if (!ordersLoaded || !isOpenStatus) {
                ViewStateHelper.showList(rootView, recyclerView, messageView, showSummaryLabel);
            }

            if (!stockListItems.isEmpty()) {
                // For a merged result serverItems also holds the order rows, so a later order
                // fetch would prepend to them.
                serverItems = new ArrayList<>(stockListItems);
                adapter.submitList(new ArrayList<StockItem>(serverItems));
            } else {
                // Reads resources from getActivity(), so this expects the fragment to still be
                // attached.
                ViewStateHelper.showEmptyMessage(rootView, recyclerView, messageView, regularTypeface, getActivity().getResources().getString(StringIds.emptyListMessage));
            }

            observeLoadState();
        }
    };

    // Action 0 reloads the list; any other action opens the account screen.
    public void setRetryButton(final int errorFlag, Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry re-requests the list and, for open lists, the orders too.
                if (errorFlag == 0) {
                    fetchItemData(shoppingListItem);
                    reloadOrders();
                } else {
                    if (getActivity() != null) {
                        NavigationHelper.openAccount(getActivity());
                    }
                }
            }
        });
    }

    private ActionCallback<ExpressOrder> expressOrderClickAction = new ActionCallback<ExpressOrder>() {
        @Override
        public void call(ExpressOrder expressOrder) {

            OrdersController  ordersController = ServiceLocator.get(OrdersController.class);
            EntitlementPopUpController popUpController = ServiceLocator.get(EntitlementPopUpController.class);

            // Closed by either the success or the error handler below.
            popUpController.showWaiting(getActivity());

            // The order, account number and order type from the tapped row identify the order
            // whose details are fetched.
            expressOrderRequest = ordersController
                    .fetchExpressOrder(expressOrder.orderNumber, expressOrder.accountNumber, expressOrder.orderType)
                    .subscribeOn(IoSchedulers.io())
                    .observeOn(MainSchedulers.mainThread())
                    .subscribe(expressOrderSuccessHandler, expressOrderErrorHandler);
        }
    };

    private Consumer<ExpressOrder> expressOrderSuccessHandler = new Consumer<ExpressOrder>() {
        @Override
        public void accept(ExpressOrder expressOrder) {
            ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
            // Opens the details screen with the fully fetched order, not the row's summary object.
            ExpressOrderDetailsActivity.start(getActivity(), expressOrder);

            DisposableUtils.disposeSafely(expressOrderRequest);
        }
    };

    private Consumer<Throwable> expressOrderErrorHandler = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
            Toast.makeText(getActivity(), "Handle expressOrderFailure", Toast.LENGTH_SHORT).show();
            ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
            DisposableUtils.disposeSafely(expressOrderRequest);

        }
    };

    /**
     * Logs only while attached to an activity, and shared by both repository subscriptions.
     */
    private ActionCallback<Throwable> errorLogger = new ActionCallback<Throwable>() {
        @Override
        public void call(Throwable error) {
            if (getActivity() != null) {
                ServiceLocator.get(Logger.class).log(TAG, 'e', error.getMessage());
            }
        }
    };
}
