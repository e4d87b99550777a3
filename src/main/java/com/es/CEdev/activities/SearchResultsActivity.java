package com.es.CEdev.activities;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.es.CE.R;
import com.es.CEdev.base.BaseActivity;
import com.es.CEdev.enums.Availability;
import com.es.CEdev.enums.Brand;
import com.es.CEdev.fragments.SearchResultsFragment;
import logging.Logger;
import com.es.CEdev.listeners.FragmentListener;
import com.es.CEdev.managers.CartManager;
import com.es.CEdev.models.products.search.ProductSearchResults;
import com.es.CEdev.models.product.availability.AvailabilityData;
import com.es.CEdev.models.stock.inventory.InventoryResponse;
import com.es.CEdev.models.stock.pricing.PricingItem;
import com.es.CEdev.models.stock.pricing.PricingResponse;
import com.es.CEdev.utils.AppConfig;
import com.es.CEdev.utils.AppServices;
import app.contractor.web.AppUtils;
import com.es.CEdev.utils.SearchUtils;

import rx.Subscription;

import java.util.LinkedHashMap;

/**
 * The SearchResultsActivity is used for listing products/models that have been
 * fetched by specific search criteria.
 */
public class SearchResultsActivity extends BaseActivity implements FragmentListener {

    /**
     * Log tag for every message this activity writes.
     */
    private static String TAG = "SearchResultsActivity";
    /** Handles the logging of this activity */
    private Logger logger;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    // Defines the search mode.
    private String searchMode;
    // Defines the search title. IE "Conventional R410A", or "D4CH042".
    private String searchTitle;
    private Object searchResult;
    private SearchResultsFragment searchResultFragment;
    private int pageNumber;
    private boolean showSearchMenu = true;
    private boolean hasIntentExtras = false;

    private CartManager dataManager;
    private Context context;
    /**
     * Shared with the results fragment. Each value it emits is cast to Boolean and passed to
     * loadResults(), so only Booleans may be pushed onto it.
     */
    private rx.subjects.PublishSubject<Object> searchSubject;

    // Inventory & Pricing Services
    private boolean connectedState;
    /**
     * Ids of the whole current search result. loadResults() rebuilds this on every call, and
     * paging slices it with AppUtils.getPage().
     */
    private String[] itemIds;
    private InventoryResponse inventoryResult;
    private PricingResponse pricingResult;
    private Subscription inventorySubscription;
    private Subscription inventoryErrorSubscription;
    private Subscription pricingSubscription;
    private Subscription pricingErrorSubscription;
    private Subscription pricingFragmentSubscription;
    private Subscription inventoryFragmentSubscription;
    private Subscription booleanSubscription;
    private Subscription connectivitySubscription;
    /**
     * Tag of the fragment last reported as attached or detached. observeConnectivity() looks the
     * fragment up by this tag.
     */
    private String fragmentTag;
    private Bundle savedInstanceState;
    /**
     * Starts empty so that onCreate() fills it from the user settings.
     */
    private String branchId = "";


    @Override
    @SuppressLint("CommitTransaction") // This is being handled in addResultsFragment().
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup Application Context
        currentActivity = this;
        context = getApplicationContext();

        // Setup services
        logger = AppServices.getInstance().getLogger(context);
        // Inventory and pricing loads, their subjects and their resets all go through this
        // manager.
        dataManager = AppServices.getInstance().getCartManager(context);
        // Set the current connection state
        connectedState = appState.isOnline();

        // Inject Default Toolbar, setup the back-button navigation for this activity.
        defaultToolbar = (Toolbar) findViewById(getToolbarId());
        setupToolbar(defaultToolbar);
        setBackNavigationEnabled(true);

        // Initialize Search Subject event bus.
        searchSubject = rx.subjects.PublishSubject.create();

        // Set default start page for search results. Loading more results will add pages,
        // has to start from beginning.
        pageNumber = 0;

        // Set the branchId from the device settings.
        if (branchId.equals("")) {
            branchId = (String) AppServices.getInstance().getUserSettings(context).getValues().get("my_branch_id");
        }

        // Check if the incoming bundle is null
        this.savedInstanceState = savedInstanceState;
        // Extras are read only on a fresh start. After recreation the state comes back through
        // onRestoreInstanceState() instead.
        if(getIntent().getExtras() != null && this.savedInstanceState == null) {
            // searchInventory() and searchPricing() start a load only while this is true and there
            // is no saved state.
            hasIntentExtras = true;

            // Grab search related data from activity bundle.
            if(getIntent().hasExtra("successfulSearchResults")) {
                searchResult = getIntent().getExtras().getParcelable("successfulSearchResults");
                // Callers that pass results must also pass searchModeKey. searchMode is
                // dereferenced below and in every later handler.
                searchMode = getIntent().getExtras().getString("searchModeKey");
                searchTitle = getIntent().getExtras().getString("searchTitleKey");

                // AHRI searches hide the search menu item.
                if(searchMode.equals("ahri")){
                    showSearchMenu = false;
                }

                // Add searchTitle to the default toolbar.
                setToolbarTitle(searchTitle);
            } else {
                // If there's no SearchResult, we set searchresult to a new generic object
                // to prevent exceptions and crashes further down the road.
                searchResult = new Object();
            }

        } else if(getIntent().getExtras() == null && this.savedInstanceState == null) {
            logger.log(TAG, 'e', "Search Results Activity Intent Extras were empty.");
        }

        // Add the Search Result Fragment to the view.
        fragmentManager = getFragmentManager();
        // This transaction is used only when the fragment is created fresh below.
        fragmentTransaction = fragmentManager.beginTransaction();
        // After recreation the fragment manager brings the fragment back itself, so adding it here
        // would stack a second copy.
        if (this.savedInstanceState == null) {
            addResultsFragment();
        }
    }

    /**
     * This method subscribes to and observes changes to the Search
     * State Subject for Rx Java Implementation
     */
    private void observeSearchState() {
        // A true value searches every id of the result. A false value searches only the next page
        // (see loadResults()).
        booleanSubscription = searchSubject.subscribe(new rx.functions.Action1<Object>() {
            @Override
            public void call(Object o) {
                boolean fresh = (Boolean) o;
                loadResults(fresh);
            }
        });
    }

    /**
     * This method subscribes to and observes network connectivity events.
     * Search results are reloaded when the connection state changes while the
     * results fragment is shown for a product or AHRI search.
     */
    private void observeConnectivity() {
        connectivitySubscription = AppServices.getInstance().getLocaleManager(context).connectivitySubject.subscribe(new rx.functions.Action1<Boolean>() {
            @Override
            public void call(Boolean isConnected) {
                // Only product and AHRI searches carry inventory and pricing, so only these
                // searches reload.
                if(getFragmentManager().findFragmentByTag(fragmentTag) instanceof SearchResultsFragment && ("searchProducts".equals(searchMode) || "ahri".equals(searchMode))) {
                    // Repeated events with the same state are ignored. Only a real change resets
                    // paging and the loaded inventory and pricing.
                    if(connectedState != isConnected){
                        // Paging restarts so that the first page is loaded again under the new
                        // connection state.
                        pageNumber = 0;
                        searchResultFragment.clearResults();
                        connectedState = isConnected;
                        dataManager.resetInventory();
                        dataManager.resetPricing();
                        // These steps match pricingRefreshHandler one for one.
                        searchResultFragment.setItems(searchResultFragment.items);
                        loadResults(false);
                    }
                }
            }
        });
    }

    /**
     * This method un-subscribes from all currently subscribed
     * observers part of the SearchResultsActivity
     */
    private void unsubscribeAll() {
        unsubscribeInventory();
        // Pricing subscriptions exist only when pricing was enabled at subscribe time (see
        // subscribeToResults()).
        if(appState.isPricingEnabled()){
            unsubscribePricing();
        }
        if (booleanSubscription != null) {
            booleanSubscription.unsubscribe();
        }
        connectivitySubscription.unsubscribe();

    }

    @Override
    public void onResume() {
        super.onResume();
        setForegroundState(true);
        observeSearchState();
        observeConnectivity();
    }

    @Override
    public void onPause() {
        super.onPause();
        setForegroundState(false);
        if (booleanSubscription != null) {
            booleanSubscription.unsubscribe();
        }
        if (connectivitySubscription != null) {
            connectivitySubscription.unsubscribe();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unsubscribeAll();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("searchModeKey", searchMode);
        outState.putString("searchTitleKey", searchTitle);
        // Only ProductSearchResults is written. The plain Object placeholder set in onCreate()
        // cannot be put in a Bundle.
        if (searchResult instanceof ProductSearchResults) {
            outState.putParcelable("searchResult", (ProductSearchResults) searchResult);
        }
        // Saved responses let searchInventory() and searchPricing() replay them after recreation
        // instead of loading again.
        if (inventoryResult != null) {
            outState.putParcelable("inventoryResult", inventoryResult);
        }
        if (pricingResult != null) {
            outState.putParcelable("pricingResult", pricingResult);
        }
        // Stores a reference so that onRestoreInstanceState() gets the same fragment instance
        // back.
        getFragmentManager().putFragment(outState, "searchResultFragment", searchResultFragment);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        searchMode = savedInstanceState.getString("searchModeKey");
        searchTitle = savedInstanceState.getString("searchTitleKey");
        showSearchMenu = !"ahri".equals(searchMode);
        if (searchTitle != null) {
            setToolbarTitle(searchTitle);
        }
        searchResult = savedInstanceState.getParcelable("searchResult");
        inventoryResult = savedInstanceState.getParcelable("inventoryResult");
        pricingResult = savedInstanceState.getParcelable("pricingResult");
        searchResultFragment = (SearchResultsFragment) getFragmentManager().getFragment(savedInstanceState, "searchResultFragment");
        // The fragment's fields are not saved with it. They are reattached here, including the new
        // subject that onCreate() created before this method runs.
        searchResultFragment.searchResult = searchResult;
        searchResultFragment.searchSubject = searchSubject;
    }

    @Override
    public void onAuthValidityChanged(Boolean isValid) {
    }

    /**
     * Creates and adds the Search Results Fragment to this activity.
     */
    private void addResultsFragment() {
        searchResultFragment = new SearchResultsFragment();
        // The fragment gets the activity's extras, plus the fields that are set directly below.
        searchResultFragment.setArguments(getIntent().getExtras());
        searchResultFragment.searchResult = searchResult;
        searchResultFragment.searchMode = searchMode;
        searchResultFragment.searchTitle = searchTitle;
        // Sharing the subject lets the fragment trigger loadResults() through
        // observeSearchState().
        searchResultFragment.searchSubject = searchSubject;
        // Uses the transaction begun in onCreate().
        addFragment(fragmentTransaction, searchResultFragment, true, "searchResultFragment", R.id.frame_body);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);

        updateMenu();
        return true;
    }

    /**
     * Sets up the search and cart menu items once the options menu exists.
     */
    public void updateMenu(){
        // if search icon is showing - enable it.
        if (searchMenuItem != null && cartMenuItem != null){
            // showSearchMenu is false only for AHRI searches (set in onCreate()).
            searchMenuItem.setVisible(showSearchMenu);

            // set click actions
            searchMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() { //  setting onclick action
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Opens a new search and closes these results.
                    openSearch();
                    // Closing these results leaves only the new search on top.
                    finish();
                    return false;
                }
            });
            cartMenuItem.setVisible(true);
        }
    }

    @Override
    public void onFragmentAttached(String fragmentTag){
        // On Fragment Attached - SearchResultsActivity subscribes to the observables
        // on the SearchResultsFragment
        this.fragmentTag= fragmentTag;
        // The pageNumber == 0 check limits these subscriptions to attachments that happen before
        // any page has loaded.
        if(getFragmentManager().findFragmentByTag(this.fragmentTag) instanceof SearchResultsFragment && ("searchProducts".equals(this.searchMode) || "ahri".equals(this.searchMode)) && pageNumber == 0) {
            // A refresh from the fragment resets paging and reloads (see pricingRefreshHandler).
            pricingFragmentSubscription = searchResultFragment.refreshSubject.subscribe(pricingRefreshHandler);
            // Results emitted by the fragment replace searchResult, which the next loadResults()
            // reads its ids from.
            inventoryFragmentSubscription = searchResultFragment.searchResultSubject.subscribe(searchResultHandler);
        }
    }

    @Override
    public void onFragmentDetached(String fragmentTag) {
        // On Fragment Detached - closes the subscriptions to the observables
        // on the SearchResultsFragment
        this.fragmentTag= fragmentTag;
        if(getFragmentManager().findFragmentByTag(this.fragmentTag) instanceof SearchResultsFragment){
            if (this.pricingFragmentSubscription != null)
                this.pricingFragmentSubscription.unsubscribe();
            if (this.inventoryFragmentSubscription != null)
                this.inventoryFragmentSubscription.unsubscribe();
        }
    }

    /**
     * This method will initiate the inventory search through the CartManager
     * @param itemIds: the collection of model ids that qualify for inventory lookup via the Search Result criteria
     */
    private void searchInventory(String[] itemIds) {
        // This uses the online flag from the user settings, not connectedState.
        boolean onlineState = AppServices.getInstance().getUserSettings(this.context).isOnline();
        if (onlineState) {
            // A single status, AVAILABLE, is sent with every inventory load.
            String[] status = {
                    Availability.AVAILABLE.toString()
            };
            Location location = AppServices.getInstance().getLocationService(this).getLastLocation();
            // Loads only on a fresh start with extras. An empty page sends nothing.
            if (hasIntentExtras && savedInstanceState == null && itemIds.length > 0) {
                // A branch list passed in the intent takes precedence over the user's saved
                // branch.
                if(getIntent().hasExtra("branchDetailsId")) {
                    String[] branchId = getIntent().getExtras().getStringArray("branchDetailsId");
                    dataManager.loadInventory(location, branchId, itemIds, status, false, true);
                } else {
                    String myBranchId = (String) AppServices.getInstance().getUserSettings(this.context).getValues().get("my_branch_id");
                    String[] myBranch = {myBranchId};
                    dataManager.loadInventory(location, myBranch, itemIds, status, false, true);
                }
            } else if (!hasIntentExtras && savedInstanceState == null) {
                logger.log(TAG, 'e', "Search Results Activity Intent Extras were empty. Expecting itemId");
            } else if (savedInstanceState != null && inventoryResult != null){ // if inventoryresult in not null, restore it
                // After recreation the saved response is pushed through the subject, so
                // inventorySuccessHandler applies it as if it had just loaded.
                dataManager.inventorySubject.onNext(inventoryResult);
            }
        }
    }

    /**
     * This method will initiate the pricing search through the CartManager
     * @param itemIds: the collection of model ids that qualify for pricing lookup via the Search Result criteria
     * @param period: The price cache period passed on to the pricing search.
     */
    private void searchPricing(String[] itemIds, long period){
        if(appState.isPricingEnabled()){
            String myBranchId = (String) AppServices.getInstance().getUserSettings(this.context).getValues().get("my_branch_id");
            // Same conditions as searchInventory(), except that pricing always uses the user's
            // saved branch.
            if (hasIntentExtras && savedInstanceState == null && itemIds.length > 0) {
                dataManager.loadPricing(myBranchId, itemIds, period);
            } else if (!hasIntentExtras && savedInstanceState == null) {
                logger.log(TAG, 'e', "Search Results Activity Intent Extras were empty. Expecting itemId");
            } else if (savedInstanceState != null && pricingResult != null){ // if pricingResult in not null, restore it
                // Replays the saved pricing through pricingSuccessHandler.
                dataManager.pricingSubject.onNext(pricingResult);
            }
        }
    }

    /**
     * This method subscribes to inventory and pricing services so the
     * SearchResultActivity can receive the loaded data and apply it to
     * the UI Components of the Hierarchy of the Search Results
     */
    public void subscribeToResults() {
        // Runs before every load. The inventory handlers release both inventory subscriptions
        // after one result, so each load subscribes again here.
        this.inventorySubscription = dataManager.inventorySubject.subscribe(inventorySuccessHandler);
        this.inventoryErrorSubscription = dataManager.inventoryErrorSubject.subscribe(inventoryFailureHandler);
        if(appState.isPricingEnabled()){
            this.pricingSubscription = dataManager.pricingSubject.subscribe(pricingSuccessHandler);
            this.pricingErrorSubscription = dataManager.pricingErrorSubject.subscribe(pricingFailureHandler);
        }
    }

    /**
     * This method unsubscribes all subscribed Inventory related observers
     */
    private void unsubscribeInventory() {
        if (this.inventorySubscription != null)
            this.inventorySubscription.unsubscribe();
        if (this.inventoryErrorSubscription != null)
            this.inventoryErrorSubscription.unsubscribe();
    }

    /**
     * This method unsubscribes all subscribed Pricing related observers
     */
    private void unsubscribePricing() {
        if (this.pricingSubscription != null)
            this.pricingSubscription.unsubscribe();
        if (this.pricingErrorSubscription != null)
            this.pricingErrorSubscription.unsubscribe();
    }

    /**
     * This method will apply the retrieved inventory information from the search to
     * corresponding results in the result view
     * @param inventory: Available inventory information loaded from service
     */
    private void applyInventory(InventoryResponse inventory) {
        // Keyed by model id. A later entry for the same id replaces an earlier one.
        LinkedHashMap<String, AvailabilityData> lookup = new LinkedHashMap<>();
        for (int i = 0; i < inventory.availabilities.size(); i++) {
            lookup.put(inventory.availabilities.get(i).modelId, inventory.availabilities.get(i));
        }
        if (searchMode.equals("searchProducts") || searchMode.equals("ahri")) {
            this.searchResultFragment.updatePage(this.pageNumber);
            for (int i = 0; i < this.searchResultFragment.items.size(); i++) {
                // Items with no entry in the response keep the inventory they already had.
                if (lookup.get(this.searchResultFragment.items.get(i).getModel().getModelId()) != null)
                    this.searchResultFragment.items.get(i).setInventory(lookup.get(this.searchResultFragment.items.get(i).getModel().getModelId()));
            }
        }
    }

    /**
     * This method will apply the retrieved pricing information from the search to
     * corresponding results in the result view
     * @param pricing: retrieved pricing information loaded from service
     */
    private void applyPricing(PricingResponse pricing) {
        LinkedHashMap<String, PricingItem> lookup = new LinkedHashMap<>();
        // Keyed by model id. A later price for the same id replaces an earlier one.
        for (int i = 0; i < pricing.prices.size(); i++) {
            lookup.put(pricing.prices.get(i).modelId, pricing.prices.get(i));
        }
        if (searchMode.equals("searchProducts") || searchMode.equals("ahri")) {
            this.searchResultFragment.updatePage(this.pageNumber);
            for (int i = 0; i < this.searchResultFragment.items.size(); i++) {
                // Items with no price in the response keep their current pricing.
                if (lookup.get(this.searchResultFragment.items.get(i).getModel().getModelId()) != null)
                    this.searchResultFragment.items.get(i).setPricing(lookup.get(this.searchResultFragment.items.get(i).getModel().getModelId()));
            }
        }
    }


    /* INNER OBJECTS --------------------------------------------------------------------------------------------------- */


    /**
     * Stores the search result emitted by the SearchResultsFragment.
     */
    private rx.functions.Action1 searchResultHandler = new rx.functions.Action1() {
        @Override
        public void call(Object item) {
            searchResult = item;
        }
    };

    /**
     * This method is invoked when Inventory service has finished resolving correctly.
     * This will update the current search result view with the loaded inventory data.
     */
    private rx.functions.Action1<Object> inventorySuccessHandler = new rx.functions.Action1<Object>() {
        @Override
        public void call(Object item) {
            inventoryResult = (InventoryResponse) item;
            applyInventory(inventoryResult);
            // Both inventory subscriptions are released, so further emissions are ignored until
            // subscribeToResults() runs again.
            unsubscribeInventory();
        }
    };

    /**
     * This method is invoked if Inventory service has not finished resolving correctly.
     * It logs the error and shows a retry message in the search results.
     */
    private rx.functions.Action1<Object> inventoryFailureHandler = new rx.functions.Action1<Object>() {
        @Override
        public void call(Object item) {
            Exception e = (Exception) item;
            logger.log(TAG, 'e', "InventoryFailureHandler: " + e.getMessage());
            String inventoryRetry = context.getResources().getString(R.string.product_retry_inventory);
            searchResultFragment.showError(inventoryRetry);
            // The failure also ends the inventory subscriptions, so a retry needs a new
            // loadResults().
            unsubscribeInventory();
        }
    };

    /**
     * This method is invoked when Pricing service has finished resolving correctly.
     * This will update the current search result view with the loaded pricing data.
     */
    private rx.functions.Action1<Object> pricingSuccessHandler = new rx.functions.Action1<Object>() {
        @Override
        public void call(Object item) {
            pricingResult = (PricingResponse) item;
            applyPricing(pricingResult);
            unsubscribePricing();
        }
    };


    /**
     * This method is invoked if pricing service has not finished resolving correctly.
     * It logs the error and shows a retry message in the search results.
     */
    private rx.functions.Action1<Object> pricingFailureHandler = new rx.functions.Action1<Object>() {
        @Override
        public void call(Object item) {
            Exception e = (Exception) item;
            logger.log(TAG, 'e', "PricingFailureHandler: " + e.getMessage());
            String pricingRetry = context.getResources().getString(R.string.product_retry_pricing);
            searchResultFragment.showError(pricingRetry);
            unsubscribePricing();
        }
    };

    /**
     * This method is invoked when the results fragment requests a refresh.
     * It resets paging and the loaded data, then loads the results again.
     */
    private rx.functions.Action1<Object> pricingRefreshHandler = new rx.functions.Action1<Object>() {
        @Override
        public void call(Object item) {
            // Paging restarts so that loadResults(false) fetches the first page again.
            pageNumber = 0;
            // This is the same reset as for a connection change in observeConnectivity().
            dataManager.resetInventory();
            dataManager.resetPricing();
            searchResultFragment.setItems(searchResultFragment.items);
            loadResults(false);
        }
    };


    /**
     * This method dispatches inventory and pricing searches based on a
     * page-offset set of Model Ids.
     * @param load: When `true` all Model Ids of the searchResult are searched,
     *              when `false` only the Model Ids of the current page are searched.
     */
    private void loadResults(boolean load) {
        // only allow the add to cart button when the cart is not restricted for this brand
        boolean supportsCart = !cartPolicy.isCartRestricted(context) && (AppConfig.BRAND.equalsIgnoreCase(Brand.CE.toString()));
        searchResultFragment.setCartEnabled(supportsCart);

        // stitch together the active ItemId's per-search mode, with the current search results
        this.itemIds = SearchUtils.getItemIds(searchMode, searchResult);
        // as long as we have an id, try search
        if (itemIds != null && itemIds.length > 0) {
            // Subscribing first ensures that a replay or a quick response from searchInventory()
            // reaches the handlers.
            subscribeToResults();
            String[] itemsToSearch;
            // For freshly loaded results, search all items, otherwise continue offset paging.
            if (load) {
                itemsToSearch = itemIds;
            } else {
                // A null page means no ids are left, and pageNumber is then not advanced.
                itemsToSearch = AppUtils.getPage(pageNumber, itemIds);
            }
            // If there are item ids present after paging calculations
            if (itemsToSearch != null) {
                searchInventory(itemsToSearch);
                // Advanced only after a page was sent, so the next call continues with the
                // following page.
                pageNumber++;
                // Get current app setting
                if(appState.isPricingEnabled() && connectedState){
                    // The configured price cache period is passed on to the pricing search.
                    long period = AppServices.getInstance().getAppConfig(context).getPriceCachePeriod().intValue();
                    // Unlike inventory, pricing also requires connectedState.
                    searchPricing(itemsToSearch, period);
                }

            }
        }
    }

    /**
     * Opens a new SearchActivity with the current search mode as the searchmode in the intent
     */
    public void openSearch() {
        Intent in = new Intent(getBaseContext(), SearchActivity.class);
        // The new search opens in the same mode as these results.
        in.putExtra("searchModeKey", searchMode);
        startActivity(in);
    }

    @Override
    protected int getToolbarId() {
        return R.id.default_toolbar;
    }
}
