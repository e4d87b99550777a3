/*
 * Hosts the product detail pages in one container and swaps them as data arrives or a page asks
 * for another. The launching Intent picks the route: load one item by number, show an empty detail
 * directly, or load associated products for AHRI system data. Controller Rx subjects deliver
 * product detail, associated products and cart results. Each page's own subjects are attached in
 * onFailure and released in onSuccess, both keyed by fragment tag. productDetail, specsMap and
 * currentFragment are shared state that several page builders read, so a load must set them before
 * showCurrentFragment runs. onCreate builds the pages and starts the load, onResume subscribes the
 * detail subjects, and onPause releases them.
 */
package com.lornelix.presentation.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.contractor.ContractorAssistController;
import app.contractor.EntitlementPopUpController;
import app.contractor.PartsListController;
import app.contractor.ProductDetailController;
import app.contractor.SearchController;
import app.contractor.BranchRepository;
import app.contractor.web.DialogHelper;
import app.contractor.web.IsWebOnlyCustomerKt;
import app.contractor.web.NavigationHelper;
import helpers.ShareHelper;
import app.contractor.web.Utility;
import app.drawer.BaseMenuActivity;
import app.usecase.UserAuthenticatedUseCase;

import logging.Logger;

import app.locator.ServiceLocator;

import com.es.CEdev.framework.BaseFragment;
import com.lornelix.presentation.coreFragments.BranchLookupFragment;
import com.lornelix.presentation.coreFragments.PartsListFragment;
import com.lornelix.presentation.coreFragments.SupersedesFragment;
import com.lornelix.presentation.coreFragments.pagesForProductDetail.AvailabilityFragment;
import com.lornelix.presentation.coreFragments.pagesForProductDetail.ProductDetailsAhriFragment;
import com.lornelix.presentation.coreFragments.pagesForProductDetail.ProductDetailsDocsFragment;
import com.lornelix.presentation.coreFragments.pagesForProductDetail.ProductDetailsFragment;
import com.lornelix.presentation.coreFragments.pagesForProductDetail.ProductDetailsSpecsFragment;
import com.lornelix.presentation.coreFragments.pagesForProductDetail.ProductsAssociatedFragment;
import com.selveno.domain.models.productDetail.detailSuccess.SuccessResultsProductDetail;
import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch;
import com.selveno.domain.models.search.ahri.AhriResultsData;
import com.selveno.domain.models.search.ahri.AhriSearchResults;

import app.deeplink.BrandCode;

import api.ValidationListener;

import network.ConnectivityService;

import config.AppConstants;

import ui.AppNavigator;

import res.DrawableIds;
import res.StringIds;
import res.ViewIds;

import callbacks.ActionCallback;

import rx.Subscription;

import ahri.AhriMatch;
import ahri.AssociatedProductsWithInventory;

import disposables.DisposableBag;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * The ValidationListener callbacks onSuccess and onFailure receive a fragment tag and are where
 * page subjects get attached and detached; the show methods below only place fragments and fill
 * their inputs.
 */
public class ProductDetailsFragmentActivity extends BaseMenuActivity implements ValidationListener {
    private static String TAG = "ProductDetailsFragmentActivity";
    /**
     * Read only on AHRI launches, where it defaults to true when the extra is absent, and copied
     * onto the AHRI fragment each time that page is shown.
     */
    private boolean hasPim;

    /**
     * Does nothing, so an auth change leaves the loaded product and the visible page as they are.
     */
    @Override
    public void onAuthChanged(Boolean authChanged) {

    }

    /**
     * Each field keeps only the handle of the latest subscription it was given. Reassigning one
     * without unsubscribing leaves the earlier subscription attached. Several fields hold
     * different sources depending on the page shown. For example, availabilitySubscription holds
     * the details page's addToCartRequests, or the loginRequiredSubject of the AHRI or associated
     * page.
     */
    private Subscription ahriResultsSubscription;
    private Subscription ahriErrorSubscription;
    private Subscription availabilitySubscription;
    private Subscription availabilityErrorSubscription;
    private Subscription ahriMatchSubscription;
    private Subscription productDetailSubscription;
    private Subscription productDetailErrorSubscription;
    private Subscription addToCartSubscription;
    private Subscription addToCartErrorSubscription;
    private Subscription addToCartFailureSubscription;
    private Subscription specsSubscription;
    private Subscription partsSubscription;
    private Subscription docsSubscription;
    private Subscription supersedesSubscription;
    private Subscription inventorySubscription;
    private Subscription productDetailsMenuSubscription;
    private Subscription docsRefreshSubscription;
    private Subscription partsRefreshSubscription;
    private Subscription stockSubscription;
    private Subscription bundleSubscription;
    private Subscription associatedProductsSubscription;
    /**
     * Holds the bundle detail fetch from loadHeilerProduct so that onPause can dispose it together
     * with the detail subscriptions.
     */
    private DisposableBag compositeSubscription;

    /**
     * Kept from onCreate so handleIntentExtras loads from the Intent only on a fresh start; on
     * recreation, onRestoreInstanceState rebuilds the page instead.
     */
    private Bundle savedInstanceState;
    /**
     * When true, loadHeilerProduct uses the fetchProductDetail stream instead of the subject-based
     * requestProductDetails.
     */
    private boolean isBundle;
    // Fragments
    public AvailabilityFragment availabilityFragment;
    /**
     * One instance of each page is created in initFragments and reused for the life of the
     * activity. Before each display, the show methods overwrite the page's public fields or
     * argument bundle, so values from an earlier display are replaced.
     */
    public ProductDetailsFragment productDetailsFragment;
    public ProductDetailsSpecsFragment productDetailsSpecsFragment;
    public PartsListFragment partsListFragment;
    public ProductDetailsDocsFragment productDetailsDocsFragment;
    public ProductDetailsAhriFragment productDetailsAhriFragment;
    public ProductsAssociatedFragment productsAssociatedFragment;
    public SupersedesFragment supersedesFragment;
    /**
     * Filled from the loaded detail's getSpecs and handed to the specs page by reference; it stays
     * empty until a detail load succeeds.
     */
    public LinkedHashMap<String, String> specsMap = new LinkedHashMap<>();
    private FragmentManager fragmentManager;
    /**
     * Page key read by showCurrentFragment and openSearch. It comes from the Intent extra or saved
     * state, and onFailure switches it when the parts or docs page is reported.
     */
    private String currentFragment;
    /**
     * Tag last reported through onSuccess, onFailure or setTitleForFragment; onBackPressed looks
     * the visible fragment up by it.
     */
    private String currentFragmentTag;
    // Fragment Transactions
    private FragmentTransaction fragmentTransaction;
    // Repositories and Services
    private ProductDetailController productDetailsService;
    /**
     * Used for the AHRI system search: loadProductWithStock reassigns its filters map and its
     * result and error subjects before each search.
     */
    private SearchController productDetailsRepository;
    /**
     * Supplies the current branch id for the associated-products request and the stored branch
     * preference.
     */
    private BranchRepository userSession;
    /**
     * Used only when the device is offline, where loadProductWithStock clears its reset signal
     * instead of searching.
     */
    private ContractorAssistController connectionErrorHandler;
    // Service Extras from Intent Extras
    private String heilerNum;
    /**
     * Forwarded to the search screen, but only when it opens in product-search mode.
     */
    private boolean fromBarcodeScanner;

    /**
     * Currently loaded product. It is saved to and restored from the instance state under
     * "product", and read by most page builders.
     */
    public SuccessResultsProductDetail productDetail;

    /**
     * Unsubscribed by its own handler on the first result, so each AHRI search is answered once.
     */
    Subscription ahriSearchSubscription;

    /**
     * canShare and shareFile are read at click time, not when the listener is built. Returning
     * false leaves the click unconsumed, so normal menu handling still follows.
     */
    private MenuItem.OnMenuItemClickListener shareMenuClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            ShareHelper.share(canShare,
                    hostActivity,
                    shareFile,
                    getString(StringIds.shareSubject),
                    getString(StringIds.shareText));
            return false;
        }
    };

    private Logger logger;
    /**
     * Application context, used for connectivity and login checks and for building navigation
     * Intents.
     */
    Context appContext;
    /**
     * Set to this in onCreate; the callbacks use it for dialogs, toasts and the waiting indicator.
     */
    private Activity hostActivity;
    private boolean canShare;
    private File shareFile;
    private Toolbar toolbar;

    /**
     * Registers the criteria key and the MPN with PartsListController, each only when the loaded
     * detail flags it as enabled. onFailure calls this right after resetSubjects, so registration
     * follows the reset.
     */
    private void sendTrackingEvents() {
        if (productDetail != null &&
                productDetail.getDetail() != null &&
                productDetail.getDetail().criteriaEnabled) {

            ServiceLocator.get(PartsListController.class).registerCriteriaKey(productDetail.getDetail().getCriteriaKey());
        }
        if (productDetail != null &&
                productDetail.getDetail() != null &&
                productDetail.getDetail().mpnEnabled) {

            ServiceLocator.get(PartsListController.class).registerMpn(productDetail.getDetail().mpn);
        }
    }

    /**
     * popBackStackImmediate with the class name and flags 0 pops the entries above a back stack
     * entry of that name and keeps that entry. When something is popped, no new transaction is
     * made and the stacked page shows again. Otherwise the fragment goes in through a replace that
     * is passed addToBackStack false.
     */
    private void showFragment(BaseFragment fragment, String fragmentTag) {
        final String fragmentName = fragment.getClass().getName();
        fragmentManager = getSupportFragmentManager();
        if (!fragmentManager.popBackStackImmediate(fragmentName, 0)) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            replaceFragment(transaction, fragment, false, fragmentTag, ViewIds.fragmentContainer);
        }
    }

    /**
     * Loads from the Intent only on a fresh start. "productDetailsAhri" loads AHRI data; a
     * non-empty "productDetailsHeilerNum" loads that item; anything else shows the page over an
     * empty detail. An empty extras bundle on a fresh start is logged, reported and then thrown as
     * IllegalArgumentException.
     */
    private void handleIntentExtras() {
        if (!getIntent().getExtras().isEmpty() && savedInstanceState == null) {
            readCurrentFragmentExtra();
            if (!currentFragment.equals("productDetailsAhri")) {
                if (!getIntent().getExtras().getString("productDetailsHeilerNum", "").isEmpty()) {
                    showTitle(getResources().getString(StringIds.productDetailsTitle));
                    ServiceLocator.get(EntitlementPopUpController.class).showWaiting(this);
                    loadHeilerProduct();
                } else {
                    loadProductDetailsFromIntent();
                }
            } else {
                // Defaults to true when the launching Intent does not carry the flag.
                hasPim = getIntent().getBooleanExtra("searchResultsByCertificateHasPim", true);
                loadAhriFromIntent();
            }
            readBranchId();
        } else if (getIntent().getExtras().isEmpty() && savedInstanceState == null) {
            logger.logAndReport(TAG, 'e', "Product Details Activity Intent Extras were empty.", true);
            throw new IllegalArgumentException("Activity can not find extras");
        }
    }

    /**
     * Rebuilds the search filters for the AHRI system search: the outdoor MPN from productDetail,
     * the brand if params has one, then a system type. "Packaged" maps to PackagedUnits whatever
     * noSubitem is. "Straight Cool" and every other value split on noSubitem. True gives a
     * no-furnace type with both furnace flags 0. False gives a furnace type with flags 1, plus the
     * AFUE and heating-capacity ranges copied from params. Example: equipmentType "Heat Pump" with
     * noSubitem false gives HeatPumpHybrid and has_furnace 1. params must contain equipmentType,
     * since equals is called on it.
     */
    private void buildAnalyticsParams(boolean noSubitem, HashMap<String, Object> params) {
        // A new map each call, so no filter from a previous search carries over.
        productDetailsRepository.filters = new LinkedHashMap<>();
        productDetailsRepository.filters.put("outdoor_mpn", productDetail.getDetail().mpn);

        if (params.get("brand") != null) {
            productDetailsRepository.filters.put("brand", params.get("brand"));
        }
        String equipmentType = (String) params.get("equipmentType");

        if (equipmentType.equals("Packaged")) {
            productDetailsRepository.filters.put("system_type", "PackagedUnits");
        } else if (equipmentType.equals("Straight Cool")) {
            if (noSubitem) {
                productDetailsRepository.filters.put("system_type", "StraightCool");
                productDetailsRepository.filters.put("has_furnace", 0);
                productDetailsRepository.filters.put("full_furnace_info", 0);
            } else {
                productDetailsRepository.filters.put("system_type", "CoolHeat");
                productDetailsRepository.filters.put("has_furnace", 1);
                productDetailsRepository.filters.put("full_furnace_info", 1);
                productDetailsRepository.filters.put("afue_min", params.get("afue_min"));
                productDetailsRepository.filters.put("afue_max", params.get("afue_max"));
                productDetailsRepository.filters.put("output_heating_capacity_min", params.get("output_heating_capacity_min"));
                productDetailsRepository.filters.put("output_heating_capacity_max", params.get("output_heating_capacity_max"));
            }
        } else {
            if (noSubitem) {
                productDetailsRepository.filters.put("system_type", "HeatPump");
                productDetailsRepository.filters.put("has_furnace", 0);
                productDetailsRepository.filters.put("full_furnace_info", 0);
            } else {
                productDetailsRepository.filters.put("system_type", "HeatPumpHybrid");
                productDetailsRepository.filters.put("has_furnace", 1);
                productDetailsRepository.filters.put("full_furnace_info", 1);
                productDetailsRepository.filters.put("afue_min", params.get("afue_min"));
                productDetailsRepository.filters.put("afue_max", params.get("afue_max"));
                productDetailsRepository.filters.put("output_heating_capacity_min", params.get("output_heating_capacity_min"));
                productDetailsRepository.filters.put("output_heating_capacity_max", params.get("output_heating_capacity_max"));
            }
        }
    }

    /**
     * Full toolbar with the drawer. It resets menuCreated and sets the search, share and filter
     * show flags from BaseMenuActivity to true. onSuccess calls it again when the availability
     * page is reported.
     */
    private void setupToolbar() {
        toolbar = findViewById(getToolbarId());
        setToolbar(toolbar);
        setupDrawer(true);
        menuCreated = false;
        showSearchItem = true;
        showShareItem = true;
        showFilterItem = true;
    }

    /**
     * Toolbar used while the availability page is reported through onFailure: it marks the menu as
     * created and shows the up button with a back-arrow icon.
     */
    private void setupToolbarWithHome() {
        menuCreated = true;
        toolbar = findViewById(getToolbarId());
        setToolbar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(DrawableIds.backArrow);
    }

    /**
     * Posted to the UI thread because the AHRI search result and error handlers call it. It
     * dismisses the waiting indicator, then shows a message with a single OK button.
     */
    final void showProductNotFoundDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
                DialogHelper.showTitledMessage(activity,
                        StringIds.noMatchesTitle,
                        StringIds.noMatchesMessage,
                        android.R.string.ok);
            }
        });
    }

    /**
     * Compares currentFragment ignoring case. "productDetailsAhri" does nothing here, because
     * loadAhriResults opens the AHRI page once associated products arrive. Any unlisted key is
     * logged and thrown as IllegalArgumentException. A null key throws NullPointerException at the
     * first comparison.
     */
    private void showCurrentFragment() {
        if (currentFragment.equalsIgnoreCase("productDetails")) {
            showProductDetailsFragment(true);
        } else if (currentFragment.equalsIgnoreCase("productDetailsSupersedes")) {
            showSupersedesFragment(true);
        } else if (currentFragment.equalsIgnoreCase("productDetailsSpecs")) {
            showSpecsFragment(true);
        } else if (currentFragment.equalsIgnoreCase("productDetailsParts")) {
            showPartsFragment(true);
        } else if (currentFragment.equalsIgnoreCase("productDetailsDocs")) {
            showDocsFragment(true);
        } else if (currentFragment.equalsIgnoreCase("productDetailsAhri")) {
        } else {
            logger.log(TAG, 'e', "Product Details Activity fragmentToShow returned unexpected string.");
            throw new IllegalArgumentException("fragmentToShow returned unexpected string");
        }
    }

    /**
     * Writes the matches into the caller's AhriResultsData, then hands it and hasPim to the reused
     * AHRI fragment. On the error path the list is empty, so the page still opens with no matches.
     */
    @SuppressLint("CommitTransaction")
    private void showAhriFragment(boolean addToBackStack, AhriResultsData parent, List<AhriMatch> ahriResults) {
        hideHomeButton();
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        parent.matches = ahriResults;
        productDetailsAhriFragment.ahriData = parent;
        productDetailsAhriFragment.hasPim = hasPim;
        replaceFragment(fragmentTransaction, productDetailsAhriFragment, addToBackStack, "ProductDetailsAhriFragment", ViewIds.fragmentContainer);
    }

    /**
     * Copies name, image and item number from productDetail, plus the inventory passed in, so a
     * detail must already be loaded. The page is placed with addToBackStack false.
     */
    @SuppressLint("CommitTransaction")
    private void showAvailabilityFragment(DataInventory inventoryData) {
        hideHomeButton();
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        availabilityFragment.productName = productDetail.getDetail().description;
        availabilityFragment.imageUrl = productDetail.getDetail().imageUrl;
        availabilityFragment.productId = productDetail.getDetail().itemNumber;
        availabilityFragment.inventory = inventoryData;
        replaceFragment(fragmentTransaction, availabilityFragment, false, "ProductDetailsAvailabilityFragment", ViewIds.fragmentContainer);
    }

    /**
     * Arguments carry the criteria key, description and image of the loaded product. The page then
     * goes through showFragment, so a docs entry already on the back stack is returned to.
     */
    @SuppressLint("CommitTransaction")
    private void showDocsFragment(boolean addToBackStack) {
        hideHomeButton();
        Bundle documentsBundle = new Bundle();
        documentsBundle.putString("documentsCriteriaKey", productDetail.getDetail().getCriteriaKey());
        documentsBundle.putString("documentsDescription", productDetail.getDetail().description);
        documentsBundle.putString("documentsImageUrl", productDetail.getDetail().imageUrl);
        documentsBundle.putBoolean("documentsVisibility", true);

        // Reuses an existing argument bundle by clearing and refilling it. Fragment.setArguments
        // throws once the fragment's state has been saved. A new bundle is set only on first
        // display.
        if (productDetailsDocsFragment.getArguments() != null) {
            productDetailsDocsFragment.getArguments().clear();
            productDetailsDocsFragment.getArguments().putAll(documentsBundle);
        } else {
            productDetailsDocsFragment.setArguments(documentsBundle);
        }

        showFragment(productDetailsDocsFragment, "ProductDetailsDocsFragment");
    }

    /**
     * The only page builder that checks productDetail and its detail for null. When either is
     * missing, it logs and reports and places nothing. Otherwise it re-enables the drawer along
     * with showing the page.
     */
    @SuppressLint("CommitTransaction")
    private void showProductDetailsFragment(boolean addToBackStack) {
        if (productDetail != null && productDetail.getDetail() != null) {
            productDetailsFragment.productDetail = productDetail;
            hideHomeButton();
            setupDrawer(true);
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            replaceFragment(fragmentTransaction, productDetailsFragment, addToBackStack, "ProductDetailsFragment", ViewIds.fragmentContainer);
        } else {
            logger.logAndReport(TAG, 'e', "null product detail data inside showProductDetailsFragment", true);
        }
    }

    /**
     * Same argument-reuse pattern as showDocsFragment, filled with the brand, criteria key and
     * description of the loaded product, and placed through showFragment.
     */
    @SuppressLint("CommitTransaction")
    private void showPartsFragment(boolean addToBackStack) {
        hideHomeButton();
        Bundle partsListBundle = new Bundle();
        partsListBundle.putString("partsListBrandKey", productDetail.getDetail().brand);
        partsListBundle.putString("partsListCriteriaKey", productDetail.getDetail().getCriteriaKey());
        partsListBundle.putString("partsListModelDescription", productDetail.getDetail().description);
        partsListBundle.putBoolean("partsListVisibility", true);

        if (partsListFragment.getArguments() != null) {
            partsListFragment.getArguments().clear();
            partsListFragment.getArguments().putAll(partsListBundle);
        } else {
            partsListFragment.setArguments(partsListBundle);
        }

        showFragment(partsListFragment, "PartsListFragment");
    }

    /**
     * Sets the specs page's fields straight from productDetail and passes the shared specsMap by
     * reference.
     */
    @SuppressLint("CommitTransaction")
    private void showSpecsFragment(boolean addToBackStack) {
        hideHomeButton();
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        productDetailsSpecsFragment.descriptionHtml = productDetail.getDetail().description;
        productDetailsSpecsFragment.productNumber = productDetail.getDetail().productNumber;
        productDetailsSpecsFragment.pageTitle = productDetail.getDetail().imageUrl;
        productDetailsSpecsFragment.specs = specsMap;
        replaceFragment(fragmentTransaction, productDetailsSpecsFragment, addToBackStack, "ProductDetailsSpecsFragment", ViewIds.fragmentContainer);
    }

    /**
     * Hands the whole loaded product to the supersedes page and re-enables the drawer.
     */
    @SuppressLint("CommitTransaction")
    private void showSupersedesFragment(boolean addToBackStack) {
        hideHomeButton();
        setupDrawer(true);
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        supersedesFragment.productDetail = productDetail;
        replaceFragment(fragmentTransaction, supersedesFragment, addToBackStack, "SupersedesFragment", ViewIds.fragmentContainer);

    }

    /**
     * Clears any earlier argument bundle before setting the new one, so keys such as the inventory
     * key from a previous display are gone. The page is placed through showFragment, like docs and
     * parts.
     */
    private void showProductsAssociatedFragment(Bundle bundle) {
        if (null != productsAssociatedFragment.getArguments()) {
            productsAssociatedFragment.getArguments().clear();
        }
        productsAssociatedFragment.setArguments(bundle);

        showFragment(productsAssociatedFragment, "ProductsAssociatedFragment");
    }

    /**
     * Used from the AHRI page: only the match list is sent, with no inventory key.
     */
    private void showAssociatedProducts(ArrayList<AhriMatch> associatedProducts) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("producsAssociatedKey", associatedProducts);
        showProductsAssociatedFragment(bundle);
    }

    /**
     * Inventory is optional; when null, only the products key is set. products must be an
     * ArrayList and inventory a LinkedHashMap, or the casts throw ClassCastException.
     */
    private void showAssociatedProductsWithInventory(AssociatedProductsWithInventory associatedProductsWithInventory) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("producsAssociatedKey",
                (ArrayList) associatedProductsWithInventory.products);
        if (associatedProductsWithInventory.inventory != null) {
            bundle.putSerializable("producsAssociatedInventoryKey",
                    (LinkedHashMap) associatedProductsWithInventory.inventory);
        }
        showProductsAssociatedFragment(bundle);
    }

    /**
     * Posted to the UI thread; confirming runs the retry action from createRetryAction with the
     * same noSubitem and params.
     */
    final void showNoProductsDialog(boolean noSubitem, HashMap<String, Object> params) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.showChoiceDialog(activity,
                        StringIds.noMatchesTitle,
                        Utility.getWarrantyMessage(appContext),
                        StringIds.confirmButton,
                        StringIds.cancelButton,
                        createRetryAction(noSubitem, params));
            }
        });
    }

    /**
     * Called from onResume and undone in onPause, so detail results and errors are handled only
     * while the activity is resumed.
     */
    private void subscribeProductEvents() {
        productDetailSubscription = productDetailsService.productDetailSubject.subscribe(productDetailSuccessCallback);
        productDetailErrorSubscription = productDetailsService.productDetailError.subscribe(productDetailFailureCallback);
    }

    /**
     * Maps the details page's subjects to callbacks. addToCartRequests runs the login check, and
     * addItemRequests adds one item to the cart. detailsRequests opens supersedes,
     * warrantyRequests specs, documentRequests parts and specRequests docs. equipmentTypeRequests
     * and heatingFilterRequests start the AHRI search, and refreshRequests is absorbed. onFailure
     * calls this for the details page; onSuccess for that page undoes it.
     */
    private void subscribeFragmentEvents() {
        availabilitySubscription = productDetailsFragment.addToCartRequests.subscribe(stockCheckCallback);
        specsSubscription = productDetailsFragment.refreshRequests.subscribe(emptyCallback);
        partsSubscription = productDetailsFragment.addItemRequests.subscribe(addToCartHashCallback);
        docsSubscription = productDetailsFragment.detailsRequests.subscribe(supersedesCallback);
        supersedesSubscription = productDetailsFragment.warrantyRequests.subscribe(specsCallback);
        inventorySubscription = productDetailsFragment.inventoryRequests.subscribe(inventoryCallback);
        docsRefreshSubscription = productDetailsFragment.documentRequests.subscribe(partsCallback);
        partsRefreshSubscription = productDetailsFragment.specRequests.subscribe(docsCallback);
        stockSubscription = productDetailsFragment.equipmentTypeRequests.subscribe(stockOnlyCallback);
        bundleSubscription = productDetailsFragment.heatingFilterRequests.subscribe(allStockCallback);
    }

    /**
     * Resets the PartsListController subjects before dropping the detail subscriptions. The
     * associated and AHRI-match handles are null-checked because they may never have been
     * assigned.
     */
    private void unsubscribeProductEvents() {
        ServiceLocator.get(PartsListController.class).resetSubjects();
        productDetailSubscription.unsubscribe();
        productDetailErrorSubscription.unsubscribe();
        if (associatedProductsSubscription != null) {
            associatedProductsSubscription.unsubscribe();
        }
        if (ahriMatchSubscription != null) {
            ahriMatchSubscription.unsubscribe();
        }
    }



    /**
     * Every handle must be non-null, including productDetailsMenuSubscription, which onFailure
     * assigns for the details page. So this may run only after the details page has been through
     * onFailure.
     */
    private void unsubscribeFragmentEvents() {
        availabilitySubscription.unsubscribe();
        specsSubscription.unsubscribe();
        partsSubscription.unsubscribe();
        docsSubscription.unsubscribe();
        supersedesSubscription.unsubscribe();
        inventorySubscription.unsubscribe();
        docsRefreshSubscription.unsubscribe();
        partsRefreshSubscription.unsubscribe();
        stockSubscription.unsubscribe();
        bundleSubscription.unsubscribe();
        productDetailsMenuSubscription.unsubscribe();
    }

    /**
     * Runs before handleIntentExtras, because the load paths call show methods that write into
     * these instances.
     */
    private void initFragments() {
        availabilityFragment = new AvailabilityFragment();
        productDetailsFragment = new ProductDetailsFragment();
        productDetailsSpecsFragment = new ProductDetailsSpecsFragment();
        partsListFragment = new PartsListFragment();
        productDetailsDocsFragment = new ProductDetailsDocsFragment();
        productDetailsAhriFragment = new ProductDetailsAhriFragment();
        productsAssociatedFragment = new ProductsAssociatedFragment();
        BranchLookupFragment branchlookupDetailsFragment = new BranchLookupFragment();
        supersedesFragment = new SupersedesFragment();
    }

    //Intent Extras Reading methods

    private void readCurrentFragmentExtra() {
        // A missing key is logged, reported and then thrown as IllegalArgumentException, since
        // every route after this reads currentFragment.
        if (getIntent().getExtras().getString("currentFragment") != null) {
            currentFragment = getIntent().getExtras().getString("currentFragment");
        } else {
            logger.logAndReport(TAG, 'e', "Product Details Activity could not find currentFragment in Intent Extras.", true);
            throw new IllegalArgumentException("Activity extras does not include currentFragment");
        }
    }

    private void readBranchId() {
        String branchId;
        if (getIntent().getExtras().getString("branchDetailsId") != null) {
            branchId = getIntent().getExtras().getString("branchDetailsId").trim();
        } else {
            branchId = (String) userSession.getPreferences().get("my_branch_id");
        }
    }

    /**
     * Subscribes to the result and error subjects before requesting, so the response has a
     * subscriber. Either outcome dismisses the waiting indicator and opens the AHRI page. The
     * three MPNs come from the first furnace, condenser and evaporator (the evaporator uses
     * modelNumber). Each is empty when its list is empty.
     */
    private void loadAhriResults(final AhriResultsData productData) {
        ahriResultsSubscription = productDetailsService.associatedProductsSubject.subscribe(new ActionCallback<List<? extends AhriMatch>>() {
            @Override
            public void call(List<? extends AhriMatch> matches) {
                ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
                showAhriFragment(true, productData, new ArrayList<AhriMatch>(matches));
            }
        });
        ahriErrorSubscription = productDetailsService.associatedProductsError.subscribe(new ActionCallback<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
                showAhriFragment(true, productData, new ArrayList<AhriMatch>());
            }
        });

        String furnaceMpn = productData.furnaces.size() > 0 ? productData.furnaces.get(0).mpn : "";
        String condenserMpn = productData.condensers.size() > 0 ? productData.condensers.get(0).mpn : "";
        String evaporatorMpn = productData.evaporators.size() > 0 ? productData.evaporators.get(0).modelNumber : "";
        // Example: systemCode "sp14" uppercases to SP14, so only furnaceMpn is sent and the
        // system, condenser and evaporator slots are empty. Code "XC21" moves the furnace MPN into
        // systemMpn and empties furnaceMpn.
        String systemMpn;

        // "SP" systems send only the first MPN, in its own slot; others shift it to the next slot
        if (productData.systemCode != null && productData.systemCode.toUpperCase(Locale.getDefault()).startsWith("SP")) {
            systemMpn = "";
            condenserMpn = evaporatorMpn = "";
        } else {
            systemMpn = furnaceMpn;
            furnaceMpn = "";
        }

        String dealerNumber = "";
        // Sent only when the app's current brand is BK and the data carries a dealer number;
        // otherwise it is an empty string.
        if (AppConstants.currentBrand.equals(BrandCode.BK.toString())) {
            if (productData.dealerNumber != null) {
                dealerNumber = productData.dealerNumber;
            }
        }

        // Shown after both handlers are attached and before the request; both handlers dismiss it.
        ServiceLocator.get(EntitlementPopUpController.class).showWaiting(hostActivity);

        productDetailsService.requestAssociatedProducts(userSession.getCurrentBranchId(),
                furnaceMpn,
                systemMpn,
                condenserMpn,
                evaporatorMpn,
                dealerNumber,
                true);
    }

    /**
     * Reads the Parcelable stored under "productInfo2". When it is absent, the method only logs,
     * so no request starts and no page is placed.
     */
    private void loadAhriFromIntent() {
        AhriResultsData productData = getIntent().getExtras().getParcelable("productInfo2");
        if (productData != null) {
            loadAhriResults(productData);
        } else {
            logger.log(TAG, 'e', "Product Details Activity could not find AHRI Results in Intent Extras.");
        }
    }

    /**
     * With no item number, the requested page is shown over an empty SuccessResultsProductDetail,
     * and heilerNum is set to empty.
     */
    private void loadProductDetailsFromIntent() {
        productDetail = new SuccessResultsProductDetail();
        heilerNum = "";
        showCurrentFragment();
    }

    /**
     * Non-bundle items use requestProductDetails; their result arrives on productDetailSubject and
     * is handled by productDetailSuccessCallback. Bundles use fetchProductDetail, whose
     * subscription goes into the bag that onPause disposes. Both success paths set productDetail
     * and specsMap before showCurrentFragment. Both failure paths log and finish the activity.
     */
    private void loadHeilerProduct() {
        heilerNum = getIntent().getExtras().getString("productDetailsHeilerNum");
        isBundle = getIntent().getExtras().getBoolean("productDetailsIsBundle", false);
        fromBarcodeScanner = getIntent().getExtras().getBoolean("fromBarcodeScanner", false);
        ServiceLocator.get(EntitlementPopUpController.class).showWaiting(this);
        if (!isBundle) {
            productDetailsService.requestProductDetails(heilerNum);
        } else {
            compositeSubscription.add(productDetailsService.fetchProductDetail(heilerNum)
                    .subscribe(new Consumer<SuccessResultsProductDetail>() {
                        @Override
                        public void accept(SuccessResultsProductDetail result) throws Throwable {
                            ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
                            productDetail = result;
                            specsMap = result.getDetail().getSpecs();
                            showCurrentFragment();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Throwable {
                            ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
                            logger.logAndReport(TAG, 'e', "ProductBundleDetailsFailureHandler: " + throwable.getMessage(), true);
                            finish();
                        }
                    }));
        }
    }

    /**
     * Runs the AHRI system search for the loaded product. Offline, it only clears the reset
     * signal. Online, it reassigns the search subjects and attaches one-shot handlers. It then
     * builds the filters, sets or removes stock_only, and searches. Non-empty results open the
     * AHRI activity; empty results open one of two dialogs, chosen by loadProductDetailsOnSuccess.
     */
    private void loadProductWithStock(final boolean noSubitem, final boolean loadProductDetailsOnSuccess,
                                      final HashMap<String, Object> params, final boolean stock_only) {
        ConnectivityService connectivityService = new ConnectivityService();

        if (connectivityService.isConnected(appContext)) {
            ServiceLocator.get(EntitlementPopUpController.class).showWaiting(this);

            // Both subject fields are reassigned before subscribing, so the handlers below attach
            // to the values set here.
            productDetailsRepository.ahriSearchResults = xn.a_2.P();
            productDetailsRepository.ahriSearchError = xn.a_2.P();

            ahriSearchSubscription = productDetailsRepository.ahriSearchResults.subscribe(new ActionCallback<AhriSearchResults>() {
                @Override
                public void call(AhriSearchResults ahriSearchResults) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Drops itself on the first delivery, so a later emission on the same
                            // subject is ignored.
                            ahriSearchSubscription.unsubscribe();
                            // Example: stockOnlyCallback passes loadProductDetailsOnSuccess true,
                            // so an empty stock-only search offers the retry dialog. The retry
                            // passes false and stock_only false, so a second empty result ends in
                            // the not-found dialog.
                            if (ahriSearchResults.results.isEmpty() && loadProductDetailsOnSuccess) {
                                ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
                                showNoProductsDialog(noSubitem, params);
                            } else if (ahriSearchResults.results.isEmpty() && !loadProductDetailsOnSuccess) {
                                showProductNotFoundDialog();
                            } else {
                                // Only identity fields are copied. The AHRI activity receives them
                                // as "productInfo", with the page key "ahriMatchResults".
                                DataProductSearch searchResult = new DataProductSearch();
                                searchResult.setMpn(productDetail.getDetail().mpn);
                                searchResult.setProductName(productDetail.getDetail().productName);
                                searchResult.setDescription(productDetail.getDetail().description);
                                searchResult.setImageUrl(productDetail.getDetail().imageUrl);
                                searchResult.setItemNumber(productDetail.getDetail().itemNumber);
                                ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
                                Intent ahriSearchIntent = ServiceLocator.get(AppNavigator.class).ahriFragmentIntent(appContext);
                                ahriSearchIntent.putExtra("currentFragment", "ahriMatchResults");
                                ahriSearchIntent.putExtra("productInfo", searchResult);
                                startActivity(ahriSearchIntent);
                            }
                        }
                    });

                }
            });

            // Error path: unsubscribes itself and shows the not-found dialog, which also dismisses
            // the waiting indicator.
            availabilityErrorSubscription = productDetailsRepository.ahriSearchError.subscribe(new ActionCallback<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    availabilityErrorSubscription.unsubscribe();
                    showProductNotFoundDialog();
                }
            });

            // Must run before stock_only is applied, because it replaces the whole filters map.
            buildAnalyticsParams(noSubitem, params);
            // stock_only is sent only when requested
            if (stock_only) {
                // Example: stockOnlyCallback passes true, so stock_only true is included;
                // createRetryAction passes false, so the key is removed.
                productDetailsRepository.filters.put("stock_only", true);
            } else {
                productDetailsRepository.filters.remove("stock_only");
            }
            productDetailsRepository.searchAhriProducts(productDetailsRepository.filters);
        } else {
            // Offline: no search starts and no waiting indicator is shown.
            connectionErrorHandler.clearResetSignal();
        }
    }

    //Action Callbacks
    private ActionCallback docsRefreshCallback = new ActionCallback() {
        // Subscribed to the docs page's partsSubject in onFailure; opens parts, returning to a
        // parts back stack entry if one exists.
        @Override
        public void call(Object subject) {
            showPartsFragment(true);
        }
    };
    /**
     * Subscribed to the parts page's docsSubject in onFailure; opens docs the same way.
     */
    private ActionCallback partsRefreshCallback = new ActionCallback() {
        @Override
        public void call(Object subject) {
            showDocsFragment(true);
        }
    };
    /**
     * Receives from the AHRI page's associatedProductsSubject; the payload must be an ArrayList of
     * AhriMatch.
     */
    private ActionCallback associatedProductsCallback = new ActionCallback() {
        @Override
        public void call(Object products) {
            showAssociatedProducts((ArrayList<AhriMatch>) products);
        }
    };
    /**
     * Receives from the details page's compareRequests; the payload must be an
     * AssociatedProductsWithInventory.
     */
    private ActionCallback productDetailsCallback = new ActionCallback() {
        @Override
        public void call(Object products) {
            showAssociatedProductsWithInventory((AssociatedProductsWithInventory) products);
        }
    };
    /**
     * Stores the detail and its specs, then shows the page named by currentFragment; the payload
     * must be a SuccessResultsProductDetail.
     */
    private ActionCallback<Object> productDetailSuccessCallback = new ActionCallback<Object>() {
        @Override
        public void call(Object result) {
            productDetail = (SuccessResultsProductDetail) result;
            specsMap = productDetail.getDetail().getSpecs();
            showCurrentFragment();
        }
    };
    /**
     * The error must be an Exception for the cast. After logging and reporting, every failure
     * closes the activity.
     */
    private ActionCallback<Object> productDetailFailureCallback = new ActionCallback<Object>() {
        @Override
        public void call(Object error) {
            logger.logAndReport(TAG, 'e', "ProductDetailsFailureHandler: " + ((Exception) error).getMessage(), true);
            finish();
        }
    };
    /**
     * Logged-in users go to the account screen; others get a login-required message. It serves the
     * details page's addToCartRequests and the login-required subjects of the AHRI and associated
     * pages.
     */
    private ActionCallback<Object> stockCheckCallback = new ActionCallback<Object>() {
        @Override
        public void call(Object items) {
            if (sessionManager.isLoggedIn(appContext)) {
                NavigationHelper.openAccount(activity);
            } else {
                DialogHelper.showMessage(activity, StringIds.loginRequired, android.R.string.ok);
            }
        }
    };
    /**
     * All three handles must be set. Both add callbacks assign them before sending a request.
     */
    private void unsubscribeAddToCartEvents() {
        addToCartSubscription.unsubscribe();
        addToCartErrorSubscription.unsubscribe();
        addToCartFailureSubscription.unsubscribe();
    }
    /**
     * Receives the details page's refreshRequests and does nothing with them.
     */
    private ActionCallback<Object> emptyCallback = new ActionCallback<Object>() {
        @Override
        public void call(Object items) {
        }
    };
    /**
     * Items arrive as a List from the AHRI and associated-products pages. Adding proceeds only
     * when isWebOnlyCustomer() returns true; otherwise a cart-unavailable message shows. Whichever
     * result handler runs unsubscribes all three, so one response closes out one add.
     */
    private ActionCallback<Object> addToCartCallback = new ActionCallback<Object>() {
        @Override
        public void call(Object items) {
            if (!IsWebOnlyCustomerKt.isWebOnlyCustomer()) {
                DialogHelper.showMessage(hostActivity, StringIds.cartUnavailable, android.R.string.ok);
            } else {
                // Each of the three handlers below posts its work to the UI thread and calls
                // unsubscribeAddToCartEvents.
                addToCartSubscription = productDetailsService.addToCartSubject.subscribe(new ActionCallback<Object>() {
                    @Override
                    public void call(Object addToCartResponse) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
                                Toast.makeText(hostActivity,
                                        hostActivity.getResources().getString(StringIds.addedToCart),
                                        Toast.LENGTH_SHORT).show();
                                unsubscribeAddToCartEvents();
                                // Only the success path refreshes the shopping cart count.
                                productDetailsService.updateShoppingCartCount();
                            }
                        });
                    }
                });
                addToCartErrorSubscription = productDetailsService.addToCartError.subscribe(new ActionCallback<Throwable>() {
                    @Override
                    public void call(Throwable addToCartErrorResponse) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
                                unsubscribeAddToCartEvents();
                                Toast.makeText(hostActivity,
                                        hostActivity.getResources().getString(StringIds.addToCartError),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                addToCartFailureSubscription = productDetailsService.cartSessionError.subscribe(new ActionCallback<Throwable>() {
                    @Override
                    public void call(Throwable addToCartFailureResponse) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
                                unsubscribeAddToCartEvents();
                                Toast.makeText(hostActivity,
                                        hostActivity.getResources().getString(StringIds.cartSessionError),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                // Called after all three handlers are attached, so whichever response comes has a
                // subscriber. The waiting indicator is then shown on the UI thread.
                productDetailsService.addProductsToCart((List) items);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ServiceLocator.get(EntitlementPopUpController.class).showWaiting(hostActivity);
                    }
                });
            }
        }
    };
    /**
     * Single-item variant for the details page's addItemRequests. It checks authentication before
     * the web-only check and sends a HashMap<String, String> through addProductToCart instead of a
     * list. The same three handlers apply, each dropped on the first response.
     */
    private ActionCallback<Object> addToCartHashCallback = new ActionCallback<Object>() {
        @Override
        public void call(Object items) {
            if (!ServiceLocator.get(UserAuthenticatedUseCase.class).value()) {
                DialogHelper.showMessage(hostActivity, StringIds.authenticationRequired, android.R.string.ok);
            } else if (!IsWebOnlyCustomerKt.isWebOnlyCustomer()) {
                DialogHelper.showMessage(hostActivity, StringIds.cartUnavailable, android.R.string.ok);
            } else {
                addToCartSubscription = productDetailsService.addToCartSubject.subscribe(new ActionCallback<Object>() {
                    @Override
                    public void call(Object response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
                                Toast.makeText(hostActivity,
                                        hostActivity.getResources().getString(StringIds.addedToCart),
                                        Toast.LENGTH_SHORT).show();
                                unsubscribeAddToCartEvents();
                                productDetailsService.updateShoppingCartCount();
                            }
                        });
                    }
                });
                addToCartErrorSubscription = productDetailsService.addToCartError.subscribe(new ActionCallback<Throwable>() {
                    @Override
                    public void call(Throwable response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
                                unsubscribeAddToCartEvents();
                                Toast.makeText(hostActivity,
                                        hostActivity.getResources().getString(StringIds.addToCartError),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                addToCartFailureSubscription = productDetailsService.cartSessionError.subscribe(new ActionCallback<Throwable>() {
                    @Override
                    public void call(Throwable response) {
                        runOnUiThread((new Runnable() {
                            public void run() {
                                ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
                                unsubscribeAddToCartEvents();
                                Toast.makeText(hostActivity,
                                        hostActivity.getResources().getString(StringIds.cartSessionError),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }));
                    }
                });
                productDetailsService.addProductToCart((HashMap<String, String>) items);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ServiceLocator.get(EntitlementPopUpController.class).showWaiting(hostActivity);
                    }
                });
            }
        }
    };
    /**
     * The payload must be a DataInventory; opens the availability page for the loaded product.
     */
    private ActionCallback<Object> inventoryCallback = new ActionCallback<Object>() {
        @Override
        public void call(Object result) {
            DataInventory data = (DataInventory) result;
            showAvailabilityFragment(data);
        }
    };
    /**
     * Receives the details page's detailsRequests; supersedes is placed with addToBackStack false.
     */
    private ActionCallback<Object> supersedesCallback = new ActionCallback<Object>() {
        @Override
        public void call(Object items) {
            showSupersedesFragment(false);
        }
    };
    /**
     * Receives the details page's warrantyRequests; specs is placed with addToBackStack false.
     */
    private ActionCallback<Object> specsCallback = new ActionCallback<Object>() {
        @Override
        public void call(Object items) {
            showSpecsFragment(false);
        }
    };
    /**
     * Receives the details page's documentRequests. Parts goes through showFragment, so the false
     * flag does not change how it is placed.
     */
    private ActionCallback<Object> partsCallback = new ActionCallback<Object>() {
        @Override
        public void call(Object items) {
            showPartsFragment(false);
        }
    };
    /**
     * Receives the details page's specRequests. Docs goes through showFragment, like parts.
     */
    private ActionCallback<Object> docsCallback = new ActionCallback<Object>() {
        @Override
        public void call(Object items) {
            showDocsFragment(false);
        }
    };
    /**
     * Passes noSubitem true and stock_only true: a no-furnace system type, searched with
     * stock_only, with the retry dialog when nothing is found.
     */
    private ActionCallback<Object> stockOnlyCallback = new ActionCallback<Object>() {
        @Override
        public void call(Object items) {
            HashMap<String, Object> params = (HashMap<String, Object>) items;
            loadProductWithStock(true, true, params, true);
        }
    };
    /**
     * Passes noSubitem false, so a furnace system type with AFUE and heating ranges from params;
     * it also passes stock_only true.
     */
    private ActionCallback<Object> allStockCallback = new ActionCallback<Object>() {
        @Override
        public void call(Object items) {
            HashMap<String, Object> params = (HashMap<String, Object>) items;
            loadProductWithStock(false, true, params, true);
        }
    };
    // Hides the search item and raises the toolbar when true
    private ActionCallback<Boolean> fullToolbarCallback = new ActionCallback<Boolean>() {
        // searchItem must already exist, so this works only after the options menu has been built.
        @Override
        public void call(Boolean isFavorites) {
            searchItem.setVisible(!isFavorites);
            if (isFavorites) {
                getSupportActionBar().setElevation(4);

            } else {
                getSupportActionBar().setElevation(0);
            }
        }
    };

    /**
     * The retry keeps noSubitem and params but passes loadProductDetailsOnSuccess false and
     * stock_only false. It returns null in place of Unit.
     */
    private Function0<Unit> createRetryAction(final boolean noSubitem, final HashMap<String, Object> params) {
        return new Function0<Unit>() {
            @Override
            public Unit invoke() {
                loadProductWithStock(noSubitem, false, params, false);
                return null;
            }
        };
    }

    @Override
    protected int getToolbarId() {
        return ViewIds.toolbar;
    }

    /**
     * Search mode follows the visible page: parts opens the BOM search, docs the document search,
     * and any other key the product search. Only product search also forwards fromBarcodeScanner.
     * currentFragment must be non-null.
     */
    public void openSearch() {
        Intent searchIntent = ServiceLocator.get(AppNavigator.class).searchIntent(appContext);
        if (currentFragment.equalsIgnoreCase("productDetailsParts")) {
            searchIntent.putExtra("searchModeKey", "searchBom");
        } else if (currentFragment.equalsIgnoreCase("productDetailsDocs")) {
            searchIntent.putExtra("searchModeKey", "searchDocs");
        } else {
            searchIntent.putExtra("searchModeKey", "searchProducts");
            searchIntent.putExtra("fromBarcodeScanner", fromBarcodeScanner);
        }
        startActivity(searchIntent);
    }

    /**
     * Runs after super.onCreateOptionsMenu, which must have created searchItem and shareItem.
     * Returning false from the click leaves it unconsumed.
     */
    public void setupMenuItems() {
        searchItem.setVisible(true);
        searchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                openSearch();
                return false;
            }
        });
        shareItem.setVisible(true);
        shareItem.setOnMenuItemClickListener(shareMenuClickListener);
    }

    /**
     * With an empty back stack, back behaves as usual. Otherwise, if the fragment under
     * currentFragmentTag is the details page, the activity finishes even though entries remain;
     * any other page pops one entry.
     */
    @Override
    public void onBackPressed() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count == 0) {
            super.onBackPressed();
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
            if (count > 0 && fragment instanceof ProductDetailsFragment) {
                finish();
            } else {
                fragmentManager.popBackStack();
            }
        }
    }

    /**
     * Services are looked up and fragments created before handleIntentExtras, which may place
     * pages and start requests right away.
     */
    @SuppressLint("CommitTransaction")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        this.hostActivity = this;
        this.appContext = getApplicationContext();
        this.savedInstanceState = savedInstanceState;
        setupToolbar();
        connectionErrorHandler = ServiceLocator.get(ContractorAssistController.class);
        productDetailsRepository = ServiceLocator.get(SearchController.class);
        logger = ServiceLocator.get(Logger.class);
        productDetailsService = ServiceLocator.get(ProductDetailController.class);
        userSession = ServiceLocator.get(BranchRepository.class);
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        compositeSubscription = new DisposableBag();

        initFragments();
        handleIntentExtras();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        setupMenuItems();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Pairs with onResume: it drops the detail subscriptions and disposes the bag that holds the
     * bundle fetch.
     */
    @Override
    public void onPause() {
        super.onPause();
        unsubscribeProductEvents();
        compositeSubscription.dispose();
    }

    /**
     * Restores the product and page key saved in onSaveInstanceState and shows that page directly;
     * handleIntentExtras skips loading on recreation.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        productDetail = savedInstanceState.getParcelable("product");
        currentFragment = savedInstanceState.getString("currentFragment");
        showCurrentFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        subscribeProductEvents();
    }

    /**
     * Keys "product" and "currentFragment" must match the ones onRestoreInstanceState reads.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putParcelable("product", productDetail);
        bundle.putString("currentFragment", currentFragment);
    }

    /**
     * The title follows the class of the fragment found under the tag. A fragment of an unlisted
     * class, or none, leaves the title unchanged. The tag is also recorded for onBackPressed.
     */
    public void setTitleForFragment(String tag) {
        currentFragmentTag = tag;
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
        if (fragment instanceof ProductDetailsFragment) {
            showTitle(getResources().getString(StringIds.productDetailsTitle));
        } else if (fragment instanceof SupersedesFragment) {
            showTitle(getResources().getString(StringIds.supersedesTitle));
        } else if (fragment instanceof ProductDetailsSpecsFragment) {
            showTitle(getResources().getString(StringIds.specsTitle));
        } else if (fragment instanceof PartsListFragment) {
            showTitle(getResources().getString(StringIds.partsListTitle));
        } else if (fragment instanceof ProductDetailsDocsFragment) {
            showTitle(getResources().getString(StringIds.documentsTitle));
        } else if (fragment instanceof ProductDetailsAhriFragment) {
            showTitle(getResources().getString(StringIds.ahriTitle));
        } else if (fragment instanceof AvailabilityFragment) {
            showTitle(getResources().getString(StringIds.availabilityTitle));
        }
    }

    /**
     * Detaches subjects for the fragment under the tag. The details page drops all its request
     * subscriptions, and parts and docs drop their cross-link. The AHRI and associated pages drop
     * their cart and login handles, and availability restores the full toolbar. Supersedes and
     * specs need no cleanup.
     */
    @Override
    public void onSuccess(String fragmentTag) {
        currentFragmentTag = fragmentTag;
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
        if (fragment instanceof ProductDetailsFragment) {
            unsubscribeFragmentEvents();
        } else if (fragment instanceof SupersedesFragment) {
        } else if (fragment instanceof ProductDetailsSpecsFragment) {
        } else if (fragment instanceof PartsListFragment) {
            partsRefreshSubscription.unsubscribe();
        } else if (fragment instanceof ProductDetailsDocsFragment) {
            docsRefreshSubscription.unsubscribe();
        } else if (fragment instanceof ProductDetailsAhriFragment) {
            // Requires each of these handles to be set: the four from onFailure for the AHRI page,
            // plus the two assigned in loadAhriResults.
            ahriMatchSubscription.unsubscribe();
            availabilitySubscription.unsubscribe();
            productDetailsMenuSubscription.unsubscribe();
            ahriResultsSubscription.unsubscribe();
            ahriErrorSubscription.unsubscribe();
            inventorySubscription.unsubscribe();
        } else if (fragment instanceof ProductsAssociatedFragment) {
            availabilitySubscription.unsubscribe();
            ahriMatchSubscription.unsubscribe();
        } else if (fragment instanceof AvailabilityFragment) {
            setupToolbar();
        }
    }

    /**
     * Sets the title, then attaches subjects for the fragment under the tag. For the details page,
     * it wires the request subjects, resets the PartsListController subjects, registers tracking,
     * and subscribes compareRequests. Parts and docs record the page key and swap the cross-link.
     * The AHRI and associated pages attach their cart and login subjects, and availability
     * switches to the back-arrow toolbar.
     */
    @Override
    public void onFailure(String fragmentTag) {
        setTitleForFragment(fragmentTag);
        currentFragmentTag = fragmentTag;
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
        if (fragment instanceof ProductDetailsFragment) {
            subscribeFragmentEvents();
            setupDrawer(true);
            ServiceLocator.get(PartsListController.class).resetSubjects();
            sendTrackingEvents();
            productDetailsMenuSubscription = productDetailsFragment.compareRequests
                    .subscribe(productDetailsCallback);
        } else if (fragment instanceof SupersedesFragment) {
        } else if (fragment instanceof ProductDetailsSpecsFragment) {
        } else if (fragment instanceof PartsListFragment) {
            // Recorded so that openSearch and a saved state use parts mode.
            currentFragment = "productDetailsParts";
            // Drops the docs page's cross-link before the parts page's docsSubject is attached.
            if (docsRefreshSubscription != null) {
                docsRefreshSubscription.unsubscribe();
            }
            partsRefreshSubscription = partsListFragment.docsSubject.subscribe(partsRefreshCallback);
        } else if (fragment instanceof ProductDetailsDocsFragment) {
            currentFragment = "productDetailsDocs";
            if (partsRefreshSubscription != null) {
                partsRefreshSubscription.unsubscribe();
            }
            docsRefreshSubscription = productDetailsDocsFragment.partsSubject.subscribe(docsRefreshCallback);
        } else if (fragment instanceof ProductDetailsAhriFragment) {
            // These four handles are released together in onSuccess for the AHRI page.
            ahriMatchSubscription = productDetailsAhriFragment.addToCartSubject.subscribe(addToCartCallback);
            availabilitySubscription = productDetailsAhriFragment.loginRequiredSubject.subscribe(stockCheckCallback);
            productDetailsMenuSubscription = productDetailsAhriFragment.associatedProductsSubject.subscribe(associatedProductsCallback);
            inventorySubscription = productDetailsAhriFragment.inventorySubject.subscribe(inventoryCallback);
        } else if (fragment instanceof ProductsAssociatedFragment) {
            availabilitySubscription = productsAssociatedFragment.loginRequiredSubject.subscribe(stockCheckCallback);
            ahriMatchSubscription = productsAssociatedFragment.addToCartSubject.subscribe(addToCartCallback);
        } else if (fragment instanceof AvailabilityFragment) {
            // Undone in onSuccess for the availability page, which calls setupToolbar.
            setupToolbarWithHome();
        }
    }
}
