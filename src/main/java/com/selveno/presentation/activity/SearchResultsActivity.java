/*
 * Shows product, document or parts-list search results in a SearchResultsFragment and adds
 * inventory and pricing for the page on screen. onCreate reads the search result, mode and title
 * from the intent and adds the fragment. onResume subscribes to the fragment's page subject and to
 * the settings flag subject. Each refresh asks ProductDetailController for inventory and pricing
 * for the current page, and the success handlers merge the answers into the fragment's
 * productItems by product key. pageNumber, searchMode, searchResult and the last inventory and
 * pricing results are shared state, and the two results are saved and replayed after the activity
 * is recreated. In "searchOutdoorModel" mode, a product emitted by the fragment starts a
 * background search whose results open a detail or match screen.
 */
package com.selveno.presentation.activity;

import app.contractor.ContractorAssistController;
import app.contractor.ProductDetailController;
import app.contractor.BranchRepository;
import app.contractor.SearchController;
import app.contractor.web.AvailabilityHelper;
import app.contractor.web.LocationProvider;
import app.contractor.web.Utility;
import app.drawer.BaseMenuActivity;
import app.repository.RelayState;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ui.AppNavigator;
import config.AppConstants;
import analytics.Analytics;
import res.StringIds;
import res.ViewIds;
import callbacks.ActionCallback;
import rx.Subscription;
import schedulers.IoScheduler;
import subjects.Subject2;

import logging.Logger;

import app.locator.ServiceLocator;

import availability.AvailabilityStatus;
import app.deeplink.BrandCode;

import api.ValidationListener;

import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.domain.models.productDetail.inventorySuccess.SuccessResultsInventory;
import com.selveno.domain.models.productDetail.pricingSuccess.DataPricing;
import com.selveno.domain.models.productDetail.pricingSuccess.SuccessResultsPricing;
import com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch;
import com.selveno.domain.models.productSearch.productSearchSuccess.SuccessResultsProductSearch;
import com.selveno.domain.models.search.ahri.AhriSearchResults;
import com.selveno.domain.models.search.ahri.OutdoorUnitModelsPim;
import com.selveno.presentation.coreFragments.SearchResultsFragment;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * As a ValidationListener it gets onSuccess and onFailure with a fragment tag, and uses them to
 * cancel or start its subscriptions to the fragment's toggle and result subjects.
 */
public class SearchResultsActivity extends BaseMenuActivity implements ValidationListener
{

    private String branchId = "";
    private FragmentManager fragmentManager;
    /**
     * Begun once in onCreate and committed through replaceFragment only on a fresh start, when
     * showResultsFragment runs.
     */
    private FragmentTransaction fragmentTransaction;


    /**
     * False only for "ahri" mode, both on a fresh start and after restore; updateMenu applies it
     * to the search menu item.
     */
    private boolean menuVisible = true;
    /**
     * Holds the Parcelable from the "successfulSearchResults" extra, a plain Object when that
     * extra is missing, or a value pushed by the fragment through searchResultHandler;
     * AvailabilityHelper derives every key array from it on each refresh.
     */
    private Object searchResult;

    /**
     * Last successful inventory and pricing answers; onSaveInstanceState saves them, and after
     * recreation the load methods re-emit them on the controller subjects instead of sending new
     * requests.
     */
    private SuccessResultsInventory inventoryResult;
    private SuccessResultsPricing pricingResult;

    private String searchMode;
    private String searchTitle;
    /**
     * searchValues and searchKeys are refilled by loadInventory, and filterValues and filterKeys
     * by loadPricing, on every refresh; refreshResults then reads searchValues and filterValues to
     * decide whether to advance the page.
     */
    private String[] searchValues;
    private String[] searchKeys;
    private String[] filterValues;
    private String[] filterKeys;

    private ProductDetailController resultsService;
    private ContractorAssistController settingsStore;



    /**
     * Created in onCreate and handed to the fragment as pageSubject; each emission is a Boolean
     * showProgress that subscribeRefresh turns into refreshResults.
     */
    private Subject2<Object> refreshSubject;

    /**
     * Zero-based page index passed to Utility.pageOf and setSelectedIndex; reset to 0 by
     * resetHandler and by a flag change in subscribeMixMatch, and raised by one after each refresh
     * that had values to request.
     */
    private int pageNumber;
    /**
     * Starts as sessionManager.isFirstLaunch() and then follows the flag subject; loadPricing
     * requests pricing only while it is true.
     */
    private boolean pricingEnabled;


    private static String TAG = "SearchResultsActivity";

    private String currentFragmentTag;

    /**
     * Both are created in onFailure and cancelled in onSuccess.
     */
    private Subscription fragmentSubscription;
    private Subscription branchSubscription;

    private Subscription refreshSubscription;
    private Subscription mixMatchSubscription;

    private Subscription inventorySubscription;

    private Subscription pricingSubscription;
    private Subscription pricingCallbackSubscription;
    private Subscription inventoryCallbackSubscription;
    private Subscription productSearchSubscription;

    private Logger logger5;
    private Context appContext6;

    /**
     * True only on a fresh start with intent extras; only then do the load methods send network
     * requests.
     */
    private boolean hasIntentExtras = false;
    private boolean isSearchFromDeeplink;
    /**
     * Kept so the load methods can tell a fresh start (null) from a recreation, where they replay
     * saved results instead.
     */
    private Bundle savedInstanceState;

    private SearchResultsFragment resultsFragment;
    /**
     * The product last emitted by the fragment's productSearchSubject; handleAhriResults uses it
     * as a fallback name and as the extra when the search returns nothing.
     */
    private DataProductSearch lastSearch = null;

    /**
     * Set per mode in onCreate; onResume tracks it with Analytics only when it is not empty.
     */
    private String resultsTitle = "";

    /**
     * Read from the "is_mix_match_checked" entry of the "search_parameters" extra and sent as
     * "mixMatchCoils" with each outdoor search.
     */
    private boolean mixMatchChecked;

    /**
     * The emitted value is cast to Exception, so the error subject must carry one. After logging
     * and showing the banner, it cancels both inventory subscriptions, so later emissions are
     * ignored until subscribeInventory runs again.
     */
    private ActionCallback<Object> inventoryFailureHandler = new ActionCallback<Object>()
    {
        @Override
        public void call(Object o)
        {
            Exception e = (Exception) o;
            logger5.e(TAG, 'e', "InventoryFailureHandler: " + e.getMessage());

            resultsFragment.showWarningBanner(appContext6.getResources().getString(StringIds.inventoryErrorText));

            unsubscribeInventory();
        }
    };

    /**
     * Stores the result first so that onSaveInstanceState can keep it, then merges it and cancels
     * both pricing subscriptions; the next loadPricing subscribes again.
     */
    private ActionCallback<Object> pricingSuccessHandler = new ActionCallback<Object>()
    {
        @Override
        public void call(Object o)
        {
            pricingResult = (SuccessResultsPricing) o;
            applyPricing(pricingResult);
            unsubscribePricing();
        }
    };

    private ActionCallback<Object> inventorySuccessHandler = new ActionCallback<Object>()
    {
        @Override
        public void call(Object o)
        {
            inventoryResult = (SuccessResultsInventory) o;
            applyInventory(inventoryResult);
            unsubscribeInventory();
        }
    };

    /**
     * Only swaps the stored result; the new keys take effect at the next refresh, when the load
     * methods derive them again.
     */
    private ActionCallback<Object> searchResultHandler = new ActionCallback<Object>()
    {
        @Override
        public void call(Object o)
        {
            searchResult = o;
        }
    };

    /**
     * Shows the banner but leaves both pricing subscriptions in place, so a later emission on the
     * pricing subjects still reaches the handlers.
     */
    private ActionCallback<Object> pricingFailureHandler = new ActionCallback<Object>()
    {
        @Override
        public void call(Object o)
        {
            Exception e = (Exception) o;
            logger5.e(TAG, 'e', "PricingFailureHandler: " + e.getMessage());

            resultsFragment.showWarningBanner(appContext6.getResources().getString(StringIds.pricingErrorText));
        }
    };

    /**
     * Runs when the fragment's toggleSubject emits, which is wired only in onFailure.
     */
    private ActionCallback<Object> resetHandler = new ActionCallback<Object>()
    {
        @Override
        public void call(Object o)
        {
            // Reset the pages
            pageNumber = 0;
            // Reset the data
            resultsService.resetDocumentsSubjects();
            // The controller subjects are cleared before the refresh, so results for the old page
            // are not applied.
            resultsService.resetPricingSubjects();
            // Gives the adapter the fragment's current productItems list again before the new data
            // arrives.
            resultsFragment.setAdapterData(resultsFragment.productItems);

            // Trigger refresh of results
            refreshResults(false);
        }
    };


    /**
     * Binds pricing data to the displayed products by product key.
     */
    private void applyPricing(SuccessResultsPricing pricingResult)
    {
        // Later entries with the same key replace earlier ones in this map. Example: data keys [A,
        // B] and product keys [A, C] give item A the pricing for A and leave item C's pricing as
        // it was.
        Map<String, DataPricing> priceMap = new LinkedHashMap<String, DataPricing>();

        for (int i = 0; i < pricingResult.data.size(); i++)
        {
            String key = pricingResult.data.get(i).key;
            priceMap.put(key, pricingResult.data.get(i));
        }

        // Binding happens only in these three modes; in other modes the result is stored and saved
        // but not shown.
        if (searchMode.equals("searchProducts") || searchMode.equals("ahri") || searchMode.equals("searchOutdoorModel"))
        {
            // Set the current selection to the page number
            resultsFragment.setSelectedIndex(pageNumber);

            // Bind pricing to each product by its key
            for (int i = 0; i < resultsFragment.productItems.size(); i++)
            {
                if (priceMap.get(resultsFragment.productItems.get(i).getProduct().getKey()) != null)
                {
                    resultsFragment.productItems.get(i).setPricing(priceMap.get(resultsFragment.productItems.get(i).getProduct().getKey()));
                }
            }
        }
    }


    /**
     * Only hides the overlay that searchAhri showed; no screen is opened after an error.
     */
    private void handleAhriError(Throwable error)
    {
        showOverlayImage(false);
    }

    private void unsubscribeInventory()
    {
        if (inventorySubscription != null)
            inventorySubscription.unsubscribe();

        if (inventoryCallbackSubscription != null)
            inventoryCallbackSubscription.unsubscribe();
    }

    private void unsubscribePricing()
    {
        if (pricingCallbackSubscription != null)
            pricingCallbackSubscription.unsubscribe();

        if (pricingSubscription != null)
            pricingSubscription.unsubscribe();
    }

    private void refreshResults(boolean showProgress)
    {
        // The overlay appears only when the device is offline and the brand is CE (compared
        // ignoring case); online, or on any other brand, it is hidden.
        if (sessionManager.isOnline(appContext6) || !AppConstants.brand.equalsIgnoreCase(BrandCode.CE.toString()))
        {
            resultsFragment.setOverlayVisible(false);
        }
        else
        {
            // Show the overlay when offline on the CE brand
            resultsFragment.setOverlayVisible(true);
        }

        // Both loads run with the same pageNumber, and they refill the key arrays that the check
        // below reads.
        loadInventory(showProgress);
        loadPricing(showProgress);

        if ((this.filterValues != null && this.filterValues.length > 0) || (this.searchValues != null && this.searchValues.length > 0))
        {
            // Example: the first refresh requests page 0 and leaves pageNumber at 1, so the next
            // refresh requests page 1.
            pageNumber++;
        }
    }

    private void loadInventory(boolean showProgress)
    {
        // When showProgress is true the whole array is sent unpaged; otherwise only the slice for
        // pageNumber is sent.
        searchValues = AvailabilityHelper.getSearchKeys(searchMode, searchResult);
        searchKeys = AvailabilityHelper.getFilteredProductNames(searchMode, searchResult);
        String[] pagedKeys = searchKeys;


        if (pagedKeys != null && pagedKeys.length > 0)
        {
            if(!showProgress) {
                pagedKeys = Utility.pageOf(pageNumber, pagedKeys);
            }
        }
        else
        {
            // An empty key array becomes null, so the checks and the request below treat "none" as
            // a single case.
            pagedKeys = null;
        }


        if ((this.searchValues != null && this.searchValues.length > 0) || (this.searchKeys != null && this.searchKeys.length > 0))
        {
            String[] pagedValues = searchValues;
            if(!showProgress) {
                pagedValues = Utility.pageOf(pageNumber, pagedValues);
            }

            if ((pagedValues != null && pagedValues.length > 0) || (pagedKeys != null && pagedKeys.length > 0))
            {
                // Subscribes even when the branch repository is not ready; in that case no request
                // follows.
                subscribeInventory();

                if (ServiceLocator.get(BranchRepository.class).isReady())
                {
                    String[] statuses = { AvailabilityStatus.AVAILABLE.toString() };
                    Location location = ServiceLocator.get(LocationProvider.class).getLastLocation();

                    if (hasIntentExtras && savedInstanceState == null)
                    {
                        // Uses the "branchDetailsId" extra when present; otherwise it uses the
                        // single "my_branch_id" from the branch info.
                        String[] branchIds = getIntent().hasExtra("branchDetailsId") ? getIntent().getExtras().getStringArray("branchDetailsId") :
                                new String[]{(String) ServiceLocator.get(BranchRepository.class).getBranchInfo().get("my_branch_id")};
                        resultsService.requestInventoryLevel(location, branchIds, pagedValues, pagedKeys, statuses, false, true, ProductDetailController.InventoryLevel.INVENTORY_LEVEL_LIST);
                    }
                    else if (!hasIntentExtras && savedInstanceState == null)
                    {
                        // no intent extras and no saved state
                        logger5.e(TAG, 'e', "Search Results Activity Intent Extras were empty. Expecting itemId");
                    }
                    else
                    {
                        if (inventoryResult != null)
                        {
                            // After recreation, the saved result goes through the subscription
                            // made just above, so applyInventory runs without a network call.
                            resultsService.inventorySubject.onNext(inventoryResult);
                        }
                    }
                }
            }
        }
    }

    private void loadPricing(boolean showProgress)
    {
        // Same paging rules as loadInventory, but the request is made only when the session is
        // remembered and pricingEnabled is true.
        filterValues = AvailabilityHelper.getSearchKeysExcludingOthers(searchMode, searchResult);
        filterKeys = AvailabilityHelper.getProductNames(searchMode, searchResult);
        String[] pagedKeys = filterKeys;
        if (pagedKeys != null && pagedKeys.length > 0)
        {
            if(!showProgress) {
                pagedKeys = Utility.pageOf(pageNumber, pagedKeys);
            }
        }
        else
        {
            pagedKeys = null;
        }

        if ((this.filterValues != null && this.filterValues.length > 0) || (this.filterKeys != null && this.filterKeys.length > 0))
        {
            String[] pagedValues = filterValues;
            if(!showProgress) {
                pagedValues = Utility.pageOf(pageNumber, pagedValues);
            }

            if ((pagedValues != null && pagedValues.length > 0) || (pagedKeys != null && pagedKeys.length > 0))
            {
                subscribePricing();

                // The refresh interval from RelayState goes to requestPricingIfEligible, which
                // decides whether to fetch.
                int refreshInterval = ServiceLocator.get(RelayState.class).getRefreshInterval();

                // Load the pricing for each result filter by branch_id
                if (sessionManager.isRemembered() && pricingEnabled)
                {
                    // A local value read fresh on each call; it is not the branchId field.
                    String branchId = (String) ServiceLocator.get(BranchRepository.class).getBranchInfo().get("my_branch_id");

                    if (hasIntentExtras && savedInstanceState == null)
                    {
                        resultsService.requestPricingIfEligible(branchId, pagedValues, pagedKeys, refreshInterval);
                    }
                    else if (!hasIntentExtras && savedInstanceState == null)
                    {
                        // no intent extras and no saved state
                        logger5.e(TAG, 'e', "Search Results Activity Intent Extras were empty. Expecting itemId");
                    }
                    else
                    {
                        if (pricingResult != null)
                        {
                            // Replays the saved pricing so that pricingSuccessHandler applies it
                            // after recreation.
                            resultsService.pricingSubject.onNext(pricingResult);
                        }
                    }
                }
            }
        }
    }


    /**
     * Used only by the default case in onCreate; "searchDocs", in any case, gives "Document
     * Results", and any other mode gives "Product Results".
     */
    private void setResultsTitle()
    {
        if (searchMode.equalsIgnoreCase("searchDocs"))
        {
            resultsTitle = "Document Results";
        }
        else
        {
            resultsTitle = "Product Results";
        }
    }

    /**
     * Fields are set directly on the new fragment before it is added; pageSubject is how the
     * fragment asks this activity to load more. Runs only on a fresh start; after recreation,
     * onRestoreInstanceState gets the existing fragment back.
     */
    private void showResultsFragment()
    {
        // Send the received arguments to the Results Fragment
        this.resultsFragment = new SearchResultsFragment();
        this.resultsFragment.setArguments(getIntent().getExtras());

        this.resultsFragment.searchResult = this.searchResult;
        this.resultsFragment.searchMode = this.searchMode;
        this.resultsFragment.searchText = this.searchTitle;
        this.resultsFragment.pageSubject = refreshSubject;

        replaceFragment(this.fragmentTransaction, this.resultsFragment, true, "searchResultFragment", ViewIds.searchResultsContainer);
    }

    private void subscribeInventory()
    {
        // Each call overwrites both fields; the inventory handlers cancel the pair after one
        // success or failure.
        inventorySubscription = resultsService.inventorySubject.subscribe(inventorySuccessHandler);
        inventoryCallbackSubscription = resultsService.inventoryError.subscribe(inventoryFailureHandler);
    }

    private void subscribePricing()
    {
        // Does nothing when the session is not remembered; otherwise it cancels the previous pair
        // first, so only one pair of pricing handlers is active.
        if (sessionManager.isRemembered())
        {
            unsubscribePricing();
            pricingCallbackSubscription = resultsService.pricingSubject.subscribe(pricingSuccessHandler);
            pricingSubscription = resultsService.pricingError.subscribe(pricingFailureHandler);
        }
    }

    private void subscribeOutdoorSearch()
    {
        // Each product the fragment emits starts a new outdoor search.
        productSearchSubscription = resultsFragment.productSearchSubject.subscribe(new ActionCallback<DataProductSearch>()
        {
            @Override
            public void call(DataProductSearch o)
            {
                lastSearch = o;
                searchAhri();
            }

            public void searchAhri()
            {
                SearchController sc = ServiceLocator.get(SearchController.class);
                // A new map replaces the controller's filters on each search, so earlier filters
                // are dropped; updateMenu later removes "stock_only" when leaving for the search
                // screen.
                sc.filters = new LinkedHashMap<String, Object>();

                String partTypeCode = "stock_only";

                sc.filters.put(partTypeCode, 1);
                // Only the mix-match flag travels as a parameter; the model number goes into the
                // filters.
                LinkedHashMap<String, Object> parameters = new LinkedHashMap<String, Object>();
                parameters.put("mixMatchCoils", mixMatchChecked);
                sc.filters.put("outdoor_mpn", lastSearch.getMpn());

                showOverlayImage(true);

                // Both the work and the callbacks run on the io scheduler, so handleAhriResults is
                // called off the main thread.
                sc.buildAhriSearchObservable(parameters)
                        .subscribeOn(IoScheduler.io())
                        .observeOn(IoScheduler.io())
                        .subscribe(new rx.Subscriber<AhriSearchResults>()
                        {
                            @Override
                            public void onCompleted()
                            {

                            }

                            @Override
                            public void onError(Throwable e)
                            {
                                handleAhriError(e);
                            }

                            @Override
                            public void onNext(AhriSearchResults searchResults)
                            {
                                handleAhriResults(searchResults);
                            }
                        });
            }
        });
    }


    /**
     * Acts only while the current fragment is a SearchResultsFragment in one of the three product
     * modes, and only when the flag differs from pricingEnabled, so repeated equal values are
     * ignored. Example: pricingEnabled true and false arrives, so the page resets to 0,
     * pricingEnabled becomes false and the refresh sends no pricing request.
     */
    private void subscribeMixMatch()
    {
        mixMatchSubscription = settingsStore.flagSubject.subscribe(new ActionCallback<Boolean>()
        {
            @Override
            public void call(Boolean checked)
            {

                if (getSupportFragmentManager().findFragmentByTag(currentFragmentTag) instanceof SearchResultsFragment
                        && (searchMode.equals("searchProducts")
                        || searchMode.equals("ahri")
                        || searchMode.equals("searchOutdoorModel")))
                {
                    if (pricingEnabled != checked)
                    {
                        // Reset the pages
                        pageNumber = 0;
                        resultsFragment.updateHeader();

                        pricingEnabled = checked;
                        resultsService.resetDocumentsSubjects();
                        resultsService.resetPricingSubjects();
                        resultsFragment.setAdapterData(resultsFragment.productItems);
                        refreshResults(false);
                    }
                }
            }
        });
    }

    private void subscribeRefresh()
    {
        refreshSubscription = refreshSubject.subscribe(new ActionCallback<Object>()
        {
            @Override
            public void call(Object o)
            {
                // The emission is unboxed to boolean, so the emitter must send a Boolean.
                boolean showProgress = (boolean) o;
                refreshResults(showProgress);
            }
        });

        // The outdoor product subscription exists only in "searchOutdoorModel" mode.
        if("searchOutdoorModel".equals(searchMode))
        {
            subscribeOutdoorSearch();
        }
    }

    private void unsubscribeAll4()
    {
        unsubscribeInventory();

        // Pricing subscriptions are cancelled only when the session is remembered, the same
        // condition under which subscribePricing creates them.
        if (sessionManager.isRemembered())
        {
            unsubscribePricing();
        }

        if (refreshSubscription != null)
        {
            refreshSubscription.unsubscribe();
        }

        if (productSearchSubscription != null)
        {
            productSearchSubscription.unsubscribe();
        }
        mixMatchSubscription.unsubscribe();
    }


    /**
     * Works the same way as applyPricing: later duplicate keys win, unmatched items keep their old
     * inventory, and binding happens only in the three product modes.
     */
    private void applyInventory(SuccessResultsInventory result){

        /*
        * Combine the inventory with the product record of the displayed items
        * */

        Map<String, DataInventory> inventoryMap = new LinkedHashMap<>();

        // Map inventory by key
        for (int i = 0; i < result.data.size(); i++)
        {
            String key = result.data.get(i).key;
            inventoryMap.put(key, result.data.get(i));
        }


        if (searchMode.equals("searchProducts") || searchMode.equals("ahri") || searchMode.equals("searchOutdoorModel"))
        {
            // Set the current selection to the page number
            resultsFragment.setSelectedIndex(pageNumber);

            // Bind inventory to each product by its key
            for (int i = 0; i < resultsFragment.productItems.size(); i++)
            {
                if (inventoryMap.get(resultsFragment.productItems.get(i).getProduct().getKey()) != null)
                {
                    resultsFragment.productItems.get(i).setInventory(inventoryMap.get(resultsFragment.productItems.get(i).getProduct().getKey()));
                }
            }
        }
    }

    @Override
    public void onAuthChanged(Boolean authenticated)
    {
    }

    /**
     * When the tagged fragment is a SearchResultsFragment, it stops listening to the fragment's
     * toggle and result subjects.
     */
    @Override
    public void onSuccess(String currentFragmentTag)
    {
        this.currentFragmentTag = currentFragmentTag;

        if (getSupportFragmentManager().findFragmentByTag(this.currentFragmentTag) instanceof SearchResultsFragment)
        {
            // Unsub from the reset handler
            if (fragmentSubscription != null)
                fragmentSubscription.unsubscribe();
            // Unsub from the results handler
            if (branchSubscription != null)
                branchSubscription.unsubscribe();
        }
    }

    @Override
    public void onFailure(String currentFragmentTag)
    {
        this.currentFragmentTag = currentFragmentTag;

        // Subscribes only on the first page and only in the three product modes; on any other page
        // or mode the fragment's subjects stay unheard.
        if (getSupportFragmentManager().findFragmentByTag(this.currentFragmentTag) instanceof SearchResultsFragment
                && ("searchProducts".equals(this.searchMode) || "ahri".equals(this.searchMode) || "searchOutdoorModel".equals(this.searchMode)) && this.pageNumber == 0)
        {
            // Subscribe to the reset handler
            fragmentSubscription = resultsFragment.toggleSubject.subscribe(resetHandler);
            // Subscribe to the results handler
            branchSubscription = resultsFragment.resultSubject.subscribe(searchResultHandler);
        }
    }



    /**
     * Example cases: a single result whose first PIM model exists opens product details for that
     * model's heilerNum. Several results with PIM models open the match screen built from the
     * first model. A first result with no PIM models opens details with the result's own heilerNum
     * and "searchResultsByCertificateHasPim" set to false. A null or empty list opens the match
     * screen with lastSearch.
     */
    public void handleAhriResults(final AhriSearchResults results)
    {
        showOverlayImage(false);
        // Handle data
        if (results.results != null && results.results.size() > 0)
        {
            if (results.results.size() == 1 && results.results.get(0).pimModels.size() > 0)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Intent intent = ServiceLocator.get(AppNavigator.class).productDetailsIntent(appContext6);
                        intent.putExtra("productDetailsHeilerNum", results.results.get(0).pimModels.get(0).heilerNum);
                        intent.putExtra("productInfo2", results.results.get(0));
                        intent.putExtra("currentFragment", "productDetailsAhri");
                        startActivity(intent);
                    }
                });
            }
            else if (results.results.size() > 1 && results.results.get(0).pimModels.size() > 0)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        String modelNumber = "";

                        OutdoorUnitModelsPim pimModel = results.results.get(0).pimModels.get(0);

                        // Falls back to the searched product's name when the PIM model number is
                        // null or empty.
                        if (pimModel.modelNumber != null && !pimModel.modelNumber.isEmpty())
                        {
                            modelNumber = pimModel.modelNumber;
                        }
                        else
                        {
                            modelNumber = lastSearch.getName();
                        }

                        DataProductSearch popupItem = new DataProductSearch();

                        // Both the MPN and the model number come from the PIM model field.
                        popupItem.setMpn(pimModel.model);
                        popupItem.setModelNumber(pimModel.model);
                        popupItem.setBrand(pimModel.brand);

                        popupItem.setName(modelNumber);
                        popupItem.setHeilerNum(pimModel.heilerNum);

                        Intent ahriIntent = ServiceLocator.get(AppNavigator.class).ahriFragmentIntent(appContext6);

                        ahriIntent.putExtra("currentFragment", "ahriMatchResults");
                        ahriIntent.putExtra("productInfo", popupItem);
                        ahriIntent.putExtra("searchResultsByCertificate", results);
                        SearchResultsActivity.this.startActivity(ahriIntent);
                    }
                });
            }
            else if (results.results.get(0).pimModels.size() == 0)
            {
                Intent intent = ServiceLocator.get(AppNavigator.class).productDetailsIntent(appContext6);
                intent.putExtra("productDetailsHeilerNum", results.results.get(0).heilerNum);
                intent.putExtra("productInfo2", results.results.get(0));
                intent.putExtra("searchResultsByCertificateHasPim", false);
                intent.putExtra("currentFragment", "productDetailsAhri");
                startActivity(intent);
            }
        }
        else
        {
            Intent intent = new Intent(appContext6, AhriFragmentActivity.class);
            intent.putExtra("currentFragment", "ahriMatchResults");
            intent.putExtra("productInfo", lastSearch);
            startActivity(intent);
        }
    }

    /**
     * Set only on a fresh start from the "isSearchFromDeeplink" extra; otherwise it stays false.
     */
    public boolean isDeeplinkSearch()
    {
        return isSearchFromDeeplink;
    }

    @Override
    protected int getToolbarId(){
        return ViewIds.searchResultsLayout;
    }


    public void openSearch()
    {
        // Passes the current mode on, so the search screen opens in the same mode.
        Intent intent = new Intent(getBaseContext(), SearchActivity.class);
        intent.putExtra("searchModeKey", searchMode);
        startActivity(intent);
    }

    @SuppressLint("CommitTransaction")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {



        // The order matters: services are resolved and refreshSubject is created before
        // showResultsFragment hands the subject to the fragment.
        super.onCreate(savedInstanceState);
        activity = this;

        appContext6 = getApplicationContext();

        this.logger5 = ServiceLocator.get(Logger.class);
        this.resultsService = ServiceLocator.get(ProductDetailController.class);
        this.settingsStore = ServiceLocator.get(ContractorAssistController.class);

        pricingEnabled = sessionManager.isFirstLaunch();

        toolbar3 = findViewById(getToolbarId());
        setToolbar(toolbar3);
        setupDrawer(true);

        this.refreshSubject = Subject2.create();

        this.pageNumber = 0;

        if (this.branchId.equals(""))
        {
            this.branchId = (String) ServiceLocator.get(BranchRepository.class).getBranchInfo().get("my_branch_id");
        }

        this.savedInstanceState = savedInstanceState;

        // Extras are read only when there is no saved state; after recreation, the mode and
        // results come from onRestoreInstanceState instead.
        if (getIntent().getExtras() != null && savedInstanceState == null)
        {
            hasIntentExtras = true;

            if (getIntent().hasExtra("isSearchFromDeeplink"))
            {
                isSearchFromDeeplink = getIntent().getBooleanExtra("isSearchFromDeeplink", false);
            }

            if (getIntent().hasExtra("successfulSearchResults"))
            {
                // Without this extra, searchResult stays a plain Object and searchMode stays null.
                searchResult = getIntent().getExtras().getParcelable("successfulSearchResults");
                searchMode = getIntent().getExtras().getString("searchModeKey");
                searchTitle = getIntent().getExtras().getString("searchTitleKey");

                if (getIntent().hasExtra("search_parameters"))
                {
                    HashMap<String, Object> p = (HashMap<String, Object>) getIntent().getExtras().getSerializable("search_parameters");

                    if (p.containsKey("is_mix_match_checked"))
                    {
                        mixMatchChecked = (boolean) p.get("is_mix_match_checked");
                    }
                }

                // The "ahri" and "searchBom" modes use fixed titles; every other mode uses the
                // title from the intent and setResultsTitle.
                switch(searchMode)
                {
                    case "searchOutdoorModel":
                        showTitle(getResources().getString(StringIds.outdoorModelSearchTitle));
                        break;
                    case "ahri":
                        showTitle(getResources().getString(StringIds.ahriNeedsOutdoorTitle));
                        this.menuVisible = false;
                        // Set the AHRI results title
                        resultsTitle = "AHRI Needs Outdoor";
                        break;
                    case "searchBom":
                        showTitle(getResources().getString(StringIds.partsListResultsTitle));
                        // Set the Parts List results title
                        resultsTitle = "Parts List Results";
                        break;
                    default:
                        showTitle(searchTitle);
                        setResultsTitle();
                }
            }
            else
            {
                searchResult = new Object();
            }
        }
        else if ((getIntent().getExtras() == null || getIntent().getExtras().isEmpty()) && savedInstanceState == null)
        {
            // empty intent extras and no saved state
            logger5.e(TAG, 'e', "Search Results Activity Intent Extras were empty.");
        }

        // A transaction is begun each time, but it is committed only through showResultsFragment
        // on a fresh start.
        this.fragmentManager = getSupportFragmentManager();
        this.fragmentTransaction = fragmentManager.beginTransaction();

        if (savedInstanceState == null)
        {
            showResultsFragment();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        updateMenu();

        return true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancels the handlers so that emissions from the shared controller subjects no longer
        // reach this activity.
        unsubscribeAll4();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Hides the overlay while paused; onResume shows it again.
        setOverlayVisible(false);
    }

    /**
     * Runs after onCreate and before onResume, so refreshSubject already exists when the restored
     * fragment gets it. searchTitle, resultsTitle and hasIntentExtras keep their defaults, which
     * sends the load methods down the replay branch.
     */
    @Override
    public void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
        this.searchMode = bundle.getString("searchModeKey");
        // AHRI results hide the search menu item, as on a fresh start.
        this.menuVisible = !"ahri".equals(this.searchMode);

        this.searchResult = bundle.getParcelable("searchResult");

        this.inventoryResult = bundle.getParcelable("inventoryResult");
        this.pricingResult = bundle.getParcelable("pricingResult");

        this.resultsFragment = (SearchResultsFragment) getSupportFragmentManager().getFragment(bundle, "searchResultFragment");
        this.resultsFragment.searchResult = this.searchResult;
        this.resultsFragment.pageSubject = this.refreshSubject;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        setOverlayVisible(true);
        // Earlier subscriptions are cancelled before new ones are made, so repeated resumes do not
        // stack duplicate handlers.
        if (refreshSubscription != null)
            refreshSubscription.unsubscribe();
        if (mixMatchSubscription != null)
            mixMatchSubscription.unsubscribe();
        if (productSearchSubscription != null)
            productSearchSubscription.unsubscribe();
        subscribeRefresh();
        subscribeMixMatch();

        if (!resultsTitle.isEmpty())
        {
            Analytics.track(resultsTitle);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("searchModeKey", this.searchMode);

        // Only a SuccessResultsProductSearch result is saved; a result of any other type is null
        // after restore.
        if (this.searchResult instanceof SuccessResultsProductSearch)
        {
            outState.putParcelable("searchResult", (SuccessResultsProductSearch) searchResult);
        }

        if (this.inventoryResult != null)
        {
            outState.putParcelable("inventoryResult", this.inventoryResult);
        }

        if (this.pricingResult != null)
        {
            outState.putParcelable("pricingResult", this.pricingResult);
        }

        // Stored under the same key that onRestoreInstanceState reads back.
        getSupportFragmentManager().putFragment(outState, "searchResultFragment", this.resultsFragment);
    }

    /**
     * Does nothing until the base class has set both searchItem and shareItem. Tapping search
     * removes the "stock_only" filter, opens the search screen and finishes this activity.
     */
    public void updateMenu()
    {
        if (searchItem != null && shareItem != null)
        {
            searchItem.setVisible(this.menuVisible);

            searchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    ServiceLocator.get(SearchController.class).filters.remove("stock_only");

                    openSearch();
                    finish();

                    return false;
                }
            });

            shareItem.setVisible(true);
        }
    }
}
