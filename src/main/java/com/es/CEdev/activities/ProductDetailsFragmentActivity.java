/*
 * Runs the product details screen by swapping a set of pre-built fragments into R.id.frame_body:
 * details, specs, parts, documents, supersedes, availability, AHRI match and associated products.
 * onCreate builds the fragments and reads the intent, which either starts a product load, starts
 * an AHRI product load, or shows a blank product. Loaded products arrive through
 * cartManager.productLoaded, subscribed in onResume and dropped in onPause, and each arrival shows
 * the screen named by currentFragment. Each fragment reports clicks as rx streams:
 * onFragmentChanged attaches the activity's handlers when a fragment appears and onFragmentHidden
 * detaches the same handles. Add-to-cart and AHRI searches attach self-removing listeners to
 * manager subjects before starting the request.
 */
package com.es.CEdev.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.es.CE.R;
import com.es.CEdev.base.BaseActivity;
import com.es.CEdev.framework.BaseFragment;
import com.es.CEdev.enums.Brand;
import com.es.CEdev.fragments.BranchLookupFragment;
import com.es.CEdev.fragments.PartsListFragment;
import com.es.CEdev.fragments.SupersedesFragment;
import com.es.CEdev.fragments.productdetails.AhriMatchFragment;
import com.es.CEdev.fragments.productdetails.AvailabilityFragment;
import com.es.CEdev.fragments.productdetails.DocumentsFragment;
import com.es.CEdev.fragments.productdetails.ProductDetailsFragment;
import com.es.CEdev.fragments.productdetails.ProductsAssociatedFragment;
import com.es.CEdev.fragments.productdetails.SpecsFragment;
import logging.Logger;
import com.es.CEdev.listeners.FragmentListener;
import com.es.CEdev.managers.AhriRequestManager;
import com.es.CEdev.controllers.BranchController;
import com.es.CEdev.managers.CartManager;
import com.es.CEdev.models.ahri.response.AhriResponse;
import com.es.CEdev.models.ahri.results.AhriSystem;
import com.es.CEdev.models.ahriproduct.info.AhriProductInfo;
import com.es.CEdev.models.product.ProductItem;
import com.es.CEdev.models.product.availability.AvailabilityData;
import com.es.CEdev.models.productdetails.response.ProductData;
import com.es.CEdev.network.ConnectivityChecker;
import com.es.CEdev.utils.AppConfig;
import com.es.CEdev.utils.AppServices;
import app.contractor.web.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Implementing FragmentListener lets fragments report, by tag, when they become visible or hidden;
 * those two callbacks drive every per-screen subscription and title change in this class.
 */
public class ProductDetailsFragmentActivity extends BaseActivity implements
        FragmentListener {
    private static String TAG = ProductDetailsFragmentActivity.class.getSimpleName();

    private Activity activity;
    private Toolbar toolbar;

    private CartManager cartManager;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    private BranchController sessionInfo;
    private Context appContext;
    private Bundle savedState;
    private Logger logger;
    /**
     * Screen key such as "productDetails", "productDetailsParts" or "productDetailsDocs". It is
     * read from the intent, saved and restored with the instance state, picks the fragment in
     * showFragmentForState and the search mode in openSearch. Only the parts and documents screens
     * rewrite it after startup.
     */
    private String currentFragment;
    private String branchId;
    /**
     * Product number taken from the "productDetailsHeilerNum" extra and passed to
     * cartManager.loadProduct; showEmptyProduct sets it to an empty string.
     */
    private String heilerNumber;
    private boolean isFirstLoad;
    /**
     * Tag of the fragment most recently reported through onFragmentChanged, onFragmentHidden or
     * updateTitle; onBackPressed looks it up to decide between finishing and popping.
     */
    private String currentTag;
    private AhriRequestManager ahriRequest;

    // Fragments
    public AvailabilityFragment availabilityFragment;
    /**
     * Each fragment is created once in createFragments and then reused; the show methods write
     * fresh data into its public fields or arguments before every replace, so the same instance
     * can be shown again with new content.
     */
    public ProductDetailsFragment productDetailsFragment;
    public SpecsFragment specsFragment;
    public PartsListFragment partsFragment;
    public DocumentsFragment documentsFragment;
    public AhriMatchFragment ahriFragment;
    public ProductsAssociatedFragment associatedFragment;
    public BranchLookupFragment relatedFragment;
    public SupersedesFragment supersedesFragment;

    /**
     * Several handles are shared between screens. subscriptionDetails and subscriptionAhriFilter
     * hold the details screen's handlers, then the AHRI or associated screen's handlers;
     * subscriptionSpecsChange and subscriptionPartsChange hold the details screen's parts and docs
     * clicks, then the parts/documents cross-links. Assigning a new subscription to a handle
     * without first unsubscribing the old one leaves the old one active with nothing left to stop
     * it.
     */
    private rx.Subscription  subscriptionProduct,
            subscriptionError,
            subscriptionAhriItems,
            subscriptionAhriError,
            //    fragment subscriptions
            subscriptionDetails,
            subscriptionAhriMatch,
            subscriptionSpecs,
            subscriptionAhriFilter,
            subscriptionAvailabilityData,
            subscriptionDocs,
            subscriptionParts,
            subscriptionAvailabilityMap,
            subscriptionSpecsChange,
            subscriptionPartsChange,
            subscriptionAvailability,
            subscriptionRelated,
    //    ahri subscriptions,
    subscriptionAhri,
            subscriptionAhriResponse,
            subscriptionAhriError2,
    //    shopping subscriptions
    subscriptionAddItem,
            subscriptionAddError,
            subscriptionAddUnauthorized;

    /**
     * Current product, set by onProductLoaded, by onRestoreInstanceState, or to a blank
     * ProductData by showEmptyProduct; the show methods read product.getDetails() from it.
     */
    public ProductData product;
    /**
     * Ordered specification entries handed to SpecsFragment; the LinkedHashMap keeps insertion
     * order. onProductLoaded replaces the whole map with the loaded product's specifications.
     */
    public LinkedHashMap<String,String> specsMap = new LinkedHashMap<String, String>();

    @Override
    @SuppressLint("CommitTransaction")
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        currentActivity = this;
        activity = this;
        appContext = getApplicationContext();
        // Kept so handleIntent can tell a fresh start from a recreation; on recreation the intent
        // is ignored and onRestoreInstanceState restores the product and screen instead.
        this.savedState = savedState;
        setupToolbar();
        ahriRequest = AppServices.getInstance().getAhriRequestManager(this);
        logger = AppServices.getInstance().getLogger(appContext);
        cartManager = AppServices.getInstance().getCartManager(appContext);
        sessionInfo = AppServices.getInstance().getBranchController(appContext);
        fragmentManager = getFragmentManager();
        // Each show method begins its own transaction for replaceFragment, so this one is only a
        // starting value.
        fragmentTransaction = fragmentManager.beginTransaction();
        isFirstLoad = true;
        // Fragments must exist before handleIntent runs, because handleIntent can reach
        // showFragmentForState, which writes into productDetailsFragment and the other instances.
        createFragments();
        handleIntent();
    }

    @Override
    public void onResume() {
        super.onResume();

        // handleIntent starts loadProduct during onCreate, before this subscription exists;
        // onProductLoaded receives that result only if it is emitted after this point or
        // productLoaded replays it. Paired with unsubscribeFromEvents in onPause.
        subscribeToProduct();
    }

    @Override
    public void onPause() {
        super.onPause();

        // subscriptionProduct and subscriptionError are always assigned in onResume before this
        // runs, so unsubscribeFromEvents can call them without null checks.
        unsubscribeFromEvents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both keys are read back in onRestoreInstanceState; the product must be a Parcelable for
        // this to work.
        outState.putParcelable("product", product);
        outState.putString("currentFragment", currentFragment);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        product = savedInstanceState.getParcelable("product");
        currentFragment = savedInstanceState.getString("currentFragment");
        // Shows the screen for the restored key; currentFragment must be non-null here because
        // showFragmentForState calls equalsIgnoreCase on it.
        showFragmentForState();
    }

    /**
     * Maps the key, ignoring case, to a show method with isFirstTent true; for example
     * "productDetailsSpecs" calls showSpecs(true). The AHRI key shows nothing here, and any other
     * value is logged and throws IllegalArgumentException, so a new screen key must be added to
     * this chain.
     */
    private void showFragmentForState() {
        if (currentFragment.equalsIgnoreCase("productDetails")) {
            showProductDetails(true);
        }

        else if (currentFragment.equalsIgnoreCase("productDetailsSupersedes")) {
            showSupersedes(true);
        }

        else if (currentFragment.equalsIgnoreCase("productDetailsSpecs")) {
            showSpecs(true);
        }

        else if (currentFragment.equalsIgnoreCase("productDetailsParts")) {
            showParts(true);
        }

        else if (currentFragment.equalsIgnoreCase("productDetailsDocs")) {
            showDocs(true);
        }

        else if (currentFragment.equalsIgnoreCase("productDetailsAhri")) {
            // AHRI results are loaded from the intent instead
        }

        else {
            logger.log(
                    TAG, 'e', "Product Details Activity fragmentToShow returned unexpected string.");
            throw new IllegalArgumentException("fragmentToShow returned unexpected string");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // configureMenuItems uses searchMenuItem and secondaryMenuItem, which the base class sets
        // up, so it has to run after super.onCreateOptionsMenu.
        configureMenuItems();

        return true;
    }

    /**
     * Looks up the now-visible fragment by tag and attaches the handlers for its type. The details
     * screen gets all ten click handlers, a cleared product event manager and the follow-up
     * fetches from handleProductActions; parts and documents swap their cross-link handles;
     * availability switches to the cancel toolbar.
     */
    @Override
    public void onFragmentChanged(String tag) {
        updateTitle(tag);
        currentTag = tag;
        Fragment f = this.getFragmentManager().findFragmentByTag(currentTag);
        if (f instanceof ProductDetailsFragment) {
            subscribeFragments();
            setBackEnabled(true);
            // Clearing the product event manager before handleProductActions means the fetches
            // issued there start from an empty manager.
            AppServices.getInstance().getProductEventManager(appContext).clear();
            handleProductActions();
        }
        else if (f instanceof SupersedesFragment
                || f instanceof SpecsFragment) {
//            do nothing
        }
        else if (f instanceof PartsListFragment) {
            // Recording the key lets openSearch choose the "searchBom" mode and lets a restore
            // reopen the parts list.
            currentFragment = "productDetailsParts";
//            this turns off the documents
            subscriptionSpecsChange.unsubscribe();
            // A documents click in the parts list goes through onPartsClick to showDocs(true).
            subscriptionPartsChange = partsFragment.docsClicks.subscribe(onPartsClick);
        }
        else if (f instanceof DocumentsFragment) {
            currentFragment = "productDetailsDocs";
//            this turns off the parts
            subscriptionPartsChange.unsubscribe();
            // A parts click in the documents screen goes through onDocumentsClick to
            // showParts(true).
            subscriptionSpecsChange = documentsFragment.partsClicks.subscribe(onDocumentsClick);
        }
        else if (f instanceof AhriMatchFragment) {
            // The AHRI screen reuses subscriptionAhriFilter, subscriptionDetails and
            // subscriptionAhriMatch. onFragmentHidden calls unsubscribe() on these together with the two
            // handles set in loadAhriProducts.
            subscriptionAhriFilter = ahriFragment.addToCartClicks.subscribe(onAhriItemsLoaded);
            subscriptionDetails = ahriFragment.signInClicks.subscribe(onSignInResult);
            subscriptionAhriMatch = ahriFragment.associatedClicks.subscribe(onAssociatedLoaded);
        }
        else if (f instanceof ProductsAssociatedFragment) {
            // Reuses the same two handles as the AHRI screen; onFragmentHidden unsubscribes both
            // when this fragment hides.
            subscriptionDetails = associatedFragment.signInClicks.subscribe(onSignInResult);
            subscriptionAhriFilter = associatedFragment.addToCartClicks.subscribe(onAhriItemsLoaded);
        }
        else if(f instanceof AvailabilityFragment){
            // The availability screen shows a cancel icon instead of the back arrow;
            // onFragmentHidden restores the normal toolbar through setupToolbar.
            setCancelToolbar();
        }
    }

    /**
     * Re-fetches the toolbar, sets the inherited usesCancelIcon flag and replaces the home-as-up
     * indicator with cancel_white.
     */
    private void setCancelToolbar() {
        usesCancelIcon = true;
        toolbar = (Toolbar) findViewById(getToolbarId());
        setToolbar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.cancel_white);
    }

    /**
     * Sets up the default toolbar with back navigation and the menu enabled, and clears
     * usesCancelIcon so the cancel state from setCancelToolbar does not persist.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(getToolbarId());
        setToolbar(toolbar);
        setBackEnabled(true);
        usesCancelIcon = false;
        toolbarMenuEnabled = true;
        toolbarBackEnabled = true;
    }

    /**
     * Mirror of onFragmentChanged: for each fragment type it unsubscribes exactly the handles that
     * onFragmentChanged assigned for that type. A handler added there needs its matching
     * unsubscribe added here.
     */
    @Override
    public void onFragmentHidden(String tag) {
        currentTag = tag;
        Fragment f = this.getFragmentManager().findFragmentByTag(currentTag);
        if (f instanceof ProductDetailsFragment) {
            unsubscribeFragments();
        }
        else if (f instanceof SupersedesFragment
                || f instanceof SpecsFragment) {
//            do nothing
        }
        else if (f instanceof PartsListFragment) {
            subscriptionPartsChange.unsubscribe();
        }
        else if (f instanceof DocumentsFragment) {
            subscriptionSpecsChange.unsubscribe();
        }
        else if (f instanceof AhriMatchFragment) {
            subscriptionAhriFilter.unsubscribe();
            subscriptionDetails.unsubscribe();
            subscriptionAhriMatch.unsubscribe();
            // These two handles come from loadAhriProducts; showAhri is only called from its
            // listeners, so they are set whenever the AHRI fragment has been shown.
            subscriptionAhriItems.unsubscribe();
            subscriptionAhriError.unsubscribe();
        }
        else if (f instanceof ProductsAssociatedFragment) {
            subscriptionDetails.unsubscribe();
            subscriptionAhriFilter.unsubscribe();
        }
        else if(f instanceof AvailabilityFragment){
            setupToolbar();
        }
    }

    /**
     * The close result from fragments is not acted on in this activity.
     */
    @Override
    public void onResult(Boolean close) {

    }

    /**
     * With an empty back stack the default handling runs. Otherwise, if the fragment for
     * currentTag is the details screen, the activity finishes instead of popping, so back from
     * details never returns to an earlier stacked screen; any other screen pops one entry.
     */
    @Override
    public void onBackPressed() {
        int backStackSize = getFragmentManager().getBackStackEntryCount();

        if (backStackSize == 0) {
            super.onBackPressed();
        }
        else {
            Fragment f = this.getFragmentManager().findFragmentByTag(currentTag);
            if (backStackSize > 0
                    && f instanceof ProductDetailsFragment) {
                finish();
            }
            else {
                fragmentManager.popBackStack();
            }
        }
    }

    /**
     * The search item opens SearchActivity through openSearch. Returning false leaves the click
     * unconsumed, so the activity's normal options-item handling still receives it.
     */
    public void configureMenuItems() {
        searchMenuItem.setVisible(true);
        searchMenuItem.setOnMenuItemClickListener(
                new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        openSearch();
                        return false;
                    }
                });

        secondaryMenuItem.setVisible(true);
    }

    @SuppressLint("CommitTransaction")
    private void showProductDetails(boolean isFirstTent) {
        if (product != null && product.getDetails() != null) {
            productDetailsFragment.product = product;
            prepareFragmentChange();
            setBackEnabled(true);
            fragmentManager = this.getFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            replaceFragment(
                    fragmentTransaction,
                    productDetailsFragment,
                    isFirstTent,
                    "ProductDetailsFragment",
                    R.id.frame_body);
        }
        else {
            logger.log(
                    TAG, 'e', "null product detail data inside showProductDetailsFragment", true);
        }
    }

    @SuppressLint("CommitTransaction")
    private void showSpecs(boolean isFirstTent) {
        prepareFragmentChange();
        fragmentManager = this.getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // product.getDetails() must be non-null here; the specs screen receives description, name,
        // image and the current specsMap as field values.
        specsFragment.description = product.getDetails().description;
        specsFragment.productName = product.getDetails().productName;
        specsFragment.imageUrl = product.getDetails().imageUrl;
        specsFragment.specifications = specsMap;
        replaceFragment(
                fragmentTransaction,
                specsFragment,
                isFirstTent,
                "ProductDetailsSpecsFragment",
                R.id.frame_body);
    }

    @SuppressLint("CommitTransaction")
    private void showAvailability(AvailabilityData availability) {
        prepareFragmentChange();
        fragmentManager = this.getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        availabilityFragment.description = product.getDetails().description;
        availabilityFragment.imageUrl = product.getDetails().imageUrl;
        availabilityFragment.itemNumber = product.getDetails().itemNumber;
        availabilityFragment.availability = availability;
        replaceFragment(
                fragmentTransaction,
                availabilityFragment,
                false,
                "ProductDetailsAvailabilityFragment",
                R.id.frame_body);
    }

    @SuppressLint("CommitTransaction")
    private void showParts(boolean isFirstTent) {
        prepareFragmentChange();
        // Arguments carry brand, criteria key, description and a visibility flag under the
        // "partsList" keys the parts fragment reads.
        Bundle args = new Bundle();
        args.putString(
                "partsListBrandKey",
                product.getDetails().brand);
        args.putString("partsListCriteriaKey", product.getDetails().getCriteriaKey());
        args.putString("partsListModelDescription", product.getDetails().description);
        args.putBoolean("partsListVisibility", true);

        // When the fragment already holds a Bundle, that same Bundle is cleared and refilled, so
        // the fragment sees the new product's values through the object it already has.
        if (partsFragment.getArguments() != null) {
            partsFragment.getArguments().clear();
            partsFragment.getArguments().putAll(args);
        }
        else {
            partsFragment.setArguments(args);
        }

        // Either returns to an existing parts entry on the back stack or replaces the body with
        // the fragment.
        showFragment(partsFragment, "PartsListFragment");
    }

    @SuppressLint("CommitTransaction")
    private void showDocs(boolean isFirstTent) {
        prepareFragmentChange();

        // Arguments carry criteria key, description, image URL and a visibility flag under the
        // "documents" keys.
        Bundle args = new Bundle();
        args.putString("documentsCriteriaKey", product.getDetails().getCriteriaKey());
        args.putString("documentsDescription", product.getDetails().description);
        args.putString("documentsImageUrl", product.getDetails().imageUrl);
        args.putBoolean("documentsVisibility", true);

        if (documentsFragment.getArguments() != null) {
            documentsFragment.getArguments().clear();
            documentsFragment.getArguments().putAll(args);
        }
        else {
            documentsFragment.setArguments(args);
        }

        showFragment(documentsFragment, "ProductDetailsDocsFragment");
    }

    /**
     * Wraps the product list in a new Bundle under "producsAssociatedKey"; the old Bundle is
     * emptied and a new one set on the fragment each time.
     */
    private void showAssociated(ArrayList<ProductItem> products) {
        Bundle args = new Bundle();
        args.putSerializable("producsAssociatedKey", products);

        if (associatedFragment.getArguments() != null) {
            associatedFragment.getArguments().clear();
        }

        associatedFragment.setArguments(args);

        showFragment(associatedFragment, "ProductsAssociatedFragment");
    }

    /**
     * popBackStackImmediate(name, 0) pops every entry above the most recent one recorded under the
     * fragment's class name and reports whether it found one. For example, with details, parts and
     * documents stacked, showFragment(partsFragment) pops documents and shows parts without a new
     * transaction; if no entry matches, the body is replaced with isFirstTent false.
     */
    private void showFragment(BaseFragment fragment, String fragmentTag) {
        String backStateName = fragment.getClass().getName();
        fragmentManager = getFragmentManager();

        boolean fragmentPopped = fragmentManager.popBackStackImmediate(backStateName, 0);

        if (!fragmentPopped) {
            replaceFragment(
                    fragmentManager.beginTransaction(),
                    fragment,
                    false,
                    fragmentTag,
                    R.id.frame_body);
        }
    }

    @SuppressLint("CommitTransaction")
    private void showAhri(
            boolean isFirstTent, AhriSystem system, List<ProductItem> products) {
        prepareFragmentChange();
        fragmentManager = this.getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        system.products = products;
        ahriFragment.system = system;
        replaceFragment(
                fragmentTransaction,
                ahriFragment,
                isFirstTent,
                "ProductDetailsAhriFragment",
                R.id.frame_body);
    }

    @SuppressLint("CommitTransaction")
    private void showSupersedes(boolean isFirstTent) {
        prepareFragmentChange();
        setBackEnabled(true);
        fragmentManager = this.getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        supersedesFragment.product = product;
        replaceFragment(
                fragmentTransaction,
                supersedesFragment,
                isFirstTent,
                "SupersedesFragment",
                R.id.frame_body);
    }

    /**
     * Three independent checks on the loaded details: a criteria-key fetch, an MPN fetch and a
     * cart reload can each fire, so details with both fetch flags true issue both fetches. The
     * cart is reset before loadCartData so old cart data is not mixed with the new load.
     */
    private void handleProductActions() {
        if (product != null
                && product.getDetails() != null
                && product.getDetails().fetchByCriteriaKey==true) {
            AppServices.getInstance().getProductEventManager(appContext).fetchForCriteriaKey(
                    product.getDetails().getCriteriaKey());
        }

        if (product != null
                && product.getDetails() != null
                && product.getDetails().fetchByMpn==true) {
            AppServices.getInstance().getProductEventManager(appContext).fetchForMpn(product.getDetails().mpn);
        }

        if (product != null
                && product.getDetails() != null
                && product.getDetails().hasCartData==true) {
            cartManager.resetCartData();
            cartManager.loadCartData(
                    product.getDetails().getCriteriaKey());
        }

        isFirstLoad = false;
    }

    /**
     * Errors emitted from the product request are unrecoverable and finish the activity.
     */
    private void subscribeToProduct() {
        // Both handles are released in unsubscribeFromEvents during onPause.
        subscriptionProduct = cartManager.productLoaded.subscribe(onProductLoaded);
        subscriptionError = cartManager.productFailed.subscribe(onProductFailed);
    }

    /**
     * Subscribes the ten click streams of the details fragment; for example supersedesClicks goes
     * to onDetailsShown and specsClicks to onSpecsShown. unsubscribeFragments releases the same
     * ten handles when the details screen hides.
     */
    private void subscribeFragments() {
        subscriptionDetails = productDetailsFragment.signInClicks.subscribe(onSignInResult);
        subscriptionSpecs =  productDetailsFragment.unhandledClicks.subscribe(onNoOp);
        // Add-to-cart from the details screen emits a HashMap for addItemMapToCart, while the AHRI
        // and associated screens route their addToCartClicks to onAhriItemsLoaded, which takes a
        // List.
        subscriptionAvailabilityData = productDetailsFragment.addToCartClicks.subscribe(onAhriMapLoaded);
        subscriptionDocs = productDetailsFragment.supersedesClicks.subscribe(onDetailsShown);
        subscriptionParts = productDetailsFragment.specsClicks.subscribe(onSpecsShown);
        subscriptionAvailabilityMap = productDetailsFragment.availabilityClicks.subscribe(onAvailabilityLoaded);
        subscriptionSpecsChange = productDetailsFragment.partsClicks.subscribe(onPartsShown);
        subscriptionPartsChange = productDetailsFragment.docsClicks.subscribe(onDocsShown);
        subscriptionAvailability = productDetailsFragment.ahriNoFurnaceClicks.subscribe(onAhriStockOnly);
        subscriptionRelated = productDetailsFragment.ahriFurnaceClicks.subscribe(onAhriAll);
    }

    /**
     * subscriptionAhri and subscriptionAhriFilter are checked for null because a session may never
     * have assigned them; the product handles are always set by onResume first.
     */
    private void unsubscribeFromEvents() {
        AppServices.getInstance().getProductEventManager(appContext).clear();
        subscriptionProduct.unsubscribe();
        subscriptionError.unsubscribe();

        if (subscriptionAhri != null) {
            subscriptionAhri.unsubscribe();
        }

        if (subscriptionAhriFilter != null) {
            subscriptionAhriFilter.unsubscribe();
        }
    }

    /**
     * Must stay in step with subscribeFragments; every handle unsubscribed here was assigned
     * there.
     */
    private void unsubscribeFragments() {
        subscriptionDetails.unsubscribe();
        subscriptionSpecs.unsubscribe();
        subscriptionAvailabilityData.unsubscribe();
        subscriptionDocs.unsubscribe();
        subscriptionParts.unsubscribe();
        subscriptionAvailabilityMap.unsubscribe();
        subscriptionSpecsChange.unsubscribe();
        subscriptionPartsChange.unsubscribe();
        subscriptionAvailability.unsubscribe();
        subscriptionRelated.unsubscribe();
    }

    /**
     * Called by whichever of the three add-to-cart outcome listeners fires, so one outcome stops
     * listening for all three.
     */
    private void unsubscribeAddToCart() {
        subscriptionAddItem.unsubscribe();
        subscriptionAddError.unsubscribe();
        subscriptionAddUnauthorized.unsubscribe();
    }

    /**
     * Runs once from onCreate; the instances live for the activity and are reused on every
     * navigation.
     */
    private void createFragments() {
        availabilityFragment = new AvailabilityFragment();
        productDetailsFragment = new ProductDetailsFragment();
        specsFragment = new SpecsFragment();
        partsFragment = new PartsListFragment();
        documentsFragment = new DocumentsFragment();
        ahriFragment = new AhriMatchFragment();
        associatedFragment = new ProductsAssociatedFragment();
        relatedFragment = new BranchLookupFragment();
        supersedesFragment = new SupersedesFragment();
    }

    /**
     * Chooses the search mode from the current screen: parts gives "searchBom", documents gives
     * "searchDocs", and every other key, including details, gives "searchProducts".
     * currentFragment must be non-null.
     */
    public void openSearch() {
        Intent intent = new Intent(getBaseContext(), SearchActivity.class);

        if (currentFragment.equalsIgnoreCase("productDetailsParts")) {
            intent.putExtra("searchModeKey", "searchBom");
        }

        else if (currentFragment.equalsIgnoreCase("productDetailsDocs")) {
            intent.putExtra("searchModeKey", "searchDocs");
        }

        else {
            intent.putExtra("searchModeKey", "searchProducts");
        }

        startActivity(intent);
    }

    /**
     * Checks connectivity, shows progress, installs fresh result and error subjects, attaches
     * one-shot listeners, builds the search parameters and starts the search. An empty result from
     * a user-started search offers a retry popup; an empty result from the retry shows the error,
     * so the two never loop. Non-empty results open AhriFragmentActivity.
     */
    private void loadAhriResults(final boolean isNoFurnace,
                                 final boolean cameFromInput,
                                 final HashMap<String, Object> ahriParameters,
                                 boolean onlyInStockAhriProducts) {
        ConnectivityChecker connectivityChecker = new ConnectivityChecker();

        if (connectivityChecker.isConnected(appContext)) {
            AppServices.getInstance().getProgressManager(this).show(this);
            // A BehaviorSubject replays its latest value to new subscribers, so creating new
            // subjects keeps a stale result or error from an earlier search from reaching these
            // listeners.
            ahriRequest.resultsSubject = rx.subjects.BehaviorSubject.create();
            ahriRequest.errorSubject = rx.subjects.BehaviorSubject.create();
            subscriptionAhriResponse =
                    ahriRequest.resultsSubject.subscribe(new rx.functions.Action1<AhriResponse>() {
                        @Override
                        public void call(final AhriResponse ahriResponse) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The listener removes itself on the first response, so each
                                    // search is handled once.
                                    subscriptionAhriResponse.unsubscribe();

                                    if (ahriResponse.results.isEmpty()
                                            && cameFromInput) {
                                        AppServices.getInstance().getProgressManager(getParent()).hide();
                                        showAhriPopup(
                                                isNoFurnace, ahriParameters);
                                    }
                                    else if (ahriResponse.results.isEmpty()
                                            && !cameFromInput) {
                                        showAhriError();
                                    }
                                    else {
                                        // The next screen receives the current product's MPN, part
                                        // number, description, image and item number as
                                        // "productInfo", with "ahriMatchResults" as its screen
                                        // key.
                                        AhriProductInfo productInfo = new AhriProductInfo();
                                        productInfo.setMpn(
                                                product.getDetails().mpn);
                                        productInfo.setPartNumber(
                                                product.getDetails().partNumber);
                                        productInfo.setDescription(
                                                product.getDetails().description);
                                        productInfo.setImageUrl(
                                                product.getDetails().imageUrl);
                                        productInfo.setItemNumber(
                                                product.getDetails().itemNumber);
                                        AppServices.getInstance().getProgressManager(getParent()).hide();
                                        Intent intent =
                                                new Intent(appContext, AhriFragmentActivity.class);
                                        intent.putExtra("currentFragment", "ahriMatchResults");
                                        intent.putExtra("productInfo", productInfo);
                                        startActivity(intent);
                                    }
                                }
                            });
                        }
                    });
            subscriptionAhriError2 =
                    ahriRequest.errorSubject.subscribe(new rx.functions.Action1<Object>() {
                        @Override
                        public void call(Object throwable) {
                            // The error listener also removes itself; showAhriError posts its own
                            // UI work to the main thread.
                            subscriptionAhriError2.unsubscribe();
                            showAhriError();
                        }
                    });
            buildAhriParams(isNoFurnace, ahriParameters);

            // "stock_only" is present in the request only when in-stock filtering was asked for.
            if (onlyInStockAhriProducts) {
                ahriRequest.searchParams.put("stock_only", true);
            }
            else {
                ahriRequest.searchParams.remove("stock_only");
            }

            ahriRequest.search(ahriRequest.searchParams);
        }
        else {
            // With no connection no listener is attached, no progress is shown and the
            // no-connection message is shown instead.
            AppServices.getInstance().getNetworkErrorHandler(appContext).showNoConnection();
        }
    }

    /**
     * Posts to the UI thread because it is reached from subject callbacks; it hides the progress
     * indicator and builds a dialog from the AHRI error title and message strings and the platform
     * OK label.
     */
    private void showAhriError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppServices.getInstance().getProgressManager(getParent()).hide();

                new MaterialDialog.Builder(activity)
                        .a(appContext.getResources().getString(
                                R.string.error_ahri_popup_title))
                        .b(appContext.getResources().getString(
                                R.string.error_ahri_popup_message))
                        .c(appContext.getResources().getString(
                                android.R.string.ok))
                        .c();
            }
        });
    }

    /**
     * One dialog callback repeats the search through loadAhriResults(isNoFurnace, false,
     * ahriParameters, false), dropping the in-stock filter and marking it as not user-started, so
     * another empty result goes to showAhriError; the other callback only dismisses.
     */
    private void showAhriPopup(
            final boolean isNoFurnace, final HashMap<String, Object> ahriParameters) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new MaterialDialog.Builder(activity)
                        .a(appContext.getResources().getString(
                                R.string.error_ahri_popup_title))
                        .b(AppUtils.getAhriNoMatchMessage(appContext))
                        .e(appContext.getString(
                                R.string.pop_up_no))
                        .c(appContext.getString(
                                R.string.pop_up_yes))
                        .a(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(
                                    MaterialDialog dialog,
                                    DialogAction which) {
                                loadAhriResults(isNoFurnace, false, ahriParameters, false);
                                dialog.dismiss();
                            }
                        })
                        .b(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .c();
            }
        });
    }

    /**
     * Maps the equipment type and furnace choice to the search parameters. "Straight Cool" without
     * a furnace gives system_type "StraightCool" with has_furnace 0; with a furnace it gives
     * "CoolHeat", has_furnace 1 and the AFUE and heating capacity bounds copied from
     * ahriParameters. Any other equipment type gives "HeatPump" or "HeatPumpHybrid" in the same
     * pattern. ahriParameters must hold "equipmentType" as a String.
     */
    private void buildAhriParams(
            boolean isNoFurnace, HashMap<String, Object> ahriParameters) {
        // A new map on every call, so keys from an earlier search, such as the AFUE bounds, never
        // carry over.
        ahriRequest.searchParams = new LinkedHashMap<>();

        // Outdoor Unit Filter
        ahriRequest.searchParams.put("outdoor_mpn",
                product.getDetails().mpn);

        if (((String) ahriParameters.get("equipmentType")).equals("Straight Cool")) {
            if (isNoFurnace) {
                ahriRequest.searchParams.put("system_type", "StraightCool");
                ahriRequest.searchParams.put("has_furnace", 0);
                ahriRequest.searchParams.put("full_furnace_info", 0);
            }
            else {
                ahriRequest.searchParams.put("system_type", "CoolHeat");
                ahriRequest.searchParams.put("has_furnace", 1);
                ahriRequest.searchParams.put("full_furnace_info", 1);
                ahriRequest.searchParams.put("afue_min", ahriParameters.get("afue_min"));
                ahriRequest.searchParams.put("afue_max", ahriParameters.get("afue_max"));
                ahriRequest.searchParams.put("output_heating_capacity_min",
                        ahriParameters.get("output_heating_capacity_min"));
                ahriRequest.searchParams.put("output_heating_capacity_max",
                        ahriParameters.get("output_heating_capacity_max"));
            }
        }
        else {
            if (isNoFurnace) {
                ahriRequest.searchParams.put("system_type", "HeatPump");
                ahriRequest.searchParams.put("has_furnace", 0);
                ahriRequest.searchParams.put("full_furnace_info", 0);
            }
            else {
                ahriRequest.searchParams.put("system_type", "HeatPumpHybrid");
                ahriRequest.searchParams.put("has_furnace", 1);
                ahriRequest.searchParams.put("full_furnace_info", 1);
                ahriRequest.searchParams.put("afue_min", ahriParameters.get("afue_min"));
                ahriRequest.searchParams.put("afue_max", ahriParameters.get("afue_max"));
                ahriRequest.searchParams.put("output_heating_capacity_min",
                        ahriParameters.get("output_heating_capacity_min"));
                ahriRequest.searchParams.put("output_heating_capacity_max",
                        ahriParameters.get("output_heating_capacity_max"));
            }
        }
    }

    /**
     * Runs its work only on a fresh start. Non-empty extras lead to one of three paths: AHRI
     * results, a product load by heiler number, or a blank product; the branch id is read
     * afterwards in every case. Empty extras throw IllegalArgumentException. getExtras() must be
     * non-null for either check.
     */
    private void handleIntent() {
        if (!getIntent().getExtras().isEmpty() && savedState == null) {
            readCurrentFragment();

            if (currentFragment.equals("productDetailsAhri")) {
                showAhriFromIntent();
            }
            else if (!getIntent().getExtras().
                    getString("productDetailsHeilerNum", "").isEmpty()) {
                setToolbarTitle(
                        getResources().getString(
                                R.string.product_details));
                AppServices.getInstance().getProgressManager(this).show(this);
                loadProductByHeilerNum();
            }
            else {
                showEmptyProduct();
            }

            readBranchId();
        }
        else if (getIntent().getExtras().isEmpty() && savedState == null) {
            logger.log(
                    TAG, 'e', "Product Details Activity Intent Extras were empty.", true);
            throw new IllegalArgumentException("Activity can not find extras");
        }
    }

    /**
     * Every fresh start needs a "currentFragment" extra; without it the error is logged and
     * IllegalArgumentException is thrown.
     */
    private void readCurrentFragment() {
        if (getIntent().getExtras().getString("currentFragment") == null) {
            logger.log(
                    TAG,
                    'e',
                    "Product Details Activity could not find currentFragment in Intent Extras.",
                    true);
            throw new IllegalArgumentException(
                    "Activity extras does not include currentFragment");
        }
        else {
            currentFragment = getIntent().getExtras().getString("currentFragment");
        }
    }

    /**
     * The loaded product comes back through productLoaded to onProductLoaded, or failure through
     * productFailed to onProductFailed.
     */
    private void loadProductByHeilerNum() {
        heilerNumber = getIntent().getExtras().getString("productDetailsHeilerNum");
        AppServices.getInstance().getProgressManager(this).show(this);
        cartManager.loadProduct(heilerNumber);
    }

    /**
     * The AHRI system travels in the extras under "productInfo2"; when it is missing the error is
     * only logged and no screen is shown.
     */
    private void showAhriFromIntent() {
        final AhriSystem system = getIntent().getExtras().getParcelable("productInfo2");

        if (system != null) {
            loadAhriProducts(system);
        }
        else {
            logger.log(
                    TAG,
                    'e',
                    "Product Details Activity could not find AHRI Results in Intent Extras.");
        }
    }

    private void loadAhriProducts(final AhriSystem system) {
        // Both listeners are attached before cartManager.loadAhriProducts starts the request. A
        // failure still opens the AHRI screen, only with an empty product list. onFragmentHidden
        // later calls unsubscribe() on these two handles.
        subscriptionAhriItems =
                cartManager.ahriProductsLoaded.subscribe(new rx.functions.Action1<List<ProductItem>>() {
                    @Override
                    public void call(List<ProductItem> products) {
                        AppServices.getInstance().getProgressManager(activity).hide();
                        showAhri(true, system, products);
                    }
                });
        subscriptionAhriError =
                cartManager.ahriProductsFailed.subscribe(new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        AppServices.getInstance().getProgressManager(activity).hide();
                        showAhri(true, system,
                                new ArrayList<ProductItem>());
                    }
                });
        // Only the first entry of each column is used, and the third column contributes its
        // coilNumber rather than a bomNumber; empty columns leave an empty string.
        String column1Bom = "";
        String column2Bom = "";
        String column3Bom = "";
        String furnaceNumber = "";

        if (system.firstColumn.size() > 0) {
            column1Bom = system.firstColumn.get(0).bomNumber;
        }

        if (system.secondColumn.size() > 0) {
            column2Bom = system.secondColumn.get(0).bomNumber;
        }

        if (system.thirdColumn.size() > 0) {
            column3Bom = system.thirdColumn.get(0).coilNumber;
        }

        String outdoorBom = "";
        String indoorBom = "";

        // For a system type starting with "SP" in any case, for example "sp-x", the first column
        // becomes the indoor BOM and the other three values are cleared; for any other type, such
        // as "AC", the first column becomes the outdoor BOM and the second and third columns are
        // kept.
        if (system.systemType.toUpperCase().startsWith("SP")) {
            indoorBom = column1Bom;
            column1Bom = "";
            column2Bom = "";
            column3Bom = "";
        }
        else {
            outdoorBom = column1Bom;
        }

        // The furnace number is only sent for the BK brand and comes from the first column's first
        // entry.
        if (AppConfig.brand.equals(
                Brand.BK.toString())) {
            furnaceNumber = system.firstColumn.size() > 0 ? system.firstColumn.get(0).furnaceNumber : "";
        }

        AppServices.getInstance().getProgressManager(activity).show(activity);
        cartManager.loadAhriProducts(
                sessionInfo.getSessionId(),
                indoorBom,
                outdoorBom,
                column2Bom,
                column3Bom,
                furnaceNumber,
                true);
    }

    /**
     * Used when the intent carries no heiler number: the requested screen is shown for a blank
     * ProductData.
     */
    private void showEmptyProduct() {
        product = new ProductData();
        heilerNumber = "";
        showFragmentForState();
    }

    /**
     * A "branchDetailsId" extra wins and is trimmed; otherwise the session's "my_branch_id" value
     * is used.
     */
    private void readBranchId() {
        if (getIntent().getExtras().getString("branchDetailsId") != null) {
            branchId = getIntent().getExtras().getString("branchDetailsId").trim();
        }
        else {
            branchId = (String) sessionInfo.getSessionData().get("my_branch_id");
        }
    }

    /**
     * Receives the product list from the AHRI screen's associatedClicks; the emission must be an
     * ArrayList.
     */
    private rx.functions.Action1 onAssociatedLoaded = new rx.functions.Action1() {
        @Override
        public void call(Object products) {
            showAssociated((ArrayList) products);
        }
    };

    /**
     * Cross-link from the documents screen to the parts list.
     */
    private rx.functions.Action1 onDocumentsClick = new rx.functions.Action1() {
        @Override
        public void call(Object b) {
            showParts(true);
        }
    };
    /**
     * Cross-link from the parts list to the documents screen.
     */
    private rx.functions.Action1 onPartsClick = new rx.functions.Action1() {
        @Override
        public void call(Object b) {
            showDocs(true);
        }
    };

    /**
     * Details-screen add-to-cart. The three outcome listeners are attached before addItemMapToCart
     * runs, so an outcome emitted during that call is still caught. Success hides progress, shows
     * a toast, unsubscribes all three and refreshes the cart; failure and unauthorized each hide
     * progress, unsubscribe and show their own message. The emission must be a HashMap.
     */
    private rx.functions.Action1<Object> onAhriMapLoaded =  new rx.functions.Action1<Object>() {
        @Override
        public void call(Object products) {
//            add to cart
            subscriptionAddItem = cartManager.itemAdded.subscribe(
                    new rx.functions.Action1<Object>() {
                        @Override
                        public void call(Object b) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppServices.getInstance().getProgressManager(activity).hide();
                                    Toast.makeText(activity, activity.getResources().getString(
                                            R.string.item_added_success), Toast.LENGTH_SHORT
                                    ).show();
                                    unsubscribeAddToCart();
                                    cartManager.refreshCart();
                                }
                            });
                        }
                    });
            subscriptionAddError = cartManager.addItemFailed.subscribe(
                    new rx.functions.Action1<Throwable>() {
                        @Override
                        public void call(Throwable error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppServices.getInstance().getProgressManager(activity).hide();
                                    unsubscribeAddToCart();
                                    Toast.makeText(activity, activity.getResources().getString(
                                            R.string.could_not_add_item), Toast.LENGTH_SHORT
                                    ).show();
                                }
                            });
                        }
                    });
            subscriptionAddUnauthorized = cartManager.addItemUnauthorized.subscribe(
                    new rx.functions.Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppServices.getInstance().getProgressManager(activity).hide();
                                    unsubscribeAddToCart();
                                    Toast.makeText(activity, activity.getResources().getString(
                                            R.string.could_not_add_item_unauthorized),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });

            cartManager.addItemMapToCart((HashMap) products);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Progress is shown on the UI thread because this handler may be invoked off
                    // it.
                    AppServices.getInstance().getProgressManager(activity).show(activity);
                }
            });
        }
    };

    /**
     * The emission from availabilityClicks must be an AvailabilityData.
     */
    private rx.functions.Action1<Object> onAvailabilityLoaded =  new rx.functions.Action1<Object>() {
        @Override
        public void call(Object data) {
            AvailabilityData availability = (AvailabilityData) data;
            showAvailability(availability);
        }
    };

    /**
     * Opens the supersedes screen from the details screen's supersedesClicks.
     */
    private rx.functions.Action1<Object> onDetailsShown = new rx.functions.Action1<Object>() {
        @Override
        public void call(Object o) {
            showSupersedes(false);
        }
    };

    private rx.functions.Action1<Object> onSpecsShown = new rx.functions.Action1<Object>() {
        @Override
        public void call(Object o) {
            showSpecs(false);
        }
    };

    private rx.functions.Action1<Object> onPartsShown = new rx.functions.Action1<Object>() {
        @Override
        public void call(Object o) {
            showParts(false);
        }
    };

    private rx.functions.Action1<Object> onDocsShown = new rx.functions.Action1<Object>() {
        @Override
        public void call(Object o) {
            showDocs(false);
        }
    };

    /**
     * Starts a user-initiated AHRI search without a furnace and with in-stock filtering; the
     * emission must be the HashMap of parameters that buildAhriParams reads.
     */
    private rx.functions.Action1<Object> onAhriStockOnly = new rx.functions.Action1<Object>() {
        @Override
        public void call(Object ahriParams) {
            HashMap ahriParameters = (HashMap) ahriParams;
            loadAhriResults(true, true, ahriParameters, true);
        }
    };

    /**
     * Starts a user-initiated AHRI search with isNoFurnace false, so buildAhriParams adds the
     * furnace bounds from the emitted HashMap.
     */
    private rx.functions.Action1<Object> onAhriAll = new rx.functions.Action1<Object>() {
        @Override
        public void call(Object ahriParams) {
            HashMap ahriParameters = (HashMap) ahriParams;
            loadAhriResults(false, true, ahriParameters, true);
        }
    };

    /**
     * specsMap is replaced before showFragmentForState so a restored or requested specs screen
     * receives the new product's specifications.
     */
    private rx.functions.Action1<Object> onProductLoaded =  new rx.functions.Action1<Object>() {
        @Override
        public void call(Object productData) {
            product = (ProductData) productData;
            specsMap = product.getDetails().getSpecifications();
            showFragmentForState();
            AppServices.getInstance().getProgressManager(activity).hide();
        }
    };

    /**
     * The emission must be an Exception; its message is logged, progress is hidden and the
     * activity finishes.
     */
    private rx.functions.Action1<Object> onProductFailed =  new rx.functions.Action1<Object>() {
        @Override
        public void call(Object o) {
            Exception error = (Exception) o;
            AppServices.getInstance().getProgressManager(activity).hide();
            logger.log(
                    TAG, 'e', "ProductDetailsFailureHandler: " + error.getMessage(), true);
            finish();
        }
    };

    /**
     * When the inherited regionChecker reports sign-in available the app navigates to "signIn";
     * otherwise a dialog with the region-unavailable message is shown.
     */
    private rx.functions.Action1<Object> onSignInResult = new rx.functions.Action1<Object>() {
        @Override
        public void call(Object loggedIn) {
            if (regionChecker.isSignInAvailable(appContext)) {
                AppUtils.navigateTo(currentActivity, "signIn");
            }
            else {
                new MaterialDialog.Builder(activity)
                        .a("")
                        .b(R.string.error_sign_in_region_unavailable)
                        .c(android.R.string.ok)
                        .c();
            }
        }
    };

    /**
     * Receives the details screen's unhandledClicks so those emissions have a subscriber that
     * ignores them.
     */
    private rx.functions.Action1<Object> onNoOp = new rx.functions.Action1<Object>() {
        @Override
        public void call(Object o) {
//             do nothing.
        }
    };

    /**
     * Add-to-cart for the AHRI and associated screens: the same three outcome listeners as
     * onAhriMapLoaded, attached before the request, but the emission must be a List and is sent
     * through addItemsToCart.
     */
    private rx.functions.Action1<Object> onAhriItemsLoaded =  new rx.functions.Action1<Object>() {
        @Override
        public void call(Object products) {
//            add to cart
            subscriptionAddItem = cartManager.itemAdded.subscribe(
                    new rx.functions.Action1<Object>() {
                        @Override
                        public void call(Object b) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppServices.getInstance().getProgressManager(activity).hide();
                                    Toast.makeText(activity, activity.getResources().getString(
                                            R.string.item_added_success), Toast.LENGTH_SHORT
                                    ).show();
                                    unsubscribeAddToCart();
                                    cartManager.refreshCart();
                                }
                            });
                        }
                    });
            subscriptionAddError = cartManager.addItemFailed.subscribe(
                    new rx.functions.Action1<Throwable>() {
                        @Override
                        public void call(Throwable error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppServices.getInstance().getProgressManager(activity).hide();
                                    unsubscribeAddToCart();
                                    Toast.makeText(activity, activity.getResources().getString(
                                            R.string.could_not_add_item), Toast.LENGTH_SHORT
                                    ).show();
                                }
                            });
                        }
                    });
            subscriptionAddUnauthorized = cartManager.addItemUnauthorized.subscribe(
                    new rx.functions.Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppServices.getInstance().getProgressManager(activity).hide();
                                    unsubscribeAddToCart();
                                    Toast.makeText(activity, activity.getResources().getString(
                                            R.string.could_not_add_item_unauthorized),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });

            cartManager.addItemsToCart((List) products);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppServices.getInstance().getProgressManager(activity).show(activity);
                }
            });
        }
    };

    /**
     * Sets the title by fragment type; an associated-products fragment matches no branch, so the
     * title stays as it was. Also updates currentTag.
     */
    public void updateTitle(String tag) {
        currentTag = tag;
        Fragment f = this.getFragmentManager().findFragmentByTag(currentTag);
        if (f instanceof ProductDetailsFragment) {
            setToolbarTitle(getResources().getString(R.string.product_details));
        }
        else if (f instanceof SupersedesFragment) {
            setToolbarTitle(getResources().getString(R.string.supersedes));
        }
        else if (f instanceof SpecsFragment) {
            setToolbarTitle(getResources().getString(R.string.specifications));
        }
        else if (f instanceof PartsListFragment) {
            setToolbarTitle(getResources().getString(R.string.product_details_parts_page_header));
        }
        else if (f instanceof DocumentsFragment) {
            setToolbarTitle(getResources().getString(R.string.documents_title));
        }
        else if (f instanceof AhriMatchFragment) {
            setToolbarTitle(getResources().getString(R.string.ahri_matched_system));
        }
        else if(f instanceof AvailabilityFragment){
            setToolbarTitle(getResources().getString(R.string.search_check_availability_title));
        }
    }

    /**
     * Both setupToolbar and setCancelToolbar look up the toolbar through this id.
     */
    @Override
    protected int getToolbarId() {
        return R.id.default_toolbar;
    }

    /**
     * Hides the search item while a note is present and lifts the action bar elevation to 4 then,
     * dropping it to 0 otherwise; the emission must be a Boolean.
     */
    private rx.functions.Action1<Object> onMenuVisibility = new rx.functions.Action1<Object>() {
        @Override
        public void call(Object isNotePresent) {
            Boolean hasNote = (Boolean) isNotePresent;
            searchMenuItem.setVisible(!hasNote);
            if (hasNote){
                getSupportActionBar().setElevation(4.0f);
            }else {
                getSupportActionBar().setElevation(0.0f);
            }
        }
    };
}
