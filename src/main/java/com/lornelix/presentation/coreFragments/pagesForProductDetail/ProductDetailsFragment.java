/*
 * Shows the detail screen for one product. It binds the product's data into views, then on each
 * resume loads branch inventory and pricing and shows stock, price and a list of either the
 * product's components or up to three similar items. Requests go to ProductDetailController.
 * Results come back either through subjects the fragment subscribes to just before asking, or
 * through a direct Rx subscription held in compositeSubscription. Each handler stores the response
 * in a map or a current* field, redraws, and unsubscribes; inventory success starts the pricing
 * load. User actions are published on public Subject2 streams for the host to handle, and onPause
 * drops every subscription for onResume to rebuild.
 */
package com.lornelix.presentation.coreFragments.pagesForProductDetail;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.framework.BaseFragment;
import com.lornelix.presentation.activity.ProductDetailsFragmentActivity;
import com.selveno.domain.models.productDetail.detailSuccess.Callouts;
import com.selveno.domain.models.productDetail.detailSuccess.SuccessResultsProductDetail;
import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.domain.models.productDetail.inventorySuccess.SuccessResultsInventory;
import com.selveno.domain.models.productDetail.pricingSuccess.DataPricing;
import com.selveno.domain.models.productDetail.pricingSuccess.SuccessResultsPricing;

import analytics.Analytics;

import callbacks.ActionCallback;

import app.contractor.BranchRepository;
import app.contractor.ContractorAssistController;
import app.contractor.EntitlementPopUpController;
import app.contractor.ProductDetailController;

import disposables.DisposableBag;

import availability.AvailabilityStatus;
import logging.level.LogLevel;

import kotlin.jvm.functions.Function0;

import api.ValidationListener;

import app.locator.ServiceLocator;

import logging.Logger;

import models.CompareRequest;
import models.ProductListItem;

import ui.AppNavigator;

import productlist.ProductAvailabilityAdapter;

import resources.ArrayIds;
import resources.ColorIds;
import resources.DrawableIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

import rx.Subscription;

import schedulers.IoSchedulers;

import app.repository.RelayState;

import subjects.Subject2;

import kotlin.Unit;

import mainthread.MainSchedulers;

import app.usecase.BranchIdUseCase;

import app.contractor.web.AppUtils;
import utils.CartItemFactory;
import app.contractor.web.ClipboardHelper;
import app.contractor.web.DialogHelper;
import app.contractor.web.FontLoader;
import app.contractor.web.ImageLoader;
import app.contractor.web.LocationProvider;
import app.contractor.web.ProductIdExtractor;
import app.contractor.web.ProductTextHelper;

import app.home.adapter.TextListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * productDetail must be assigned before the view is created, because bindProductDetails returns
 * early without it. Loading and pricing later read productDetail.getData() directly in several
 * places. selectedItems stays null until bindProductDetails copies the components into it, which
 * is why refreshData checks for null before checking for empty.
 */
public class ProductDetailsFragment extends BaseFragment {
    private static final String LOG_TAG = "ProductDetailsFragment";
    /**
     * Request code used by both branch lookup intents; onActivityResult refreshes the screen only
     * when it sees this code.
     */
    private static final int REQ_CODE_BRANCH_LOOKUP = 111;

    private ContractorAssistController dataManager;
    private ProductDetailController productService;
    private BranchRepository userSession;
    private Logger logger;
    private Typeface regularFont;
    private Typeface boldFont;
    private Context context;
    /**
     * selectedItems holds the product's components. When it is non-empty the screen works in
     * component mode: the lowest component stock, a summed price and a components list. When it is
     * empty the screen shows similar items from branchItems, which loadBranchList fills from the
     * item list response.
     */
    private List<ProductListItem> selectedItems;
    private List<ProductListItem> branchItems;
    private LinearLayout messageBanner;
    /**
     * Both flags are copied from the product in bindProductDetails. Unavailable skips inventory
     * and pricing loads and turns the add button into a branch details link. Restricted shows the
     * restricted status instead of requesting inventory.
     */
    private boolean isUnavailable;
    private boolean isRestricted;
    /**
     * Set in onPause and not reset anywhere, so after the first pause every onResume redraws the
     * similar items list from branchItems.
     */
    private boolean isPaused = false;
    /**
     * The hosting activity, cast in onCreate, so the host must implement ValidationListener or
     * that cast throws. onPause reports onSuccess and onResume reports onFailure, each with this
     * fragment's tag.
     */
    private ValidationListener hostListener;

    /**
     * Both maps are keyed by product id and keep response order. inventoryByBranch comes from the
     * response that drives the main stock display; branchInventoryMap comes from fetchInventory's
     * direct request and is handed to the list adapters for per-row stock.
     */
    private LinkedHashMap<String, DataInventory> inventoryByBranch = new LinkedHashMap<>();
    private LinkedHashMap<String, DataInventory> branchInventoryMap = new LinkedHashMap<>();

    /**
     * Outbound event streams, created in onCreate, so subscribers can attach only after onCreate
     * has run. Each click publishes a view, a parameter map, a cart item or a CompareRequest and
     * leaves the handling to whoever subscribes.
     */
    public Subject2<Object> addToCartRequests;
    public Subject2<Object> refreshRequests;
    public Subject2<Object> addItemRequests;
    public Subject2<Object> detailsRequests;
    public Subject2<Object> warrantyRequests;
    public Subject2<Object> inventoryRequests;
    public Subject2<Object> documentRequests;
    public Subject2<Object> specRequests;
    public Subject2<Object> equipmentTypeRequests;
    public Subject2<Object> heatingFilterRequests;
    public Subject2<Object> compareRequests;
    /**
     * Opens branch lookup in change-branch mode and asks it to close once it has a result. The
     * result returns to onActivityResult under REQ_CODE_BRANCH_LOOKUP. The branch selector icon
     * and the error banner both use this listener.
     */
    private View.OnClickListener branchLookupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent resultIntent = ServiceLocator.get(AppNavigator.class).branchInformationIntent(context);
            resultIntent.putExtra("currentFragment", "branchLookup");
            resultIntent.putExtra("branchLookupModeKey", "branchLookupChangeBranch");
            resultIntent.putExtra("closeOnResultKey", true);
            startActivityForResult(resultIntent, REQ_CODE_BRANCH_LOOKUP);
        }
    };
    /**
     * Both start as empty objects so display code can read them before any response arrives. Later
     * steps replace the instances instead of editing them: storeInventory, updatePricing and
     * selectPricing each assign a new or looked-up object.
     */
    public DataInventory currentInventory = new DataInventory();
    public DataPricing currentPricing = new DataPricing();
    public SuccessResultsProductDetail productDetail;
    /**
     * Registered on htmlWebView under the name HtmlViewer; the script injected in onPageFinished
     * calls its showHtml.
     */
    public HtmlBridge htmlBridge;
    public WebView htmlWebView;
    /**
     * A new adapter is built on each showInventoryList or showPreviewBranches call.
     * subscribeBranchSelection then subscribes to that new adapter's click streams.
     */
    public ProductAvailabilityAdapter detailsAdapter;
    private View rootView;
    private FrameLayout dimOverlay;
    private TextView brandText;
    private TextView productNameText;
    private TextView subtitleText;
    private TextView modelText;
    private ImageView copyNameIcon;
    private ImageView copyModelIcon;
    private TextView serialText;
    private ImageView productImage;
    private ImageView secondaryImage;
    private LinearLayout contentLayout;
    private LinearLayout priceLayout;
    private TextView priceText;
    private ImageView priceIcon;
    private TextView availabilityText;
    public EditText quantityInput;
    private ConstraintLayout calloutsLayout;
    private TextView calloutText1;
    private TextView calloutText2;
    private TextView calloutText3;
    private TextView calloutText4;
    private TextView calloutText5;
    private TextView calloutText6;
    private TextView calloutText7;
    private LinearLayout bottomBar;
    private TextView checkInventoryButton;
    private TextView limitedStockText;
    private TextView statusText;
    private ImageView branchSelectorIcon;
    private TextView inventoryLimitText;
    private TextView lowStockText;
    private TextView backorderText;
    private Button primaryButton;
    private Button addToCartButton;
    private LinearLayout detailsLayout;
    private TextView branchLabel;
    private LinearLayout warrantyLayout;
    private LinearLayout documentLayout;
    private TextView skuText;
    private LinearLayout specLayout;
    private TextView titleText;
    private LinearLayout equipmentTypeLayout;
    private LinearLayout filterLayout;
    private TextView equipmentTypeTitle;
    private TextView equipmentTypeDescription;
    private TextView footerText;
    private WebView descriptionWebView;
    private LinearLayout prop65Layout;
    private TextView messageText;
    private ImageView messageIcon;
    private ImageButton messageCloseButton;
    /**
     * Subscribed to the controller's inventorySubject in startInventoryFlow. It stores the
     * response as the main inventory, redraws the list, unsubscribes after this first result, and
     * then starts pricing, so pricing from this path follows inventory.
     */
    private ActionCallback<Object> inventorySuccessHandler = new ActionCallback<Object>() {
        @Override
        public void call(Object inventory) {
            inventoryResult = (SuccessResultsInventory) inventory;
            storeInventory(inventoryResult);
            // A non-empty component list decides the mode: components are listed with their stock,
            // otherwise up to three similar items from branchItems.
            if (!selectedItems.isEmpty()) {
                showInventoryList(selectedItems);
            } else {
                showPreviewBranches(branchItems);
            }
            // unsubscribeInventory also calls clearInventoryRequests on the controller. It runs
            // before loadPricing subscribes the pricing handlers.
            unsubscribeInventory();
            loadPricing();

            bottomBar.setVisibility(View.VISIBLE);

            // The notice appears as soon as any entry has inMyBranch false, and the loop stops at
            // that first match. Nothing in this handler hides the notice again.
            for (DataInventory dataInventory : inventoryResult.data) {
                if (!dataInventory.inMyBranch) {
                    ((LinearLayout) rootView.findViewById(ViewIds.not_in_branch_notice)).setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    };
    /**
     * On an inventory error, pricing is still requested so the price can show. The error is cast
     * to Exception, so the failure stream must deliver Exception instances. An info banner offers
     * a retry through branchRefreshListener, and the bottom bar is hidden.
     */
    private ActionCallback<Object> inventoryFailureHandler = new ActionCallback<Object>() {
        @Override
        public void call(Object error) {
            loadPricing();
            Exception exception = (Exception) error;
            logger.log(LOG_TAG, 'e', "InventoryFailureHandler: " + exception.getMessage());
            showInfoBanner(
                    context.getResources().getString(StringIds.inventory_error_message),
                    context.getResources().getString(StringIds.inventory_error_action),
                    branchRefreshListener
            );
            setContentVisible(false);
        }
    };
    /**
     * Opens the same branch lookup screen without change-branch mode, passing the request code
     * under the settings key. It is used by the banner shown when no branch is set.
     */
    View.OnClickListener branchSettingsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent resultIntent = ServiceLocator.get(AppNavigator.class).branchInformationIntent(context);
            resultIntent.putExtra("closeOnResultKey", true);
            resultIntent.putExtra("currentFragment", "branchLookup");
            resultIntent.putExtra("branchLookupSettings", REQ_CODE_BRANCH_LOOKUP);
            startActivityForResult(resultIntent, REQ_CODE_BRANCH_LOOKUP);
        }
    };
    /**
     * Retry action of the inventory error banner. It always hides the banner, but refreshes only
     * when a branch is set and pricing is enabled; otherwise nothing is reloaded.
     */
    View.OnClickListener branchRefreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            messageBanner.setVisibility(View.GONE);
            if (userSession.hasBranch() && appSettings.isPricingEnabled()) {
                refreshData();
            }
        }
    };
    private Subscription inventorySubscription;
    private Subscription inventoryErrorSubscription;
    private SuccessResultsInventory inventoryResult;
    /**
     * Subscribed to pricingSubject in loadPricing. It dismisses the waiting popup, applies the
     * prices and redraws the list so rows pick up their priceText. It then unsubscribes, which
     * also clears pending pricing requests on the controller.
     */
    private ActionCallback<Object> pricingSuccessHandler = new ActionCallback<Object>() {
        @Override
        public void call(Object pricing) {
            ServiceLocator
                    .get(EntitlementPopUpController.class)
                    .dismissCurrentWaiting();
            // The result is kept so fetchPricing can republish it when a later call has no ids to
            // request.
            pricingResult = (SuccessResultsPricing) pricing;
            applyPricing(pricingResult);
            if (!selectedItems.isEmpty()) {
                showInventoryList(selectedItems);
            } else {
                showPreviewBranches(branchItems);
            }
            unsubscribePricing();

        }
    };
    /**
     * Pricing failure only dismisses the waiting popup and logs the message. The price view keeps
     * whatever state it last had. The error must be an Exception for the cast to succeed.
     */
    private ActionCallback<Object> pricingFailureHandler = new ActionCallback<Object>() {
        @Override
        public void call(Object error) {
            ServiceLocator
                    .get(EntitlementPopUpController.class)
                    .dismissCurrentWaiting();
            Exception exception = (Exception) error;
            logger.log(LOG_TAG, 'e', "PricingFailureHandler: " + exception.getMessage());
        }
    };
    /**
     * WebView client for the hidden HTML view; it hands the page markup to htmlBridge after each
     * load.
     */
    private WebViewClient htmlWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap facIcon) {
            super.onPageStarted(webView, url, facIcon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            logger.log(LOG_TAG, 'd', "This is our Url after page loaded: " + url);
            // After each page load, a script on the page passes the whole html element, rewrapped
            // in html tags, to HtmlViewer.showHtml. The view is then set INVISIBLE, which hides it
            // but keeps its layout space.
            htmlWebView.loadUrl(
                    "javascript:" +
                            "HtmlViewer.showHtml(" +
                            "'<html>'+" +
                            "document.getElementsByTagName('html')[0].innerHTML+" +
                            "'</html>');");
            htmlWebView.setVisibility(View.INVISIBLE);
        }

        // Returning false lets the WebView load every navigation itself. This older overload is
        // called on platforms before N.
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return false;
        }

        // The request-based overload used from N onward; it also returns false, so the same rule
        // holds on every version.
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return false;
        }
    };
    private Subscription pricingSubscription;
    private Subscription pricingErrorSubscription;
    private Subscription settingsSubscription;
    private Subscription adapterClickSubscription;
    private Subscription adapterSelectSubscription;
    private Subscription branchSubscription;
    private Subscription branchErrorSubscription;
    private SuccessResultsPricing pricingResult;
    /**
     * Holds the direct inventory subscriptions made in fetchInventory. onPause clears it, so a
     * response arriving after a pause is not delivered to onInventoryLoaded.
     */
    private DisposableBag compositeSubscription = new DisposableBag();
    /**
     * Shared settings from ServiceLocator, assigned in onCreate. They decide whether pricing is
     * enabled, whether the price is visible, the entitlements, and the one-time pricing prompt
     * flag.
     */
    private RelayState appSettings;

    private static void ignoreError(Throwable throwable) throws Throwable {
    }

    /**
     * Only when the account is pending and the activity exists: shows the error banner with the
     * action text bolded in white after the message, and hides the price text.
     */
    private void showAccountBanner() {
        if (userSession.isAccountPending() && getActivity() != null) {
            String messageDefault =
                    "<font color=\"#FFFFFF\"><b>" + getString(StringIds.account_banner_action) + "</b></font> ";
            String fullMsgDefault =
                    getActivity().getResources().getString(StringIds.account_banner_message) + " " + messageDefault;
            showErrorBanner(fullMsgDefault);

            if (priceText != null) {
                priceText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces currentPricing instead of editing it. For example, total 25.0 with isError false
     * gives price 25.0 and leaves errorMessage at its default; with isError true the given message
     * is stored as well.
     */
    private void updatePricing(float total, boolean isError, boolean showGetPricing, String errorMessage) {
        currentPricing = new DataPricing();
        currentPricing.productId = productDetail.getData().productId;
        currentPricing.price = total;
        currentPricing.showGetPricing = showGetPricing;
        if (isError) {
            currentPricing.errorMessage = errorMessage;
        }
    }

    /**
     * With no components, the similar items list is requested first. With components, the waiting
     * popup is shown and the components list is drawn immediately, before any inventory or pricing
     * arrives. In both cases startInventoryFlow then subscribes the inventory handlers and
     * requests inventory.
     */
    private void refreshData() {
        if (selectedItems == null || selectedItems.isEmpty()) {
            loadBranchList();
        } else if (!selectedItems.isEmpty()) {
            ServiceLocator.get(EntitlementPopUpController.class).showWaiting(getActivity());
            showInventoryList(productDetail.getData().getComponents());
        }
        startInventoryFlow();
    }

    /**
     * Picks this product's entry from the pricing map. If there is none, it uses a blank
     * DataPricing tagged with the product id, so showPriceDisplay falls to the call-for-pricing
     * text.
     */
    private void selectPricing(LinkedHashMap<String, DataPricing> pricingMap) {
        if (pricingMap.get(productDetail.getData().productId) != null) {
            currentPricing = pricingMap.get(productDetail.getData().productId);
        } else {
            currentPricing = new DataPricing();
            currentPricing.productId = productDetail.getData().productId;
        }
    }

    // Uses the lowest levels found among the component inventories.
    private void applyMinimumInventory(DataInventory inventory, List<DataInventory> inventoryList) {
        // Example: components with stockOnHand 5, 2 and 8 and stockLeft 1, 0 and 3 give
        // stockOnHand 2 and stockLeft 0. A null or empty list leaves all three at 0. Every entry's
        // freeze, and inventory.freeze itself, must be non-null.
        int totalSoh = 0;
        int totalStockLeft = 0;
        int totalFreezeQty = 0;

        // The first entry seeds each minimum so that real values, not the initial zeros, are
        // compared. The loop then revisits that first entry, which cannot lower the result.
        if (inventoryList != null && inventoryList.size() > 0) {
            totalSoh = inventoryList.get(0).stockOnHand;
            totalStockLeft = inventoryList.get(0).stockLeft;
            totalFreezeQty = inventoryList.get(0).freeze.quantity;

            for (DataInventory childInventory : inventoryList) {
                if (totalSoh > childInventory.stockOnHand) {
                    totalSoh = childInventory.stockOnHand;
                }
                if (totalStockLeft > childInventory.stockLeft) {
                    totalStockLeft = childInventory.stockLeft;
                }
                if (totalFreezeQty > childInventory.freeze.quantity) {
                    totalFreezeQty = childInventory.freeze.quantity;
                }
            }
        }

        inventory.stockOnHand = totalSoh;
        inventory.stockLeft = totalStockLeft;
        inventory.freeze.quantity = totalFreezeQty;
    }

    /**
     * Searches the main inventory response with a case-insensitive id match. It returns the first
     * hit, or a new empty DataInventory when nothing matches or no response has arrived, so
     * callers never receive null.
     */
    private DataInventory findInventory(String productInvId) {
        DataInventory resultInventory = new DataInventory();

        if (inventoryResult != null && inventoryResult.data != null) {
            for (DataInventory inventory : inventoryResult.data) {
                if (inventory.productId.equalsIgnoreCase(productInvId)) {
                    resultInventory = inventory;
                    break;
                }
            }
        }

        return resultInventory;
    }

    /**
     * Builds the ids for a pricing or inventory request. The optional product id comes first,
     * followed by similar items that are neither unavailable nor restricted.
     */
    private String[] collectSelectableIds(String productId) {
        List<String> selectableIds = new ArrayList<>();
        String[] resultArray;

        if (productId != null) {

            selectableIds.add(productId);
        }
        if (branchItems != null && !branchItems.isEmpty()) {

            resultArray = new String[branchItems.size() + 1];

            for (ProductListItem item : branchItems) {
                if (!item.unavailable && !item.restricted) {
                    selectableIds.add(item.productId);
                }
            }
        } else {

            resultArray = new String[selectableIds.size()];
        }
        // The returned array is built from the list alone, so its length is the number of ids
        // collected. With productId "A" and items B (ok), C (unavailable) and D (restricted) the
        // result is ["A", "B"]; with productId null only ["B"].
        resultArray = selectableIds.toArray(new String[0]);

        return resultArray;
    }

    /**
     * Ids of the components that are neither unavailable nor restricted, in component order; used
     * for component inventory requests.
     */
    private String[] collectSelectedIds() {
        List<String> selectedIds = new ArrayList<>();

        for (ProductListItem item : selectedItems) {
            if (!item.unavailable && !item.restricted) {
                selectedIds.add(item.productId);
            }
        }

        String[] resultArray = new String[selectedIds.size()];
        selectedIds.toArray(resultArray);
        return resultArray;
    }

    /**
     * Like collectSelectableIds, but it drops only unavailable items and keeps restricted ones.
     * With "A", B (ok), C (unavailable) and D (restricted) the result is ["A", "B", "D"].
     * loadPricing uses it in similar-items mode.
     */
    private String[] collectBranchIds(String productId) {
        List<String> branchIds = new ArrayList<>();
        String[] resultArray;

        if (productId != null) {

            branchIds.add(productId);
        }
        if (branchItems != null && !branchItems.isEmpty()) {

            resultArray = new String[branchItems.size() + 1];

            for (ProductListItem item : branchItems) {
                if (!item.unavailable) {
                    branchIds.add(item.productId);
                }
            }
        } else {

            resultArray = new String[branchIds.size()];
        }
        resultArray = branchIds.toArray(new String[0]);
        return resultArray;
    }

    /**
     * Component ids minus unavailable ones, with restricted components kept; loadPricing uses it
     * in component mode.
     */
    private String[] collectSelectedBranchIds() {
        List<String> selectedBranchIds = new ArrayList<>();

        for (ProductListItem item : selectedItems) {
            if (!item.unavailable) {
                selectedBranchIds.add(item.productId);
            }
        }

        String[] resultArray = new String[selectedBranchIds.size()];
        selectedBranchIds.toArray(resultArray);
        return resultArray;
    }

    /**
     * Opens branch details for the branch id returned by BranchIdUseCase. The add button uses it
     * when the product is unavailable, and the list's action button uses it for unavailable rows.
     */
    private void openBranchDetails() {
        Intent detailsIntent = ServiceLocator.get(AppNavigator.class).branchInformationIntent(context);
        String branchId = ServiceLocator.get(BranchIdUseCase.class).invoke();

        detailsIntent.putExtra("currentFragment", "branchDetails");
        detailsIntent.putExtra("branchDetailsId", branchId);

        startActivity(detailsIntent);
    }

    /**
     * Consumer of fetchInventory's direct subscription. The response always fills
     * branchInventoryMap for the list rows. Only in component mode does it also become the main
     * inventory, start pricing and reveal the bottom bar and the not-in-branch notice; in
     * similar-items mode pricing comes from the subject path instead.
     */
    private void onInventoryLoaded(SuccessResultsInventory inventory) throws Throwable {
        storeBranchInventory(inventory);
        if (!selectedItems.isEmpty()) {
            storeInventory(inventory);
            loadPricing();

            bottomBar.setVisibility(View.VISIBLE);

            for (DataInventory dataInventory : inventory.data) {
                if (!dataInventory.inMyBranch) {
                    ((LinearLayout) rootView.findViewById(ViewIds.not_in_branch_notice)).setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    /**
     * Copies the displayed name, not the model's field, so it copies whatever text the view holds
     * at the time of the click.
     */
    private void copyProductName(View v) {
        ClipboardHelper.copyToClipboard(context, productNameText.getText().toString());

        Toast.makeText(
                context,
                getString(StringIds.product_name_copied),
                Toast.LENGTH_SHORT
        ).show();
    }

    private void copyModelNumber(View v) {
        ClipboardHelper.copyToClipboard(context, modelText.getText().toString());

        Toast.makeText(
                context,
                getString(StringIds.model_number_copied),
                Toast.LENGTH_SHORT
        ).show();
    }

    /**
     * Starts a new detail activity for the clicked list row, passing its itemNumber. The current
     * screen stays on the back stack.
     */
    private void openProductDetails(String itemNumber) {
        Intent openInIntent = new Intent(context, ProductDetailsFragmentActivity.class);

        openInIntent.putExtra("productDetailsHeilerNum", itemNumber);
        openInIntent.putExtra("currentFragment", "productDetails");

        context.startActivity(openInIntent);
    }

    /**
     * Chooses how to request inventory. An unavailable product only closes the waiting popup. A
     * restricted product shows the restricted status. Components are requested in detail form.
     * Otherwise the single product's detail inventory is requested, unless the product data is
     * missing, in which case the activity is closed.
     */
    private void loadProductDetails() {
        if (getActivity() == null) {
            logger.log(LOG_TAG, 'e', "Critical null object getActivity()");
            return;
        }

        if (!isUnavailable) {
            if (isRestricted) {
                showNotAvailable();
                ServiceLocator
                        .get(EntitlementPopUpController.class)
                        .dismissCurrentWaiting();
            } else if (!selectedItems.isEmpty()) {
                String[] productIds = collectSelectedIds();
                fetchInventory(productIds, true);
            } else if (productDetail == null || productDetail.getData() == null) {
                // Missing product data is reported both locally and remotely with the user id, and
                // then the hosting activity is finished, because the rest of the screen reads
                // productDetail.getData().
                logger.logAndReport(
                        LOG_TAG,
                        'e',
                        "Critical null object Product or product.getData = null.",
                        true
                );
                int cuserId = dataManager.getUserIdNumber();
                dataManager.logRemote(
                        LogLevel.error.name(),
                        LOG_TAG,
                        "From getProductDetailsModelFromService, RequesProduct details "
                                + "returns null with UserId: "
                                + cuserId
                );
                getActivity().finish();
            } else {
                fetchInventoryDetail(productDetail.getData().productId);
            }
        } else {
            ServiceLocator
                    .get(EntitlementPopUpController.class)
                    .dismissCurrentWaiting();
        }
    }

    /**
     * getAll chooses the detail inventory level instead of the list level. Only available stock is
     * requested, around the last known location and the stored branch id. An empty id array sends
     * nothing, so no result arrives and onInventoryLoaded does not run.
     */
    private void fetchInventory(String[] productIds, boolean getAll) {
        String[] availability = {AvailabilityStatus.AVAILABLE.toString()};
        ProductDetailController.InventoryLevel level = ProductDetailController.InventoryLevel.INVENTORY_LEVEL_LIST;
        if (getAll) {
            level = ProductDetailController.InventoryLevel.INVENTORY_LEVEL_DETAIL;
        }
        if (productIds.length > 0) {
            Location currentLocation =
                    ServiceLocator.get(LocationProvider.class).getLastLocation();
            String[] mybranchid = {
                    (String) ServiceLocator
                            .get(BranchRepository.class)
                            .getPreferences()
                            .get("my_branch_id")
            };
            // The request runs on the IO scheduler and delivers to the main thread, so
            // onInventoryLoaded can touch views. The subscription goes into compositeSubscription
            // so onPause can clear it.
            compositeSubscription.add(
                    productService.requestInventory(
                            currentLocation,
                            mybranchid,
                            productIds,
                            availability,
                            false,
                            true,
                            level
                    ).subscribeOn(
                            IoSchedulers.io()
                    ).observeOn(
                            MainSchedulers.mainThread()
                    ).subscribe(
                            inventory -> onInventoryLoaded(inventory),
                            throwable -> ignoreError(throwable)
                    )
            );
        }
    }

    /**
     * Sends the single-product detail request and handles no result here. startInventoryFlow
     * subscribes inventorySuccessHandler and inventoryFailureHandler to the controller's subjects
     * before loadProductDetails calls this.
     */
    private void fetchInventoryDetail(String productId) {
        String[] availability = {AvailabilityStatus.AVAILABLE.toString()};
        String[] productIds = {productId};
        Location currentLocation = ServiceLocator.get(LocationProvider.class).getLastLocation();

        String[] mybranchid = {
                (String) ServiceLocator
                        .get(BranchRepository.class)
                        .getPreferences()
                        .get("my_branch_id")
        };
        ProductDetailController.InventoryLevel level = ProductDetailController.InventoryLevel.INVENTORY_LEVEL_DETAIL;
        productService.requestInventoryDetail(
                currentLocation,
                mybranchid,
                productIds,
                null,
                availability,
                false,
                true,
                level
        );
    }

    /**
     * Old inventory subscriptions are dropped before new ones are made, so repeated refreshes do
     * not stack handlers. Without a branch no request is sent and stockOnHand is set to -1, which
     * updateInventoryView treats as "hide the bottom bar".
     */
    private void startInventoryFlow() {
        if (userSession.hasBranch()) {
            unsubscribeInventory();
            inventorySubscription =
                    productService.inventorySubject.subscribe(inventorySuccessHandler);
            inventoryErrorSubscription =
                    productService.inventoryError.subscribe(inventoryFailureHandler);

            loadProductDetails();
        } else {
            // Set default values
            currentInventory.stockOnHand = -1;
        }
    }

    private void loadPricing() {
        // if user does not allow to show price or product is not available then don't load pricing
        if (appSettings.isPricingEnabled() && !isUnavailable) {
            // Earlier pricing subscriptions are dropped first so only one pair of handlers is
            // listening. The handlers are subscribed before fetchPricing sends anything, so they
            // are in place when the response is published.
            unsubscribePricing();
            pricingSubscription =
                    productService
                            .pricingSubject
                            .subscribe(pricingSuccessHandler);

            pricingErrorSubscription =
                    productService
                            .pricingError
                            .subscribe(pricingFailureHandler);

            String productId = productDetail.getData().productId;
            // The default quantity is an Integer unboxed into fetchPricing's long parameter; every
            // id in the request is priced at this same quantity.
            Integer quantity = ServiceLocator.get(RelayState.class).getDefaultQuantity();

            if (!selectedItems.isEmpty()) {
                fetchPricing(collectSelectedBranchIds(), quantity);
            } else {
                fetchPricing(collectBranchIds(productId), quantity);
            }
        } else {
            ServiceLocator
                    .get(EntitlementPopUpController.class)
                    .dismissCurrentWaiting();
            if (priceText != null) {
                // When pricing is disabled or the product is unavailable, the price text is hidden
                // if the settings report the price as visible, and shown otherwise.
                priceText.setVisibility(appSettings.isPriceVisible() ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * With ids, a pricing request goes out for the account. With none, the waiting popup is closed
     * and any earlier pricingResult is republished on pricingSubject, so the success handler
     * subscribed just before redraws from the cached data.
     */
    private void fetchPricing(String[] productIds, long quantity) {
        if (productIds.length > 0) {
            productService.requestPricing(
                    userSession.getAccountId(),
                    productIds,
                    null,
                    quantity
            );
        } else {
            ServiceLocator
                    .get(EntitlementPopUpController.class)
                    .dismissCurrentWaiting();
            // initiate pricing update
            if (pricingResult != null) {
                productService
                        .pricingSubject
                        .onNext(pricingResult);
            }
        }
    }

    /**
     * Subscribes to the item list streams before requesting, so the response is not missed. On
     * success, the similar items are shown and their inventory is fetched: at the detail level for
     * components, or at the list level for the selectable similar items without the product
     * itself.
     */
    private void loadBranchList() {
        branchSubscription =
                productService
                        .itemListSuccess
                        .subscribe(
                                new ActionCallback<List<ProductListItem>>() {
                                    @Override
                                    public void call(List<ProductListItem> branches) {
                                        // branchItems is replaced with the response list. Later
                                        // pricing writes priceText into these same objects, and
                                        // the compare link publishes this list.
                                        branchItems = branches;
                                        showPreviewBranches(branches);
                                        if (!selectedItems.isEmpty()) {
                                            fetchInventory(collectSelectedIds(), true);
                                        } else {
                                            fetchInventory(
                                                    collectSelectableIds(null),
                                                    false
                                            );
                                        }
                                    }
                                }
                        );

        branchErrorSubscription =
                productService
                        .itemListFailure
                        .subscribe(
                                new ActionCallback<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        // On failure an empty list replaces branchItems, so later
                                        // code sees an empty list instead of an older or null one.
                                        branchItems = new ArrayList<>();
                                    }
                                }
                        );
        if (productDetail == null || productDetail.getData() == null) {
            logger.logAndReport(
                    LOG_TAG,
                    'e',
                    "Critical null object Product or product.getData = null.",
                    true
            );
        } else {
            ServiceLocator
                    .get(EntitlementPopUpController.class)
                    .showWaiting(getActivity());
            String query = ProductTextHelper.getSuccessDetailText(productDetail);
            // The request is built from the product name plus a query text derived from the
            // product detail; the three empty strings fill the remaining parameters.
            productService.requestItemList(
                    userSession.getAccountId(),
                    productDetail.getData().name,
                    "",
                    "",
                    "",
                    query,
                    Boolean.TRUE
            );
        }
    }

    /**
     * Shows stock only with a branch and an inventory whose stockOnHand is null or zero or more;
     * -1 from startInventoryFlow hides the bar. The check-inventory button publishes the matching
     * entry from the main response, or an empty one if none matches.
     */
    private void updateInventoryView() {
        if (userSession.hasBranch()) {
            if (currentInventory != null
                    && (currentInventory.stockOnHand == null
                    || currentInventory.stockOnHand >= 0)
            ) {
                checkInventoryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String productId = productDetail.getData().productId;
                        DataInventory inventory = findInventory(productId);
                        inventoryRequests.onNext(inventory);
                    }
                });

                // The first matching case wins: unavailable, then frozen quantity, then stock
                // left, then stock on hand, then out of stock. For example, freeze 0, stockLeft 0
                // and stockOnHand 4 leads to showBackorder(4).
                if (currentInventory.unavailable) {
                    showUnavailableState();
                } else if (currentInventory.freeze.quantity > 0) {
                    showLowStock(currentInventory.freeze.quantity);
                } else if (currentInventory.stockLeft > 0) {
                    showLimitedStock(currentInventory.stockLeft);
                } else if (currentInventory.stockOnHand != null && currentInventory.stockOnHand > 0) {
                    showBackorder(currentInventory.stockOnHand);
                } else {
                    showUnknownStock();
                }

                setContentVisible(true);
            } else setContentVisible(false);
        } else setContentVisible(false);
    }

    /**
     * Must run after onCreateView has looked up every view and after onCreate has loaded the
     * fonts, because each field here is used without a null check.
     */
    private void applyTypefaces() {
        messageText.setTypeface(regularFont);
        brandText.setTypeface(regularFont);
        productNameText.setTypeface(boldFont);
        modelText.setTypeface(boldFont);
        serialText.setTypeface(regularFont);
        priceText.setTypeface(regularFont);
        availabilityText.setTypeface(regularFont);
        calloutText1.setTypeface(regularFont);
        calloutText2.setTypeface(regularFont);
        calloutText3.setTypeface(regularFont);
        calloutText4.setTypeface(regularFont);
        calloutText5.setTypeface(regularFont);
        calloutText6.setTypeface(regularFont);
        calloutText7.setTypeface(regularFont);
        checkInventoryButton.setTypeface(regularFont);
        limitedStockText.setTypeface(boldFont);
        statusText.setTypeface(boldFont);
        inventoryLimitText.setTypeface(boldFont);
        lowStockText.setTypeface(boldFont);
        backorderText.setTypeface(regularFont);
        branchLabel.setTypeface(regularFont);
        subtitleText.setTypeface(regularFont);
        skuText.setTypeface(regularFont);
        titleText.setTypeface(regularFont);
        equipmentTypeTitle.setTypeface(regularFont);
        equipmentTypeDescription.setTypeface(regularFont);
        primaryButton.setTypeface(regularFont);
        addToCartButton.setTypeface(regularFont);
        footerText.setTypeface(boldFont);
    }

    /**
     * Returns early when product data or the activity is missing, which leaves listeners unset and
     * selectedItems null. Otherwise it fills text and images, sets the unavailable and restricted
     * flags, wires each click to its outbound stream, and copies the components into selectedItems
     * last.
     */
    private void bindProductDetails() {
        if (productDetail == null || productDetail.getData() == null || getActivity() == null) {
            return;
        }

        brandText.setVisibility(View.GONE);
        productNameText.setText(productDetail.getData().name);
        modelText.setText(productDetail.getData().modelNumber);
        serialText.setText(productDetail.getData().serialNumber);

        ImageLoader imgLoader =
                ServiceLocator.get(ImageLoader.class);
        imgLoader.loadUrl(
                context,
                productDetail.getData().imageUrl,
                productImage
        );

        productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showZoomedImage(productImage);
            }
        });

        // Method references make each icon copy the current text of its view when clicked.
        copyNameIcon.setOnClickListener(this::copyProductName);
        copyModelIcon.setOnClickListener(this::copyModelNumber);

        showCallouts(productDetail.getData().getCallouts());

        // Draws the price area from currentPricing as it stands now, which is the empty default on
        // first bind. A later applyPricing or a visibility change redraws it.
        RelayState g = ServiceLocator.get(RelayState.class);
        if (g.isPriceVisible()) {
            showPriceDisplay();
        } else {
            showPriceUnavailable();
        }

        BranchRepository bSession = ServiceLocator.get(BranchRepository.class);
        if (!bSession.hasBranch()) {
            // Without a branch, an info banner asks the user to choose one; its action opens
            // branch lookup through branchSettingsListener.
            showInfoBanner(
                    context.getResources().getString(StringIds.no_branch_message),
                    context.getResources().getString(StringIds.select_branch_action),
                    branchSettingsListener
            );
        }

        branchSelectorIcon.setOnClickListener(branchLookupListener);
        bottomBar.setVisibility(View.VISIBLE);

        // These flags are read later by loadProductDetails, loadPricing and the add button, so
        // they must be set before onResume triggers refreshData.
        isUnavailable = productDetail.getData().isUnavailable();
        isRestricted = productDetail.getData().isRestricted();

        if (isUnavailable) {
            CharSequence text = context.getText(StringIds.view_branch_details);
            addToCartButton.setText(text);
        }

        // Click handling is checked in order. An unavailable product opens branch details. A
        // hidden price publishes the view on addToCartRequests. An order entitlement publishes a
        // cart item with the trimmed quantity text. Otherwise an error banner is shown.
        addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isUnavailable) {
                    openBranchDetails();
                } else if (!appSettings.isPriceVisible()) {
                    addToCartRequests.onNext(v);
                } else if (appSettings.getEntitlements().canOrder) {
                    String productHellerNum = ProductIdExtractor.getProductId(productDetail);
                    addItemRequests.onNext(
                            CartItemFactory.create(
                                    productHellerNum,
                                    quantityInput.getText().toString().trim()
                            )
                    );
                } else {
                    showErrorBanner(getActivity().getResources().getString(StringIds.ordering_not_allowed));
                }
            }
        });

        // Each optional section is hidden when the product lacks it; otherwise a click publishes
        // the clicked view on that section's stream.
        if (!productDetail.getData().hasDetails) {
            detailsLayout.setVisibility(View.GONE);
        } else {
            detailsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    detailsRequests.onNext(v);
                }
            });
        }

        if (!productDetail.getData().hasWarranty) {
            warrantyLayout.setVisibility(View.GONE);
        } else {
            warrantyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    warrantyRequests.onNext(v);
                }
            });
        }

        if (!productDetail.getData().hasDocuments) {
            documentLayout.setVisibility(View.GONE);
        } else {
            documentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    documentRequests.onNext(v);
                }
            });
        }

        if (!productDetail.getData().hasSpecs) {
            specLayout.setVisibility(View.GONE);
        } else {
            specLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    specRequests.onNext(v);
                }
            });
        }

        // Without an "Equipment Type" attribute both sections are hidden. Equipment whose "AHRI -
        // Usage" equals "packaged", ignoring case, shows only the type search, which publishes
        // "Packaged". Otherwise "Straight Cool" or "Heat Pump" equipment shows both search and
        // filter, and anything else hides both.
        if (!productDetail.getData().getAttributes().containsKey("Equipment Type")) {
            equipmentTypeLayout.setVisibility(View.GONE);
            filterLayout.setVisibility(View.GONE);
        } else if (productDetail.getData().isEquipment
                && productDetail.getData().getAttributes().containsKey("AHRI - Usage")
                && ((String) productDetail.getData().getAttributes().get("AHRI - Usage")).equalsIgnoreCase("packaged")
        ) {
            equipmentTypeTitle.setText(context.getResources().getString(StringIds.search_packaged_units));
            equipmentTypeLayout.setVisibility(View.VISIBLE);
            filterLayout.setVisibility(View.GONE);
            equipmentTypeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("equipmentType", "Packaged");
                    addBrandParam(params);
                    equipmentTypeRequests.onNext(params);
                }
            });
        } else {
            String equipmentType = (String) productDetail.getData().getAttributes().get("Equipment Type");
            if (productDetail.getData().isEquipment
                    && equipmentType != null
                    && equipmentType.equals("Straight Cool")
            ) {
                equipmentTypeTitle.setText(context.getResources().getString(StringIds.search_straight_cool_units));
                equipmentTypeDescription.setText(context.getResources().getString(StringIds.filter_straight_cool_units));
                equipmentTypeLayout.setVisibility(View.VISIBLE);
                filterLayout.setVisibility(View.VISIBLE);
            } else if (productDetail.getData().isEquipment
                    && equipmentType != null
                    && equipmentType.equals("Heat Pump")
            ) {
                equipmentTypeTitle.setText(context.getResources().getString(StringIds.search_heat_pump_units));
                equipmentTypeDescription.setText(
                        context.getResources().getString(StringIds.filter_heat_pump_units)
                );
                equipmentTypeLayout.setVisibility(View.VISIBLE);
                filterLayout.setVisibility(View.VISIBLE);
            } else {
                equipmentTypeLayout.setVisibility(View.GONE);
                filterLayout.setVisibility(View.GONE);
            }

            // These listeners are attached even when the layouts are hidden above; they capture
            // equipmentType as read from the attributes, which may be null.
            equipmentTypeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("equipmentType", equipmentType);
                    addBrandParam(params);
                    equipmentTypeRequests.onNext(params);
                }
            });

            filterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFilterPanel(equipmentType);
                }
            });
        }

        descriptionWebView.getSettings().setJavaScriptEnabled(true);
        String html =
                getResources().getString(StringIds.description_html_header) +
                        productDetail.getData().descriptionHtml +
                        getResources().getString(StringIds.description_html_footer);
        html = html.replace("href=\"http://", "");
        html = html.replace("<li></li>", "");
        descriptionWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

        quantityInput.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(
                            TextView v,
                            int actionId,
                            KeyEvent event
                    ) {
                        // Only action id 6 is handled. An empty entry or a negative number is
                        // reset to "1" and the field loses focus; zero and positive values are
                        // kept. Returning false in both branches leaves the default editor
                        // behaviour in place.
                        if (actionId == 6) {
                            if (quantityInput.getText().toString().trim().equals("") ||
                                    Integer.parseInt(quantityInput.getText().toString()) < 0) {
                                quantityInput.setText("1");
                                quantityInput.clearFocus();
                                quantityInput.setCursorVisible(false);
                            }
                            return false;
                        }
                        return false;
                    }
                });

        // The flag matches when its lowercased text contains "y"; for example "Yes" shows the
        // section. A click opens a web view screen with a fixed page address, and otherwise the
        // section is hidden and its listener removed.
        if (productDetail.getData().prop65.toLowerCase(Locale.getDefault()).contains("y")) {
            prop65Layout.setVisibility(View.VISIBLE);
            prop65Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent propIntent =
                            ServiceLocator
                                    .get(AppNavigator.class)
                                    .webViewIntent(context);

                    propIntent.putExtra(
                            "urlString",
                            "https://docs.example/legal/prop-65.html"
                    );
                    context.startActivity(propIntent);
                }
            });
        } else {
            prop65Layout.setVisibility(View.GONE);
            prop65Layout.setOnClickListener(null);
        }
        // Set only here; every later choice between component mode and similar-items mode depends
        // on this list being non-empty.
        selectedItems = productDetail.getData().getComponents();
    }

    /**
     * Only the bottom bar is toggled; the rest of the content stays as it is.
     */
    private void setContentVisible(boolean visible) {
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Toggles the heating filter card. When the card is hidden, a fresh filter layout with
     * capacity and efficiency spinners is inflated into the card and shown; when it is visible,
     * the card is hidden.
     */
    private void showFilterPanel(String equipmentType) {
        final CardView heatingBox =
                filterLayout.findViewById(ViewIds.heating_filter_card);

        if (heatingBox.getVisibility() == View.GONE && getActivity() != null) {
            final View firstFilterLayout =
                    LayoutInflater
                            .from(context)
                            .inflate(
                                    LayoutIds.heating_filter_layout,
                                    null
                            );

            LinearLayout topLayout = firstFilterLayout.findViewById(ViewIds.capacity_filter);
            TextView titleTxtView =
                    topLayout.findViewById(ViewIds.filter_title);
            titleTxtView.setTypeface(FontLoader.getRegularFont(getActivity()));
            titleTxtView.setText(getActivity().getResources().getString(StringIds.capacity_filter_title));
            topLayout.setVisibility(View.VISIBLE);

            final TextListAdapter adpater =
                    new TextListAdapter(
                            getActivity(),
                            new ArrayList<String>(
                                    Arrays.asList(
                                            getResources().getStringArray(ArrayIds.capacity_ranges)
                                    )
                            )
                    );

            final Spinner capacitySpinner =
                    topLayout.findViewById(ViewIds.filter_spinner);
            capacitySpinner.setAdapter(adpater);

            TextView descriptionText = heatingBox.findViewById(ViewIds.heating_filter_description);
            descriptionText.setTypeface(regularFont);

            LinearLayout bottomLayout =
                    firstFilterLayout.findViewById(ViewIds.efficiency_filter);

            final TextListAdapter efficiencyAdapter =
                    new TextListAdapter(
                            getActivity(),
                            new ArrayList<String>(
                                    Arrays.asList(
                                            getResources().getStringArray(ArrayIds.efficiency_ranges)
                                    )
                            )
                    );

            final Spinner efficiencySpinner =
                    bottomLayout.findViewById(ViewIds.filter_spinner);
            efficiencySpinner.setAdapter(efficiencyAdapter);

            TextView efficiencyTitle =
                    bottomLayout.findViewById(ViewIds.filter_title);
            efficiencyTitle.setTypeface(FontLoader.getRegularFont(getActivity()));
            efficiencyTitle.setText(getActivity().getResources().getString(StringIds.efficiency_filter_title));

            LinearLayout placeHolderlayout =
                    heatingBox.findViewById(ViewIds.heating_filter_container);
            // Earlier filter layouts are removed first, so reopening the card shows a single,
            // freshly reset set of spinners.
            placeHolderlayout.removeAllViews();

            // make sure we make it visible
            heatingBox.setVisibility(View.VISIBLE);
            AppUtils.fadeIn(heatingBox);
            placeHolderlayout.addView(firstFilterLayout);

            // add the check click event of the panel
            Button check = (Button) heatingBox.findViewById(ViewIds.heating_filter_apply);
            // Apply reads the current selection of both spinners, converting each into a minimum
            // and maximum pair. It adds the equipment type and brand, hides the card, and
            // publishes the map on heatingFilterRequests.
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("afue_min", AppUtils.getPairForSpinner(efficiencySpinner).first);
                    params.put("afue_max", AppUtils.getPairForSpinner(efficiencySpinner).second);
                    params.put("output_heating_capacity_min", AppUtils.getRangeForSpinner(capacitySpinner).first);
                    params.put("output_heating_capacity_max", AppUtils.getRangeForSpinner(capacitySpinner).second);
                    params.put("equipmentType", equipmentType);
                    addBrandParam(params);
                    heatingBox.setVisibility(View.GONE);
                    heatingFilterRequests.onNext(params);
                }
            });
        } else {
            // Closing path: the card becomes GONE and the fadeIn helper is still called on it.
            heatingBox.setVisibility(View.GONE);
            AppUtils.fadeIn(heatingBox);
        }
    }

    /**
     * Requires the activity, because the button label is read through it. It bolds the price text
     * and shows either the formatted price or the call-for-pricing text, and sets the add button
     * to its add-to-cart label.
     */
    private void showPriceDisplay() {
        if (getActivity() == null) {
            logger.log(LOG_TAG, 'e', "Critical null object getActivity()");
            return;
        }

        priceIcon.setVisibility(View.GONE);
        priceText.setVisibility(View.VISIBLE);
        priceText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        priceText.setTypeface(priceText.getTypeface(), Typeface.BOLD);

        // A price of zero or less, or the showGetPricing flag, selects call for pricing. For
        // example, price 0 with the flag false still shows call for pricing, while 12.5 with the
        // flag false shows the formatted 12.5.
        if (!(currentPricing.price > 0) || currentPricing.showGetPricing) {
            priceText.setText(context.getText(StringIds.call_for_pricing));
        } else {
            setPriceText(priceText, currentPricing);
            priceText.setVisibility(View.VISIBLE);
            priceText.setTextColor(AppUtils.getColorCompat(context,
                    ColorIds.price_text));
        }

        addToCartButton.setText(getActivity().getResources().getString(StringIds.add_to_cart));
    }
    /**
     * Shows the sign-in price text with its icon and relabels the add button to ask for pricing.
     * It reads resources through getActivity() without the null check that showPriceDisplay makes.
     */
    private void showPriceUnavailable() {
        priceIcon.setVisibility(View.VISIBLE);
        priceText.setVisibility(View.VISIBLE);
        priceText.setTypeface(priceText.getTypeface(), Typeface.NORMAL);
        priceText.setText(getActivity().getResources().getString(StringIds.sign_in_for_pricing));

        priceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt dialog appears only when entitlements exist, allow requesting
                // pricing, and the prompt has not been shown before. The prompt is marked as shown
                // before the dialog opens. In every other case the click publishes straight to
                // addToCartRequests.
                if (appSettings.getEntitlements() != null &&
                        appSettings.getEntitlements().canRequestPricing &&
                        !appSettings.isPricingPromptShown()
                ) {
                    appSettings.markPricingPromptShown();
                    DialogHelper.showWithAction(
                            context,
                            StringIds.pricing_prompt_title,
                            StringIds.pricing_prompt_message,
                            createAddAction(v)
                    );
                } else {
                    addToCartRequests.onNext(v);
                }
            }
        });
        addToCartButton.setText(getActivity().getResources().getString(StringIds.get_pricing));
    }

    /**
     * Lists the given components with inventory from branchInventoryMap and hides the compare
     * link. A null list changes nothing. An empty list hides both the container and the recycler
     * view.
     */
    private void showInventoryList(List<ProductListItem> models) {
        if (models == null) {
            return;
        }

        TextView availabilityTitle = rootView.findViewById(ViewIds.availability_title);
        availabilityTitle.setTypeface(boldFont);
        availabilityTitle.setText(StringIds.included_components_title);

        TextView comparelink = rootView.findViewById(ViewIds.compare_link);
        comparelink.setVisibility(View.GONE);

        RecyclerView productRecyclerView = rootView.findViewById(ViewIds.product_recycler_view);
        detailsAdapter =
                new ProductAvailabilityAdapter(
                        getActivity(),
                        models,
                        true,
                        branchInventoryMap
                );

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        productRecyclerView.setLayoutManager(layoutManager);
        productRecyclerView.setAdapter(detailsAdapter);

        LinearLayout availabilityView = rootView.findViewById(ViewIds.availability_container);
        availabilityView.setVisibility(
                models.size() > 0 ? View.VISIBLE : View.GONE
        );

        productRecyclerView.setVisibility(
                models.size() > 0 ? View.VISIBLE : View.GONE
        );

        // The adapter was just replaced, so its click streams are subscribed again here.
        subscribeBranchSelection();
    }

    /**
     * Maps the product's callouts onto seven fixed text views, hiding all of them before filling
     * any.
     */
    private void showCallouts(List<Callouts> callouts) {
        if (callouts.size() > 0) {
            calloutsLayout.setVisibility(View.VISIBLE);
            LinkedList<TextView> callOutList = new LinkedList<TextView>();

            callOutList.add(calloutText1);
            callOutList.add(calloutText2);
            callOutList.add(calloutText3);
            callOutList.add(calloutText4);
            callOutList.add(calloutText5);
            callOutList.add(calloutText6);
            callOutList.add(calloutText7);

            for (TextView callout : callOutList) {
                callout.setVisibility(View.GONE);
            }

            for (
                    int i = 0, l = callouts.size(); i < l && !callOutList.isEmpty(); i++
            ) {
                TextView callout = callOutList.pop();
                // the third callout skips two slots of the layout
                if (i == 2) {
                    // The third callout skips two slots: callout 0 goes to text 1, 1 to text 2, 2
                    // to text 5, 3 to text 6 and 4 to text 7. The pool is then empty, so at most
                    // five callouts are shown and any beyond the fifth are dropped.
                    callout = callOutList.pop();
                    callout = callOutList.pop();
                }
                // A callout without a color falls back to the named color "grey". A non-null color
                // must be text that Color.parseColor accepts, or this throws.
                callout.setTextColor(
                        Color
                                .parseColor(
                                        callouts.get(i).getColor() == null ?
                                                "grey" :
                                                callouts.get(i).getColor()
                                )
                );
                callout.setText(callouts.get(i).getText());
                callout.setVisibility(View.VISIBLE);
            }
        } else {
            calloutsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Formats pricing.price through AppUtils.formatPrice; callers reach it only after checking
     * that the price is above zero.
     */
    private void setPriceText(TextView priceText, DataPricing pricing) {
        String formattedPrice = AppUtils.formatPrice(pricing.price.floatValue());
        priceText.setText(formattedPrice);
    }

    /**
     * Frozen quantity view: every other stock line is hidden. The limit text shows the quantity
     * and the current branch name, and the check-inventory button stays available.
     */
    private void showLowStock(int availability) {
        statusText.setVisibility(View.GONE);
        limitedStockText.setVisibility(View.GONE);
        backorderText.setVisibility(View.GONE);
        lowStockText.setVisibility(View.GONE);

        inventoryLimitText.setVisibility(View.VISIBLE);
        checkInventoryButton.setVisibility(View.VISIBLE);

        String text = String.format(
                getString(StringIds.freeze_quantity_format),
                String.valueOf(availability),
                userSession.getBranchName());
        inventoryLimitText.setText(text);
    }
    /**
     * Unavailable product: the status shows the branch details text and the check-inventory button
     * is hidden.
     */
    private void showUnavailableState() {
        checkInventoryButton.setVisibility(View.GONE);
        lowStockText.setVisibility(View.GONE);
        inventoryLimitText.setVisibility(View.GONE);
        backorderText.setVisibility(View.GONE);
        limitedStockText.setVisibility(View.GONE);

        CharSequence text = context.getText(StringIds.view_branch_details);
        statusText.setText(text);
        statusText.setVisibility(View.VISIBLE);
    }

    /**
     * Stock-left view: one line names the current branch and another shows the quantity through
     * the stock-on-hand format. The quantity passed in is stockLeft, not stockOnHand.
     */
    private void showLimitedStock(int availability) {
        inventoryLimitText.setVisibility(View.GONE);
        backorderText.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);

        String text = String.format(
                getString(StringIds.branch_stock_format),
                userSession.getBranchName());
        limitedStockText.setText(text);
        limitedStockText.setVisibility(View.VISIBLE);
        checkInventoryButton.setVisibility(View.VISIBLE);

        text = String.format(
                getString(StringIds.stock_on_hand_format),
                String.valueOf(availability));
        lowStockText.setText(text);
        lowStockText.setVisibility(View.VISIBLE);
    }

    /**
     * Restricted product: every stock line and the check-inventory button are hidden, and the
     * status shows the restricted text.
     */
    private void showNotAvailable() {
        checkInventoryButton.setVisibility(View.GONE);
        lowStockText.setVisibility(View.GONE);
        inventoryLimitText.setVisibility(View.GONE);
        backorderText.setVisibility(View.GONE);
        limitedStockText.setVisibility(View.GONE);

        statusText.setText(context.getText(StringIds.product_restricted));
        statusText.setVisibility(View.VISIBLE);
    }

    /**
     * Reached when no count is positive and the product is not unavailable; the status shows the
     * out-of-stock text.
     */
    private void showUnknownStock() {
        checkInventoryButton.setVisibility(View.GONE);
        lowStockText.setVisibility(View.GONE);
        inventoryLimitText.setVisibility(View.GONE);
        backorderText.setVisibility(View.GONE);
        limitedStockText.setVisibility(View.GONE);

        statusText.setText(context.getText(StringIds.out_of_stock));
        statusText.setVisibility(View.VISIBLE);
    }

    /**
     * Shows similar items with a compare link and inventory from branchInventoryMap. A null list
     * changes nothing.
     */
    private void showPreviewBranches(List<ProductListItem> models) {
        if (models == null) {
            return;
        }

        TextView availabilityTitle = rootView.findViewById(ViewIds.availability_title);
        availabilityTitle.setTypeface(boldFont);
        availabilityTitle.setText(StringIds.similar_products_title);

        TextView comparelink = rootView.findViewById(ViewIds.compare_link);
        comparelink.setTypeface(regularFont);
        comparelink.setText(StringIds.compare_products);
        // The compare request carries the full branchItems list and the shared inventory map as
        // they stand at click time, not only the three rows shown.
        comparelink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CompareRequest bundle =
                        new CompareRequest();
                bundle.products = branchItems;
                bundle.inventory = branchInventoryMap;
                compareRequests.onNext(bundle);
            }
        });
        comparelink.setVisibility(View.VISIBLE);

        RecyclerView productRecyclerView = rootView.findViewById(ViewIds.product_recycler_view);
        // At most three rows are shown: five items give rows 0 to 2, and two items give both.
        detailsAdapter =
                new ProductAvailabilityAdapter(
                        getActivity(),
                        models.subList(0, Math.min(models.size(), 3)),
                        branchInventoryMap
                );

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        productRecyclerView.setLayoutManager(layoutManager);
        productRecyclerView.setAdapter(detailsAdapter);

        LinearLayout availabilityView = rootView.findViewById(ViewIds.availability_container);
        // Visibility follows the full list size, so the section appears whenever any item exists,
        // even though the rows shown are capped at three.
        availabilityView.setVisibility(
                models.size() > 0 ? View.VISIBLE : View.GONE
        );

        productRecyclerView.setVisibility(
                models.size() > 0 ? View.VISIBLE : View.GONE
        );

        subscribeBranchSelection();
    }

    /**
     * Stock-on-hand view: the branch line appears and the backorder line shows the stockOnHand
     * count. The inventory limit and low stock lines are hidden.
     */
    private void showBackorder(int availability) {
        statusText.setVisibility(View.GONE);
        inventoryLimitText.setVisibility(View.GONE);
        lowStockText.setVisibility(View.GONE);
        checkInventoryButton.setVisibility(View.VISIBLE);

        String text = String.format(
                getString(StringIds.branch_stock_format),
                userSession.getBranchName());
        limitedStockText.setText(text);
        limitedStockText.setVisibility(View.VISIBLE);

        text = String.format(
                getString(StringIds.backorder_format),
                String.valueOf(availability));
        backorderText.setText(text);
        backorderText.setVisibility(View.VISIBLE);
    }

    /**
     * Wraps the publish step in a Kotlin Function0 so DialogHelper can run it when the prompt's
     * action is chosen.
     */
    private Function0<Unit> createAddAction(final View view) {
        return new Function0<Unit>() {
            @Override
            public Unit invoke() {
                addToCartRequests.onNext(view);
                return null;
            }
        };
    }

    /**
     * Each pricing visibility change switches the price area between the shown and sign-in states
     * and reloads pricing. If a list adapter already exists with both click streams, its row
     * subscriptions are rebuilt too, because onPause dropped them.
     */
    private void subscribePricingSettings() {
        settingsSubscription =
                dataManager
                        .pricingVisibilityChanges
                        .subscribe(new ActionCallback<Boolean>() {
                            @Override
                            public void call(Boolean shown) {
                                if (shown) {
                                    showPriceDisplay();
                                } else {
                                    showPriceUnavailable();
                                }
                                loadPricing(); // initiate pricing update
                            }
                        });
        if (detailsAdapter != null
                && detailsAdapter.itemClicks != null
                && detailsAdapter.actionClicks != null
        ) {
            subscribeBranchSelection();
        }
    }

    /**
     * Requires a non-null detailsAdapter. A row click opens that item's own detail screen. An
     * action click on an available item publishes a cart item with quantity "1"; on an unavailable
     * item it opens branch details. Other object types are ignored.
     */
    private void subscribeBranchSelection() {
        adapterClickSubscription =
                detailsAdapter
                        .itemClicks
                        .subscribe(new ActionCallback<ProductListItem>() {
                            @Override
                            public void call(ProductListItem branch) {
                                openProductDetails(branch.itemNumber);
                            }
                        });
        adapterSelectSubscription =
                detailsAdapter
                        .actionClicks
                        .subscribe(new ActionCallback<Object>() {
                            @Override
                            public void call(Object branch) {
                                if (branch instanceof ProductListItem &&
                                        !((ProductListItem) branch).unavailable
                                ) {
                                    String productHellerNum =
                                            ProductIdExtractor.getProductId((ProductListItem) branch);
                                    addItemRequests.onNext(
                                            CartItemFactory.create(
                                                    productHellerNum,
                                                    "1"
                                            )
                                    );
                                } else if (branch instanceof ProductListItem) {
                                    openBranchDetails();
                                }
                            }
                        });
    }

    /**
     * A new map replaces a non-empty one instead of being cleared. In component mode the main
     * inventory is the per-field minimum across the response. Otherwise it is this product's
     * entry, or a blank one tagged with its id. The stock view is then redrawn.
     */
    private void storeInventory(SuccessResultsInventory inventory) {
        if (inventoryByBranch.size() > 0) {
            inventoryByBranch = new LinkedHashMap<>();
        }

        for (int i = 0, l = inventory.data.size(); i < l; i++) {
            inventoryByBranch.put(
                    inventory.data.get(i).productId,
                    inventory.data.get(i)
            );
        }

        if (!selectedItems.isEmpty()) {
            currentInventory = new DataInventory();
            applyMinimumInventory(currentInventory, inventory.data);
        } else {
            if (inventoryByBranch.get(productDetail.getData().productId) != null) {
                currentInventory = inventoryByBranch.get(productDetail.getData().productId);
            } else {
                currentInventory = new DataInventory();
                currentInventory.productId = productDetail.getData().productId;
            }
        }

        updateInventoryView();
    }

    /**
     * Same refill rule as storeInventory: a non-empty map is swapped for a new instance, so a map
     * instance handed out earlier keeps its old entries.
     */
    private void storeBranchInventory(SuccessResultsInventory inventory) {
        if (branchInventoryMap.size() > 0) {
            branchInventoryMap = new LinkedHashMap<>();
        }

        for (int i = 0, l = inventory.data.size(); i < l; i++) {
            branchInventoryMap.put(
                    inventory.data.get(i).productId,
                    inventory.data.get(i)
            );
        }
    }

    /**
     * Indexes the response by product id. In component mode prices are summed across components.
     * In similar-items mode the product's own price is picked and the similar rows get their price
     * texts. The price area is then redrawn from currentPricing.
     */
    private void applyPricing(SuccessResultsPricing pricingResult) {
        LinkedHashMap<String, DataPricing> pricingMap = new LinkedHashMap<>();

        for (int i = 0, l = pricingResult.data.size(); i < l; i++) {
            pricingMap.put(
                    pricingResult.data.get(i).productId,
                    pricingResult.data.get(i)
            );
        }

        if (!selectedItems.isEmpty()) {
            applyCartPricing(pricingMap);
        } else {
            selectPricing(pricingMap);
            applyBranchPricing(pricingMap);
        }

        showPriceDisplay();
    }

    /**
     * Row prices are filled only when the first similar item has an entry in the response, which
     * is taken as a sign that the items were priced. Priced rows get a formatted price and the
     * rest get call for pricing; the preview list is then redrawn.
     */
    private void applyBranchPricing(LinkedHashMap<String, DataPricing> pricingMap) {
        if (branchItems == null || branchItems.isEmpty()) {
            return;
        }

        boolean willPropagatePricingToBranches = false;

        if (pricingMap.get(branchItems.get(0).productId) != null) {
            willPropagatePricingToBranches = true;
            for (int i = 0; i < branchItems.size(); i++) {
                DataPricing pricing =
                        pricingMap.get(branchItems.get(i).productId);
                if (pricing != null &&
                        pricing.price > 0 &&
                        !pricing.showGetPricing
                ) {
                    branchItems
                            .get(i).priceText = AppUtils.formatPrice(pricing.price.floatValue());
                } else {
                    branchItems
                            .get(i).priceText = context.getString(StringIds.call_for_pricing);
                }
            }
        }

        if (willPropagatePricingToBranches) {
            showPreviewBranches(branchItems);
        }
    }

    /**
     * Adds a "brand" entry to search parameters when the product has a Brand attribute; otherwise
     * the map is left without a brand.
     */
    private void addBrandParam(HashMap<String, Object> params) {
        if (productDetail.getData().getAttributes().get("Brand") != null) {
            params.put("brand", productDetail.getData().getAttributes().get("Brand"));
        }
    }

    /**
     * Sums price times quantity over all components, with a missing quantity counting as 1. Each
     * row gets its own subtotal text. If any component lacks a usable price, the total becomes 0
     * so the header shows call for pricing.
     */
    private void applyCartPricing(LinkedHashMap<String, DataPricing> pricingMap) {
        if (selectedItems == null || selectedItems.isEmpty()) {
            return;
        }

        boolean syncPricing = false;
        float totalPricing = 0f;
        String errorMessage = "";
        boolean isError = false;
        boolean showGetPricing = false;
        boolean hasImcompletePricing = false;

        for (int i = 0; i < selectedItems.size(); i++) {
            DataPricing pricing = pricingMap.get(selectedItems.get(i).productId);
            if (pricing != null &&
                    pricing.price > 0 &&
                    !pricing.showGetPricing
            ) {
                int qty = 1;
                if (selectedItems.get(i).quantity != null) {
                    qty = selectedItems.get(i).quantity;
                }
                // Example: components priced 10.0 at quantity 2 and 5.0 with no quantity give
                // subtotals 20.0 and 5.0, so the total is 25.0 when every component is priced.
                float subPricing = pricing.price * qty;
                totalPricing += subPricing;
                selectedItems
                        .get(i).priceText = AppUtils.formatPrice(subPricing);
            } else {
                // isError, showGetPricing and errorMessage are rewritten on every unpriced
                // component. They end up holding the values from the last unpriced component in
                // list order.
                if (pricing != null && pricing.hasError()) {
                    isError = true;
                } else isError = false;

                if (pricing != null && pricing.showGetPricing) {
                    showGetPricing = true;
                    hasImcompletePricing = true;
                } else {
                    showGetPricing = false;
                }

                if (isError) {
                    errorMessage = pricing.errorMessage;
                }

                selectedItems
                        .get(i).priceText = context.getString(StringIds.call_for_pricing);
                hasImcompletePricing = true;
            }
            syncPricing = true;
        }

        if (hasImcompletePricing) {
            totalPricing = 0f;
        }

        // syncPricing is set on any pass through the loop, so with at least one component the
        // total is stored and the components list is redrawn with the new row texts.
        if (syncPricing) {
            updatePricing(totalPricing, isError, showGetPricing, errorMessage);
            showInventoryList(selectedItems);
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragment_product_details;
    }

    /**
     * Gets the services, fonts, outbound subjects, host listener and settings. context is set
     * before the activity check; when the activity is missing, the early return leaves every other
     * field unset.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        if (getActivity() == null) {
            logger.log(LOG_TAG, 'e', "Critical null object getActivity()");
            return;
        }

        dataManager =
                ServiceLocator.get(ContractorAssistController.class);
        logger =
                ServiceLocator.get(Logger.class);
        logger.log(LOG_TAG, 'd', "ProductDetailsFragment created");
        productService =
                ServiceLocator.get(ProductDetailController.class);
        userSession =
                ServiceLocator.get(BranchRepository.class);
        regularFont = FontLoader.getRegularFont(getActivity());
        boldFont = FontLoader.getBoldFontDefault(getActivity());

        addToCartRequests = Subject2.create();
        refreshRequests = Subject2.create();
        addItemRequests = Subject2.create();
        detailsRequests = Subject2.create();
        warrantyRequests = Subject2.create();
        inventoryRequests = Subject2.create();
        documentRequests = Subject2.create();
        specRequests = Subject2.create();
        equipmentTypeRequests = Subject2.create();
        heatingFilterRequests = Subject2.create();
        compareRequests = Subject2.create();

        // The hosting activity must implement ValidationListener; the lifecycle methods call it
        // without checks.
        hostListener = (ValidationListener) getActivity();

        appSettings = ServiceLocator.get(RelayState.class);
    }

    /**
     * Inflates the layout, looks up every view, and sets the starting visibility: no price text,
     * no bottom bar, no banner, no primary button. Fonts are applied and product data bound last,
     * after all lookups.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        rootView =
                inflater.inflate(
                        getLayoutId(),
                        container,
                        false
                );
        dimOverlay = rootView.findViewById(ViewIds.dim_overlay);
        // The overlay's foreground starts fully transparent. Any touch on it resets it to
        // transparent, and returning false lets the touch continue to the views below.
        dimOverlay.getForeground().setAlpha(0);
        dimOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dimOverlay.getForeground().setAlpha(0);
                return false;
            }
        });

        htmlWebView = rootView.findViewById(ViewIds.html_web_view);
        htmlWebView.getSettings()
                .setJavaScriptEnabled(true);
        htmlWebView.setWebViewClient(htmlWebViewClient);
        // The bridge is added under the name HtmlViewer, which must match the object name used in
        // the script injected by onPageFinished.
        htmlBridge = new HtmlBridge(context);
        htmlWebView.addJavascriptInterface(htmlBridge, "HtmlViewer");

        contentLayout = rootView.findViewById(ViewIds.content_layout);
        contentLayout.setVisibility(View.VISIBLE);

        brandText = rootView.findViewById(ViewIds.brand_text);
        productNameText = rootView.findViewById(ViewIds.product_name_text);
        modelText = rootView.findViewById(ViewIds.model_number_text);
        copyNameIcon = rootView.findViewById(ViewIds.copy_name_icon);
        copyModelIcon = rootView.findViewById(ViewIds.copy_model_icon);
        serialText = rootView.findViewById(ViewIds.serial_text);
        productImage = rootView.findViewById(ViewIds.product_image);
        secondaryImage = rootView.findViewById(ViewIds.secondary_image);
        secondaryImage.setVisibility(View.VISIBLE);
        priceLayout = rootView.findViewById(ViewIds.price_layout);
        priceLayout.setVisibility(View.VISIBLE);
        priceIcon = rootView.findViewById(ViewIds.price_icon);
        priceText = rootView.findViewById(ViewIds.price_text);
        priceText.setVisibility(View.GONE);
        availabilityText = rootView.findViewById(ViewIds.availability_text);
        quantityInput = rootView.findViewById(ViewIds.quantity_input);
        calloutsLayout = rootView.findViewById(ViewIds.callouts_layout);
        calloutText1 = rootView.findViewById(ViewIds.callout_text_1);
        calloutText2 = rootView.findViewById(ViewIds.callout_text_2);
        calloutText3 = rootView.findViewById(ViewIds.callout_text_3);
        calloutText4 = rootView.findViewById(ViewIds.callout_text_4);
        calloutText5 = rootView.findViewById(ViewIds.callout_text_5);
        calloutText6 = rootView.findViewById(ViewIds.callout_text_6);
        calloutText7 = rootView.findViewById(ViewIds.callout_text_7);
        bottomBar = rootView.findViewById(ViewIds.bottom_bar);
        bottomBar.setVisibility(View.GONE);

        checkInventoryButton = rootView.findViewById(ViewIds.check_inventory_button);
        limitedStockText = rootView.findViewById(ViewIds.limited_stock_text);
        statusText = rootView.findViewById(ViewIds.status_text);
        branchSelectorIcon = rootView.findViewById(ViewIds.branch_selector_icon);
        inventoryLimitText = rootView.findViewById(ViewIds.inventory_limit_text);
        lowStockText = rootView.findViewById(ViewIds.low_stock_text);
        backorderText = rootView.findViewById(ViewIds.backorder_text);
        primaryButton = rootView.findViewById(ViewIds.primary_button);
        primaryButton.setVisibility(View.GONE);
        addToCartButton = rootView.findViewById(ViewIds.add_to_cart_button);
        detailsLayout = rootView.findViewById(ViewIds.details_layout);
        branchLabel = rootView.findViewById(ViewIds.branch_label);
        warrantyLayout = rootView.findViewById(ViewIds.warranty_layout);
        subtitleText = rootView.findViewById(ViewIds.subtitle_text);
        documentLayout = rootView.findViewById(ViewIds.document_layout);
        skuText = rootView.findViewById(ViewIds.sku_text);
        specLayout = rootView.findViewById(ViewIds.spec_layout);
        titleText = rootView.findViewById(ViewIds.title_text);
        equipmentTypeLayout = rootView.findViewById(ViewIds.equipment_type_layout);
        filterLayout = rootView.findViewById(ViewIds.filter_layout);
        equipmentTypeTitle = rootView.findViewById(ViewIds.equipment_type_title);
        equipmentTypeDescription = rootView.findViewById(ViewIds.equipment_type_description);
        footerText = rootView.findViewById(ViewIds.footer_text);
        descriptionWebView = rootView.findViewById(ViewIds.description_web_view);
        prop65Layout = rootView.findViewById(ViewIds.prop65_layout);

        messageBanner = rootView.findViewById(ViewIds.message_banner);
        messageBanner.setVisibility(View.GONE);

        messageText = rootView.findViewById(ViewIds.message_text);
        messageText.setText(getResources().getString(StringIds.banner_default_message));

        messageIcon = rootView.findViewById(ViewIds.message_icon);

        messageCloseButton = rootView.findViewById(ViewIds.message_close_button);
        messageCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageBanner.setVisibility(View.GONE);
            }
        });

        // applyTypefaces and bindProductDetails rely on every lookup above, so they come last.
        applyTypefaces();
        bindProductDetails();

        return rootView;
    }

    /**
     * Clears the direct inventory requests, drops every subject subscription, marks the fragment
     * as paused and reports onSuccess to the host.
     */
    @Override
    public void onPause() {
        super.onPause();
        compositeSubscription.clear();
        unsubscribeAll();
        isPaused = true;
        hostListener.onSuccess(getTag());
    }

    /**
     * Resubscribes to settings and rebuilds the adapter streams, reloads data, and reports
     * onFailure to the host. After a pause it redraws the preview list and the account banner,
     * then records the screen view.
     */
    @Override
    public void onResume() {
        super.onResume();

        // make sure to subscribe to setting changes
        subscribePricingSettings();

        refreshData();

        hostListener.onFailure(getTag());

        // After any earlier pause, the similar items list is drawn again from branchItems, before
        // the refreshed data arrives.
        if (isPaused) {
            showPreviewBranches(branchItems);
        }

        showAccountBanner();

        Analytics.trackScreen("Product Details");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Any result code for the branch lookup request, including a cancelled one, clears the banner,
     * rechecks the account banner and reloads everything.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE_BRANCH_LOOKUP) {
            messageBanner.setVisibility(View.GONE);
            showAccountBanner();
            refreshData();
        }
    }

    /**
     * Drops every subject subscription the fragment holds. The inventory and pricing helpers also
     * clear pending controller requests.
     */
    public void unsubscribeAll() {
        unsubscribeInventory();
        unsubscribePricing();

        if (branchSubscription != null) {
            branchSubscription.unsubscribe();
        }
        if (branchErrorSubscription != null) {
            branchErrorSubscription.unsubscribe();
        }
        if (adapterClickSubscription != null) {
            adapterClickSubscription.unsubscribe();
        }
        if (adapterSelectSubscription != null) {
            adapterSelectSubscription.unsubscribe();
        }
        if (settingsSubscription != null) {
            settingsSubscription.unsubscribe();
        }
    }

    /**
     * Besides unsubscribing, this clears pending inventory requests on the controller on every
     * call, even when nothing was subscribed.
     */
    public void unsubscribeInventory() {
        if (inventorySubscription != null) {
            inventorySubscription.unsubscribe();
        }
        if (inventoryErrorSubscription != null) {
            inventoryErrorSubscription.unsubscribe();
        }
        productService.clearInventoryRequests();
    }

    /**
     * Same pattern for pricing: both subscriptions are dropped and pending pricing requests are
     * cleared on the controller.
     */
    public void unsubscribePricing() {
        if (pricingSubscription != null) {
            pricingSubscription.unsubscribe();
        }
        if (pricingErrorSubscription != null) {
            pricingErrorSubscription.unsubscribe();
        }
        productService.clearPricingRequests();
    }

    /**
     * The message is set as HTML, so callers may include font and bold tags as showAccountBanner
     * does. The close button hides the banner.
     */
    public void showErrorBanner(String messagePart1) {
        messageBanner.setVisibility(View.VISIBLE);
        messageBanner.setBackgroundColor(AppUtils.getColorCompat(context,
                ColorIds.error_banner_background));

        // Tapping anywhere on the error banner opens branch lookup in change-branch mode.
        messageBanner.setOnClickListener(branchLookupListener);

        messageCloseButton.setImageResource(DrawableIds.ic_close);

        messageCloseButton.setVisibility(View.VISIBLE);
        messageCloseButton.setColorFilter(
                AppUtils.getColorCompat(context,
                        ColorIds.error_banner_foreground)
        );

        messageIcon.setImageResource(DrawableIds.ic_error);
        messageIcon.setColorFilter(
                AppUtils.getColorCompat(context,
                        ColorIds.error_banner_foreground)
        );
        messageIcon.setVisibility(View.VISIBLE);

        messageText.setTextColor(
                AppUtils.getColorCompat(context,
                        ColorIds.error_banner_foreground)
        );
        AppUtils.setHtmlText(messageText, messagePart1);
        messageText.setTypeface(regularFont);

        messageCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageBanner.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Dims the screen and opens a full-screen, focusable popup with the product image loaded again
     * from its URL. Closing or dismissing the popup resets the dim to transparent.
     */
    public void showZoomedImage(View view) {
        if (getActivity() == null) {
            logger.log(LOG_TAG, 'e', "Critical null object getActivity()");
            return;
        }

        // Drawable alpha runs from 0 to 255, so 120 gives a partial dim over the content.
        dimOverlay.getForeground().setAlpha(120);

        LayoutInflater inflater =
                getActivity().getLayoutInflater();
        View layout =
                inflater.inflate(
                        LayoutIds.zoom_image_popup,
                        null
                );
        final PopupWindow zoomBox = new PopupWindow(
                layout,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        zoomBox.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                dimOverlay.getForeground().setAlpha(0);
            }
        });

        LinearLayout closeBtn =
                layout.findViewById(ViewIds.zoom_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomBox.dismiss();
            }
        });

        ImageView zoomImg =
                layout.findViewById(ViewIds.zoom_image);
        ImageLoader imgLoader =
                ServiceLocator.get(ImageLoader.class);
        imgLoader.loadUrl(
                context,
                productDetail.getData().imageUrl,
                zoomImg
        );
        // Focusable and not outside-touchable, so the popup takes input until it is closed.
        zoomBox.setFocusable(true);
        zoomBox.setOutsideTouchable(false);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The popup is centred over the details root view, whatever position the tapped view
        // reports.
        zoomBox.showAtLocation(
                rootView.<View>findViewById(ViewIds.product_details_root),
                Gravity.CENTER,
                0,
                0
        );
    }

    // Shows an info banner with a highlighted action text.
    public void showInfoBanner(
            String messagePart1,
            String messagePart2,
            View.OnClickListener onClickListener
    ) {
        // make the banner visible
        messageBanner.setVisibility(View.VISIBLE);
        // Sets info colors and an info icon on the banner, and a close button that hides it.
        messageBanner.setBackgroundColor(
                AppUtils.getColorCompat(
                        getActivity(),
                        ColorIds.info_banner_background
                )
        );
        messageIcon.setImageResource(DrawableIds.ic_info);
        messageIcon.setColorFilter(
                AppUtils.getColorCompat(
                        context,
                        ColorIds.info_banner_foreground
                )
        );
        messageIcon.setVisibility(View.VISIBLE);

        messageCloseButton.setVisibility(View.VISIBLE);
        messageCloseButton.setColorFilter(
                AppUtils.getColorCompat(
                        getActivity(),
                        ColorIds.info_banner_foreground
                )
        );

        // close the message banner when user clicks on close button
        messageCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageBanner.setVisibility(View.GONE);
            }
        });

        messageText.setTextColor(
                AppUtils.getColorCompat(
                        getActivity(),
                        ColorIds.info_banner_foreground
                )
        );
        // The content description is only the action text, so accessibility services announce the
        // action rather than the whole message.
        messageText.setContentDescription(messagePart2);
        // The action is bolded in a color taken from resources and appended to the message with a
        // space; the combined HTML goes to setHtmlText.
        String messagePart2StringHtml = "<font color=\""
                + getResources().getString(StringIds.banner_highlight_color)
                + "\"><b>"
                + messagePart2
                + "</b></font> ";

        AppUtils.setHtmlText(
                messageText,
                messagePart1 + " " + messagePart2StringHtml
        );

        // Only the message text, not the whole banner, triggers the given action. The listener
        // stays attached after the banner is hidden and is replaced by the next banner.
        messageText.setOnClickListener(onClickListener);
    }

    class HtmlBridge {
        HtmlBridge(Context context) {
        }

        @JavascriptInterface
        public void showHtml(String html) {
        }
    }

}
