/*
 * Shows a product's supersession chain as a list: superseded-by rows, then the product row, then
 * preceded-by rows. A product header slides with the list and pins near the top. On resume it
 * subscribes to the parts-list controller's supersedes stream, and each result rebuilds the rows
 * and adapter and then asks the product-detail controller for inventory and pricing. Those
 * one-shot callbacks merge the results into rows by product number and cache them so they can be
 * replayed. Tapping a row opens its product details, and a row's action adds one unit of that part
 * to the cart once the login and customer checks pass. Spacer heights are set from measured view
 * heights in a runnable posted to the root view.
 */
package com.lornelix.presentation.coreFragments;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import logging.Logger;

import app.repository.RelayState;

import com.es.CEdev.framework.BaseFragment;
import com.lornelix.presentation.activity.ProductDetailsFragmentActivity;
import com.selveno.domain.models.productDetail.detailSuccess.SuccessResultsProductDetail;
import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.domain.models.productDetail.inventorySuccess.SuccessResultsInventory;
import com.selveno.domain.models.productDetail.pricingSuccess.DataPricing;
import com.selveno.domain.models.productDetail.pricingSuccess.SuccessResultsPricing;
import com.selveno.domain.models.supersedes.PrecededBy;
import com.selveno.domain.models.supersedes.SupersededBy;
import com.selveno.domain.models.supersedes.Supersedes;
import com.selveno.domain.models.supersedes.SupersedesData;
import com.selveno.domain.models.supersedes.SupersedesProduct;

import app.contractor.web.AvailabilityHelper;
import preferences.AppPreferences;
import app.contractor.web.DialogHelper;
import app.contractor.web.FontLoader;
import app.contractor.web.ImageLoader;
import app.contractor.web.IsWebOnlyCustomerKt;
import app.contractor.web.LocationProvider;
import app.contractor.web.ProductIdExtractor;
import util.ProductParams;
import app.contractor.web.Utility;

import api.ValidationListener;

import items.DocumentItem;

import app.supersedes.SupersedesAdapter;

import app.usecase.UserAuthenticatedUseCase;

import app.contractor.PartsListController;
import app.contractor.EntitlementPopUpController;
import app.contractor.BranchRepository;
import app.contractor.ProductDetailController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import resources.ViewIds;
import resources.LayoutIds;
import resources.StringIds;

import callbacks.ActionCallback;

import rx.Subscription;

import app.locator.ServiceLocator;
import schedulers.MainScheduler;
import availability.AvailabilityStatus;
import analytics.Analytics;
import ui.AppNavigator;
import resources.ColorIds;

/**
 * Supersedes subscriptions live only between onResume and onPause. Inventory, pricing and cart
 * subscriptions are cancelled when replaced, after their first callback, and finally in onDestroy.
 */
public class SupersedesFragment extends BaseFragment {

    /**
     * Read only by bindProductHeader during onCreateView, so it must be set before the view is
     * created. If it is null, the header widgets, branchText and bottomBar are never looked up.
     */
    public SuccessResultsProductDetail productDetail;
    // Core
    private Context context;
    private ValidationListener validationListener;
    /**
     * Fetched once in onCreate. Every inventory, pricing and cart request goes through this
     * controller, and its subjects deliver the replies.
     */
    private ProductDetailController productService;
    /**
     * Rows built by buildItemList and shared with the adapter. applyInventory and applyPricing
     * change these same objects in place and then notify the adapter.
     */
    private ArrayList<DocumentItem> items;

    // Subscription Related
    private Supersedes supersedes;
    Subscription supersedesSubscription;
    Subscription supersedesErrorSubscription;
    Subscription itemClickSubscription;
    Subscription itemActionSubscription;

    private Subscription inventorySuccessSubscription;
    private Subscription inventoryErrorSubscription;
    private Subscription pricingSuccessSubscription;
    private Subscription pricingErrorSubscription;
    private Subscription partsErrorSubscription;
    private Subscription cartSubscription;
    private Subscription cartSessionErrorSubscription;
    /**
     * Last inventory and pricing results, kept so that fetchInventory and fetchPricing can push
     * them through the controller subjects again when there are no product numbers to request.
     */
    private SuccessResultsInventory inventoryResults;
    private SuccessResultsPricing pricingResults;


    // UI Elements
    private View rootView;
    private LinearLayout bottomBar;
    private LinearLayout messageLayout;
    private ImageView messageIcon;
    private TextView messageText;
    private ImageButton messageCloseButton;
    private TextView titleText;
    private TextView subtitleText;
    private ImageView productImage;
    private TextView branchText;
    private TextView changeBranchText;
    private Logger logger;
    private ListView listView;
    private RelativeLayout headerLayout;
    private View headerSpacerView;
    private Space spacer;
    SupersedesAdapter adapter;

    // Lifecycle Methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize Core Dependencies
        this.context = getActivity();
        this.logger = ServiceLocator.get(Logger.class);
        this.productService = ServiceLocator.get(ProductDetailController.class);
        // The cast throws ClassCastException unless the host activity implements
        // ValidationListener.
        this.validationListener = (ValidationListener) getActivity();
    }

    /**
     * Builds the view in a fixed order: default header views are hidden and the product header is
     * bound before the message banner, list and scroll header are wired. Spacing is fixed only
     * after layout through postLayoutAdjustment, because the heights are still 0 at this point.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);

        // Hide unused header views and bind the product header
        hideDefaultViews();
        bindProductHeader();

        messageLayout = (LinearLayout) rootView.findViewById(ViewIds.messageLayout);
        messageLayout.setBackgroundColor(Utility.getColorCompat(getActivity(), ColorIds.messageBackground));
        messageLayout.setVisibility(View.GONE);

        messageIcon = (ImageView) rootView.findViewById(ViewIds.messageIcon);
        messageText = (TextView) rootView.findViewById(ViewIds.messageText);
        messageText.setTextColor(Utility.getColorCompat(getActivity(), ColorIds.messageTextColor));
        messageCloseButton = (ImageButton) rootView.findViewById(ViewIds.messageCloseButton);
        messageCloseButton.setVisibility(View.INVISIBLE);

        listView = (ListView) rootView.findViewById(ViewIds.listView);

        headerLayout = (RelativeLayout) rootView.findViewById(ViewIds.headerLayout);
        headerLayout.setClickable(true);

        // Inflate header spacer to manage scrolling under top bar
        LayoutInflater headerInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and added as the list's first row. Its spacer is later given the
        // header's height, so the first real row starts below the header that overlays the list.
        View headerView = headerInflater.inflate(LayoutIds.supersedesListHeader, null);
        this.headerSpacerView = headerView.findViewById(ViewIds.headerSpacer);
        listView.addHeaderView(headerView);

        attachScrollListener();
        postLayoutAdjustment();

        return rootView;
    }

    /**
     * Drops the supersedes and adapter subscriptions. Inventory, pricing and cart subscriptions
     * stay active until they fire, are replaced, or onDestroy runs.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Unsubscribe to prevent memory leaks
        unsubscribeAll();
    }

    /**
     * Subscribes again on every resume. The branch name is shown again because the change-branch
     * screen opened from this fragment may have changed it.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Setup/readjust subscriptions
        validationListener.onFailure(getTag());
        subscribeToSupersedes();
        showBranch();

        // Track screen analytics
        Analytics.trackScreen("Supersedes Details");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Each call is null-checked because these subscriptions exist only after the matching request
     * was made.
     */
    @Override
    public void onDestroy() {
        cancelInventorySubscriptions();
        cancelPricingSubscriptions();
        if (cartSubscription != null) cartSubscription.unsubscribe();
        if (partsErrorSubscription != null) partsErrorSubscription.unsubscribe();
        if (cartSessionErrorSubscription != null) cartSessionErrorSubscription.unsubscribe();
        super.onDestroy();
    }

    // Interaction Callbacks + Listeners
    private ActionCallback itemClickCallback = new ActionCallback() {
        // Rows report taps through the adapter's actionClicks stream, which showSupersedesData
        // subscribes this callback to.
        @Override
        public void call(Object o) {
            // Handle tap on item
            DocumentItem clickedItem = (DocumentItem) o;
            openItemDetails(clickedItem);
        }
    };

    /**
     * Passes the tapped part's heilerNumber to the product details activity. A row whose data is
     * none of the three supersession types opens details with no number extra. The current
     * activity is finished before the new one starts, so back does not return here.
     */
    private void openItemDetails(DocumentItem clickedItem) {
        Intent productDetails = new Intent(getActivity(), ProductDetailsFragmentActivity.class);

        if (clickedItem.data instanceof SupersededBy) {
            productDetails.putExtra("productDetailsHeilerNum", ((SupersededBy) clickedItem.data).heilerNumber);
        } else if (clickedItem.data instanceof PrecededBy) {
            productDetails.putExtra("productDetailsHeilerNum", ((PrecededBy) clickedItem.data).heilerNumber);
        } else if (clickedItem.data instanceof SupersedesProduct) {
            productDetails.putExtra("productDetailsHeilerNum", ((SupersedesProduct) clickedItem.data).heilerNumber);
        }

        productDetails.putExtra("currentFragment", "productDetails");
        getActivity().finish();
        startActivity(productDetails);
    }

    /**
     * Keeps the overlaid header and the bottom bar moving with the list while its first row (the
     * spacer header) is visible. Once that row scrolls away, both stay where they were last
     * placed.
     */
    private void attachScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // No-op
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int pagesVisibleItemCount, int totalItemCount) {
                if (listView.getFirstVisiblePosition() == 0) {
                    View firstChild = listView.getChildAt(0);
                    int listViewScrollDistance = firstChild != null ? firstChild.getTop() : 0;
                    // Example: with the spacer 120 px from the top of the header row and the list
                    // scrolled 50 px, the first child's top is -50 and the total is 70, so the
                    // header sits at y=70. Scrolled 200 px, the total is -80, so it is clamped to
                    // getHeaderOffset.
                    int spacerDistance = headerSpacerView.getTop();
                    float totalScroll = listViewScrollDistance + spacerDistance;

                    // Move the header with the list until it reaches its pinned position
                    headerLayout.setY(Math.max(getHeaderOffset(), totalScroll));
                    // The bottom bar is kept directly above the header by subtracting its measured
                    // height from the header's y.
                    bottomBar.setY(headerLayout.getY() - bottomBar.getMeasuredHeight());
                }
            }
        });
    }

    // Data Fetching
    private void requestInventory() {
        // A null array from the helper skips both subscribing and fetching, so no inventory
        // callback runs. An empty array still subscribes, so fetchInventory can replay the cache.
        String[] productNumbers = AvailabilityHelper.getSupersessionNumbers(items, false);
        if (productNumbers != null) {
            // Subscribes before requesting so that a reply published during the request is not
            // missed.
            subscribeToInventoryAndPricing();
            fetchInventory(productNumbers);
        }
    }

    /**
     * Requests list-level inventory, filtered to AVAILABLE status, for the user's saved branch id
     * and last known location.
     */
    private void fetchInventory(String[] productNumbers) {
        String[] availabilities = {AvailabilityStatus.AVAILABLE.toString()};
        if (productNumbers.length > 0) {
            Location lastLocation = ServiceLocator.get(LocationProvider.class).getLastLocation();
            String branchPart = (String) ServiceLocator.get(BranchRepository.class).getBranchInfo().get("my_branch_id");
            String[] branchArray = {branchPart};

            productService.requestInventoryLevel(
                    lastLocation,
                    branchArray,
                    productNumbers,
                    null,
                    availabilities,
                    false,
                    true,
                    ProductDetailController.InventoryLevel.INVENTORY_LEVEL_LIST
            );
        } else if (inventoryResults != null) {
            // When there are no numbers, the cached result is replayed through the subject so the
            // success callback applies it again. With no cache, nothing is published and the rows
            // keep their current inventory.
            productService.inventorySubject.onNext(inventoryResults);
        }
    }

    /**
     * Calls the two requests in sequence. Each one goes through subscribeToInventoryAndPricing,
     * which cancels and recreates all four result subscriptions, not just its own.
     */
    private void refreshInventoryAndPricing() {
        requestInventory();
        requestPricing();
    }

    private void requestPricing() {
        // The true flag selects the numbers used for pricing, as opposed to the false used for
        // inventory.
        String[] productNumbers = AvailabilityHelper.getSupersessionNumbers(items, true);
        if (productNumbers != null) {
            subscribeToInventoryAndPricing();
            // The delay is read even when pricing is disabled. In that case the subscriptions are
            // still made but no request is sent.
            long pricingDelay = ServiceLocator.get(RelayState.class).getPricingDelay();
            if (ServiceLocator.get(RelayState.class).isPricingEnabled()) {
                fetchPricing(productNumbers, pricingDelay);
            }
        }
    }

    /**
     * Mirrors fetchInventory: a non-empty list is sent for the saved branch, and an empty one
     * replays the cached pricing result if there is one.
     */
    private void fetchPricing(String[] productNumbers, long pricingDelay) {
        String branchPart = (String) ServiceLocator.get(BranchRepository.class).getBranchInfo().get("my_branch_id");
        if (productNumbers.length > 0) {
            productService.requestPricingIfEligible(branchPart, productNumbers, null, pricingDelay);
        } else if (pricingResults != null) {
            productService.pricingSubject.onNext(pricingResults);
        }
    }

    // Layout Management
    private void adjustLayoutSpacing() {
        // Must run after layout because it copies measured heights. It is called from posted
        // runnables, from the inventory success callback, and again when the banner is closed.
        LinearLayout scrollingBar = (LinearLayout) rootView.findViewById(ViewIds.scrollingBar);
        LinearLayout.LayoutParams topMargin = (LinearLayout.LayoutParams) scrollingBar.getLayoutParams();
        topMargin.setMargins(
                topMargin.leftMargin,
                0,
                topMargin.rightMargin,
                topMargin.bottomMargin
        );
        scrollingBar.setLayoutParams(topMargin);

        // The top spacer takes the scrolling bar's height. For example, a 56 px bar gives a 56 px
        // spacer.
        int totalSpacing = 0; // Starting spacing value
        totalSpacing += scrollingBar.getHeight(); // Add scroll bar height
        spacer = (Space) rootView.findViewById(ViewIds.spacer);
        ViewGroup.LayoutParams spacerParams = spacer.getLayoutParams();
        spacerParams.height = totalSpacing; // Set new height
        spacer.setLayoutParams(spacerParams); // Apply changes

        // The list's header spacer takes the header's height. This makes getHeaderOffset 0, so the
        // header pins at y=0 while it scrolls.
        totalSpacing = 0; // Reset spacing
        totalSpacing += headerLayout.getHeight(); // Add header height
        ViewGroup.LayoutParams headerSpacerParams = headerSpacerView.getLayoutParams();
        headerSpacerParams.height = totalSpacing; // Set new height
        headerSpacerView.setLayoutParams(headerSpacerParams); // Apply changes
    }

    /**
     * Posting defers the measurement until the root view has been laid out, so the heights read
     * are not 0.
     */
    private void postLayoutAdjustment() {
        rootView.post(new Runnable() {
            @Override
            public void run() {
                adjustLayoutSpacing();
            }
        });
    }

    // Dialog + UI Handling
    private void bindProductHeader() {
        // Sets the title from the product name and loads the image only for a non-empty URL. It
        // also wires the change-branch link to open branch lookup in change-branch mode.
        if (productDetail != null) {
            titleText = (TextView) rootView.findViewById(ViewIds.titleText);
            titleText.setTypeface(FontLoader.getRegularFont(getActivity()));
            titleText.setText(productDetail.getProduct().name);
            titleText.setContentDescription(context.getString(StringIds.titleDescription));

            subtitleText = (TextView) rootView.findViewById(ViewIds.subtitleText);
            subtitleText.setTypeface(FontLoader.getRegularFont(getActivity()));

            productImage = (ImageView) rootView.findViewById(ViewIds.productImage);
            productImage.setVisibility(View.VISIBLE);

            // Set product image if available
            if (productDetail.getProduct().imageUrl != null && !productDetail.getProduct().imageUrl.equals("")) {
                ImageLoader imageLoader = ServiceLocator.get(ImageLoader.class);
                imageLoader.loadUrl(getActivity(), productDetail.getProduct().imageUrl, productImage);
            }

            branchText = (TextView) rootView.findViewById(ViewIds.branchText);
            branchText.setTypeface(FontLoader.getRegularFont(getActivity()));
            branchText.setContentDescription(context.getString(StringIds.branchDescription));
            showBranch();

            changeBranchText = (TextView) rootView.findViewById(ViewIds.changeBranchText);
            changeBranchText.setTypeface(FontLoader.getRegularFont(getActivity()));
            changeBranchText.setContentDescription(context.getString(StringIds.changeBranchDescription));
            changeBranchText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = ServiceLocator.get(AppNavigator.class).branchInformationIntent(context);
                    i.putExtra("currentFragment", "branchLookup");
                    i.putExtra("branchLookupModeKey", "branchLookupChangeBranch");
                    getActivity().startActivity(i);
                }
            });

            // Bring the bar in front of the list
            bottomBar = (LinearLayout) rootView.findViewById(ViewIds.bottomBar);
            // The bottom bar overlaps the list, so it is raised in z-order to stay visible and
            // receive taps.
            bottomBar.bringToFront();

            // Dismisses any waiting popup still showing from the screen that opened this one.
            ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
        }
    }

    /**
     * Only the first row is used. That is the first superseded-by part if there is one, otherwise
     * the product itself. Its description becomes the dialog title and its part number the part
     * number.
     */
    private void showAddToCartDialog(ArrayList<DocumentItem> items) {
        DocumentItem selectedItem = items.get(0);

        AddToCartDialogFragment dialog = AddToCartDialogFragment.newInstance(
                getItemTitle(selectedItem),
                getItemPartNumber(selectedItem),
                "addToCartSupersedesSearch"
        );

        dialog.show(
                getActivity().getSupportFragmentManager(),
                "addToCartSupersedesSearch"
        );
    }


    // Subscription Handling

    private void subscribeToSupersedes() {
        // Each delivery replaces the stored supersedes and dismisses the waiting popup. Rows are
        // rebuilt only when data is present, and spacing is posted again because the header text
        // may change its height.
        supersedesSubscription = ServiceLocator.get(PartsListController.class).supersedesSubject.subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object result) {
                supersedes = (Supersedes) result;
                ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
                if (supersedes.data != null) {
                    showSupersedesData(supersedes.data);
                    postLayoutAdjustment();
                }
            }
        });

        // The error is cast to String and only logged. The user sees a fixed "No parts found"
        // toast and the screen is closed with a back press.
        supersedesErrorSubscription = ServiceLocator.get(PartsListController.class).supersedesErrorSubject.subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object error) {
                ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
                final String err = (String) error;
                // The toast is posted to the UI thread because this callback's thread is not fixed
                // here.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "No parts found", Toast.LENGTH_SHORT).show();
                    }
                });
                getActivity().onBackPressed();
                ServiceLocator.get(Logger.class).log("SupersedesFragment", 'e', "failureSupersedesSubscription: Errors not being handled here = " + err);
            }
        });
    }

    /**
     * The two supersedes subscriptions are not null-checked. They are set in onResume, which
     * precedes every onPause.
     */
    private void unsubscribeAll() {
        supersedesSubscription.unsubscribe();
        supersedesErrorSubscription.unsubscribe();

        if (itemClickSubscription != null) itemClickSubscription.unsubscribe();
        if (itemActionSubscription != null) itemActionSubscription.unsubscribe();
    }

    // Data Processing
    private void showBranch() {
        // Called from bindProductHeader and from every onResume, so the label follows branch
        // changes made on the lookup screen.
        String branchName = ServiceLocator.get(BranchRepository.class).getBranchName();
        branchText.setText(branchName);
    }

    /**
     * Indexes the response by product number; with duplicate numbers the last entry wins. Each
     * supersession row then gets its matching record, or a new DataInventory holding only its
     * product number, so every row ends up with an inventory object.
     */
    private void applyInventory(SuccessResultsInventory inventory) {
        Map<String, DataInventory> inventoryMap = new LinkedHashMap<String, DataInventory>();
        for (int i = 0; i < inventory.data.size(); i++) {
            inventoryMap.put(inventory.data.get(i).productNumber, inventory.data.get(i));
        }
        // Rows whose data is none of the three supersession types are left untouched.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).data instanceof SupersededBy) {
                SupersededBy superseded = (SupersededBy) items.get(i).data;
                if (inventoryMap.get(superseded.productNumber) != null) {
                    items.get(i).setInventory(inventoryMap.get(superseded.productNumber));
                } else {
                    DataInventory dataInventory = new DataInventory();
                    dataInventory.productNumber = superseded.productNumber;
                    items.get(i).setInventory(dataInventory);
                }
            } else if (items.get(i).data instanceof PrecededBy) {
                PrecededBy preceded = (PrecededBy) items.get(i).data;
                if (inventoryMap.get(preceded.productNumber) != null) {
                    items.get(i).setInventory(inventoryMap.get(preceded.productNumber));
                } else {
                    DataInventory dataInventory = new DataInventory();
                    dataInventory.productNumber = preceded.productNumber;
                    items.get(i).setInventory(dataInventory);
                }

            } else if (items.get(i).data instanceof SupersedesProduct) {
                SupersedesProduct product = (SupersedesProduct) items.get(i).data;
                if (inventoryMap.get(product.productNumber) != null) {
                    items.get(i).setInventory(inventoryMap.get(product.productNumber));
                } else {
                    DataInventory dataInventory = new DataInventory();
                    dataInventory.productNumber = product.productNumber;
                    items.get(i).setInventory(dataInventory);
                }
            }
        }
        // Redraws the list once after all rows have been updated.
        adapter.notifyDataSetChanged();
    }

    /**
     * Same merge as applyInventory but for pricing: a matched DataPricing, or a new one carrying
     * only the product number, and a single adapter refresh at the end.
     */
    private void applyPricing(SuccessResultsPricing pricing) {
        Map<String, DataPricing> pricingMap = new LinkedHashMap<String, DataPricing>();
        for (int i = 0; i < pricing.data.size(); i++) {
            pricingMap.put(pricing.data.get(i).productNumber, pricing.data.get(i));
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).data instanceof SupersededBy) {
                SupersededBy superseded = (SupersededBy) items.get(i).data;
                if (pricingMap.get(superseded.productNumber) != null) {
                    items.get(i).setPricing(pricingMap.get(superseded.productNumber));
                } else {
                    DataPricing dataPricing = new DataPricing();
                    dataPricing.productNumber = superseded.productNumber;
                    items.get(i).setPricing(dataPricing);
                }
            } else if (items.get(i).data instanceof PrecededBy) {
                PrecededBy preceded = (PrecededBy) items.get(i).data;
                if (pricingMap.get(preceded.productNumber) != null) {
                    items.get(i).setPricing(pricingMap.get(preceded.productNumber));
                } else {
                    DataPricing dataPricing = new DataPricing();
                    dataPricing.productNumber = preceded.productNumber;
                    items.get(i).setPricing(dataPricing);
                }

            } else if (items.get(i).data instanceof SupersedesProduct) {
                SupersedesProduct product = (SupersedesProduct) items.get(i).data;
                if (pricingMap.get(product.productNumber) != null) {
                    items.get(i).setPricing(pricingMap.get(product.productNumber));
                } else {
                    DataPricing dataPricing = new DataPricing();
                    dataPricing.productNumber = product.productNumber;
                    items.get(i).setPricing(dataPricing);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Replaces the product-name title with the part number. The subtitle, hidden in onCreateView,
     * is shown only for a non-empty description.
     */
    private void bindSupersedesHeader(SupersedesData data) {
        titleText.setText(data.product.partNumber);
        if (!data.product.description.isEmpty()) {
            subtitleText.setText(data.product.description);
            subtitleText.setVisibility(View.VISIBLE);
            subtitleText.setContentDescription(context.getString(StringIds.subtitleDescription));
        }
    }

    /**
     * Any earlier error subscription is cancelled first, so repeated add-to-cart taps keep only
     * one listener. The callback cancels itself on the first error.
     */
    private void subscribeToPartsError() {
        if (partsErrorSubscription != null) partsErrorSubscription.unsubscribe();
        partsErrorSubscription = productService.specsError
                .subscribeOn(MainScheduler.scheduler())
                .subscribe(new ActionCallback<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
                        partsErrorSubscription.unsubscribe();
                        Toast.makeText(getActivity(), getActivity().getResources().getString(StringIds.specsErrorMessage), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Acts once: on the first add-to-cart reply it shows the toast, cancels itself and asks the
     * controller to refresh the cart count.
     */
    private void subscribeToCartResult() {
        cartSubscription = productService.addToCartSubject
                .subscribeOn(MainScheduler.scheduler())
                .subscribe(new ActionCallback<Object>() {
                    @Override
                    public void call(Object response) {
                        ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
                        Toast.makeText(getActivity(), getActivity().getResources().getString(StringIds.addedToCart), Toast.LENGTH_SHORT).show();
                        cartSubscription.unsubscribe();
                        productService.updateShoppingCartCount();
                    }
                });
    }

    /**
     * Like subscribeToPartsError: replaces any earlier listener, then fires once to dismiss the
     * waiting popup and show the session error toast.
     */
    private void subscribeToRequestError() {
        if (cartSessionErrorSubscription != null) cartSessionErrorSubscription.unsubscribe();
        cartSessionErrorSubscription = productService.cartSessionError
                .subscribeOn(MainScheduler.scheduler())
                .subscribe(new ActionCallback<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
                        cartSessionErrorSubscription.unsubscribe();
                        Toast.makeText(getActivity(), getActivity().getResources().getString(StringIds.cartSessionErrorMessage), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Rebuilds everything from new data: the rows, an optional add-to-cart prompt, a new adapter
     * with its click and action streams, the header text, and then inventory and pricing requests.
     */
    private void showSupersedesData(SupersedesData supersedesData) {
        items = buildItemList(supersedesData);

        // The prompt appears only when the stored preference is on and there is at least one row.
        if (ServiceLocator.get(AppPreferences.class).getShowSupersedesSearchDialog(getActivity())) {
            if (!items.isEmpty()) {
                showAddToCartDialog(items);
            }
        }

        // A new adapter is made on each delivery, and the subscription fields point at the new
        // adapter's streams.
        adapter = new SupersedesAdapter(getActivity(), items);
        itemClickSubscription = adapter.actionClicks.subscribe(itemClickCallback);
        itemActionSubscription = adapter.itemSelected.subscribe(itemActionCallback);
        listView.setAdapter(adapter);

        bindSupersedesHeader(supersedesData);
        refreshInventoryAndPricing();
    }

    /**
     * Tries two checks in order. A user who is not logged in gets a login dialog, and a false
     * result from isWebOnlyCustomer gives the unavailable dialog. Only when both pass is the part
     * added to the cart.
     */
    private ActionCallback itemActionCallback = new ActionCallback() {
        @Override
        public void call(Object o) {
            if (!ServiceLocator.get(UserAuthenticatedUseCase.class).value()) {
                DialogHelper.show(context, StringIds.loginRequired, android.R.string.ok);
                return;
            }

            if (!IsWebOnlyCustomerKt.isWebOnlyCustomer()) {
                DialogHelper.show(context, StringIds.actionUnavailable, android.R.string.ok);
                return;
            }

            // Get the clicked item.
            DocumentItem partsItem = (DocumentItem) o;

            // Listeners are attached before the waiting popup and the request. Any of the three
            // replies dismisses that popup.
            subscribeToCartResult();
            subscribeToPartsError();
            subscribeToRequestError();

            ServiceLocator.get(EntitlementPopUpController.class).showWaiting(getActivity());

            HashMap<String, String> params = new HashMap<>();
            // The fixed quantity of one is set inside buildItemParams.
            params = buildItemParams(partsItem, params);
            productService.addProductToCart(params);
        }
    };

    /**
     * Appends to the given list in source order and returns that same list.
     */
    private ArrayList<DocumentItem> addPrecededByItems(List<PrecededBy> precededBy, ArrayList<DocumentItem> items) {
        for (PrecededBy pb : precededBy) {
            DocumentItem item = new DocumentItem(pb);
            items.add(item);
        }
        return items;
    }

    /**
     * Appends to the given list in source order and returns that same list.
     */
    private ArrayList<DocumentItem> addSupersededByItems(List<SupersededBy> supersededBy, ArrayList<DocumentItem> items) {
        for (SupersededBy sb : supersededBy) {
            DocumentItem item = new DocumentItem(sb);
            items.add(item);
        }
        return items;
    }

    /**
     * Order matters because showAddToCartDialog uses row 0. Example: two superseded-by parts and
     * one preceded-by part give four rows, with the product at index 2. Only rows 0 and 3 lose
     * their divider.
     */
    private ArrayList<DocumentItem> buildItemList(SupersedesData data) {
        ArrayList<DocumentItem> items = new ArrayList<>();
        addSupersededByItems(data.supersededBy, items);
        items.add(new DocumentItem(data.product));
        addPrecededByItems(data.precededBy, items);

        // No dividers on first and last rows.
        if (items.size() > 0) {
            items.get(0).showDivider = false;
            items.get(items.size() - 1).showDivider = false;
        }
        return items;
    }

    /**
     * The header's lowest allowed y: spacer height minus header height. It is 0 once
     * adjustLayoutSpacing has matched the two heights.
     */
    private int getHeaderOffset() {
        return (headerSpacerView.getHeight() - headerLayout.getHeight());
    }


    /**
     * Returns an empty string for data of any other type.
     */
    private String getItemPartNumber(DocumentItem item) {
        String partNumber = "";
        if (item.data instanceof SupersededBy) {
            partNumber = ((SupersededBy) item.data).partNumber;
        } else if (item.data instanceof PrecededBy) {
            partNumber = ((PrecededBy) item.data).partNumber;
        } else if (item.data instanceof SupersedesProduct) {
            partNumber = ((SupersedesProduct) item.data).partNumber;
        }
        return partNumber;
    }

    /**
     * Uses the description as the title and returns an empty string for data of any other type.
     */
    private String getItemTitle(DocumentItem item) {
        String title = "";
        if (item.data instanceof SupersededBy) {
            title = ((SupersededBy) item.data).description;
        } else if (item.data instanceof PrecededBy) {
            title = ((PrecededBy) item.data).description;
        } else if (item.data instanceof SupersedesProduct) {
            title = ((SupersedesProduct) item.data).description;
        }
        return title;
    }

    /**
     * For the three supersession types the passed map is replaced by a new one built from the
     * part's product id and quantity. For any other data, the passed map is returned unchanged.
     */
    private HashMap<String, String> buildItemParams(DocumentItem item, HashMap<String, String> params) {
        int quantity = 1;
        if (item.data instanceof SupersededBy) {
            params = ProductParams.build(ProductIdExtractor.getProductId((SupersededBy) item.data), String.valueOf(quantity));
        } else if (item.data instanceof PrecededBy) {
            params = ProductParams.build(ProductIdExtractor.getProductId((PrecededBy) item.data), String.valueOf(quantity));
        } else if (item.data instanceof SupersedesProduct) {
            params = ProductParams.build(ProductIdExtractor.getProductId((SupersedesProduct) item.data), String.valueOf(quantity));
        }
        return params;
    }

    /**
     * The header extras and subtitle start hidden. bindSupersedesHeader shows the subtitle again
     * when there is a description.
     */
    private void hideDefaultViews() {
        rootView.findViewById(ViewIds.headerExtras).setVisibility(View.GONE);
        rootView.findViewById(ViewIds.subtitleText).setVisibility(View.GONE);
    }

    /**
     * Safe to call before any request, since each field is null-checked. Called before every
     * resubscribe and after each inventory callback.
     */
    public void cancelInventorySubscriptions() {
        if (inventorySuccessSubscription != null) inventorySuccessSubscription.unsubscribe();
        if (inventoryErrorSubscription != null) inventoryErrorSubscription.unsubscribe();
    }

    public void cancelPricingSubscriptions() {
        if (pricingSuccessSubscription != null) pricingSuccessSubscription.unsubscribe();
        if (pricingErrorSubscription != null) pricingErrorSubscription.unsubscribe();
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentSupersedes;
    }

    /**
     * Turns the banner to error colors and appends a bold refresh label in the link color,
     * rendered as HTML. The close button hides the banner and recomputes spacing.
     */
    public void showErrorMessage(String messageString) {
        messageLayout.setVisibility(View.VISIBLE);
        messageLayout.setBackgroundColor(Utility.getColorCompat(getActivity(), ColorIds.errorBackground));

        messageIcon.setVisibility(View.VISIBLE);
        messageIcon.setColorFilter(Utility.getColorCompat(getActivity(), ColorIds.errorForeground));

        messageCloseButton.setVisibility(View.VISIBLE);
        messageCloseButton.setColorFilter(Utility.getColorCompat(getActivity(), ColorIds.errorForeground));
        messageCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageLayout.setVisibility(View.GONE);
                postLayoutAdjustment();
            }
        });

        messageText.setTextColor(Utility.getColorCompat(getActivity(), ColorIds.errorForeground));
        String fetchingString = getResources().getString(StringIds.inventoryUnavailable);
        String refreshString = "<font color=\"" + getResources().getString(StringIds.linkColor) + "\">" +
                "<b>" + getResources().getString(StringIds.refresh) + "</b>" +
                "</font> ";

        Utility.setHtmlText(messageText, messageString + " " + refreshString);


        // Tapping the message text hides the banner, recomputes spacing and requests inventory and
        // pricing again.
        messageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageLayout.setVisibility(View.GONE);
                postLayoutAdjustment();
                refreshInventoryAndPricing();
            }
        });
    }

    /**
     * Replaces all four result subscriptions together, so each request starts with exactly one
     * listener per subject.
     */
    public void subscribeToInventoryAndPricing() {
        cancelInventorySubscriptions();
        cancelPricingSubscriptions();
        inventorySuccessSubscription = productService.inventorySubject.subscribe(inventorySuccessCallback);
        inventoryErrorSubscription = productService.inventoryError.subscribe(inventoryErrorCallback);
        pricingSuccessSubscription = productService.pricingSubject.subscribe(pricingSuccessCallback);
        pricingErrorSubscription = productService.pricingError.subscribe(pricingErrorCallback);
    }

    private ActionCallback<Object> inventorySuccessCallback = new ActionCallback<Object>() {
        @Override
        public void call(Object response) {
            // Caching comes before applying, so an empty-number refresh can replay this result
            // later.
            inventoryResults = (SuccessResultsInventory) response;
            applyInventory(inventoryResults);

            // One-shot: the first reply closes both inventory listeners, and the next request
            // opens new ones.
            cancelInventorySubscriptions();
            adjustLayoutSpacing();
        }
    };

    private ActionCallback<Object> inventoryErrorCallback = new ActionCallback<Object>() {
        @Override
        public void call(Object response) {
            final Exception error = (Exception) response;
            logger.log("SupersedesFragment", 'e', "InventoryFailureHandler: " + error.getMessage());

            // An empty result stands in for the failed one, so applyInventory gives every row a
            // blank inventory with only its product number. It also becomes the replay cache.
            inventoryResults = new SuccessResultsInventory();
            showErrorMessage(getResources().getString(StringIds.inventoryUnavailable));
            postLayoutAdjustment();
            applyInventory(inventoryResults);

            cancelInventorySubscriptions();
        }
    };

    private ActionCallback<Object> pricingErrorCallback = new ActionCallback<Object>() {
        @Override
        public void call(Object response) {
            final Exception error = (Exception) response;
            logger.log("SupersedesFragment", 'e', "PricingFailureHandler: " + error.getMessage());
            // The cached pricing is kept. Only the banner is shown, and its refresh link requests
            // both inventory and pricing again.
            showErrorMessage(getResources().getString(StringIds.pricingUnavailable));
            cancelPricingSubscriptions();
        }
    };

    private ActionCallback<Object> pricingSuccessCallback = new ActionCallback<Object>() {
        @Override
        public void call(Object response) {
            pricingResults = (SuccessResultsPricing) response;
            applyPricing(pricingResults);

            // One-shot like the inventory callback: both pricing listeners are closed after the
            // first reply.
            cancelPricingSubscriptions();
        }
    };
}
