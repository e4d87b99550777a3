/*
 * Shows one stock item for confirmation, lets the user enter a counted number of units and an
 * order or job quantity, then sends the result to the shared InventoryStockRepository and hands a
 * result back to the host activity. The item arrives either as fragment arguments or, in
 * stock-list mode, by looking up a scanned code in the repository, with a barcode product search
 * when that lookup finds nothing. bindViews fills the screen once the item is known.
 * populateFields runs on every resume and attaches Rx text watchers that write the typed values
 * straight into scanItem. Each async request first subscribes to a success subject and an error
 * subject and drops both on the first response; onDestroy releases any that are still open.
 */
package com.selveno.presentation.coreFragments.scanAndStock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Group;

import app.repository.RelayState;

import app.locator.ServiceLocator;

import com.es.CEdev.framework.BaseFragment;
import com.lornelix.presentation.activity.ProductDetailsFragmentActivity;
import com.selveno.domain.models.productDetail.inventorySuccess.SuccessResultsInventory;
import com.selveno.domain.models.productDetail.pricingSuccess.SuccessResultsPricing;
import com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch;
import com.selveno.domain.models.productSearch.productSearchSuccess.SuccessResultsProductSearch;
import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;
import com.selveno.domain.models.stock.scanAndStockTruck.CombineListsFromJobsResults;
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJob;
import com.selveno.domain.models.stock.stockCardList.StockListItem;
import com.selveno.domain.models.stock.stockCardList.SupplierForConduit;

import availability.AvailabilityStatus;
import app.deeplink.BrandCode;
import scan.ScanSource;

import api.ValidationListener;

import inventory.InventoryUpdate;
import inventory.ScanSummary;
import inventory.UpdateResponse;

import kotlin.jvm.functions.Function1;

import preferences.AppPreferences;
import app.contractor.web.AvailabilityHelper;
import app.contractor.web.DialogHelper;
import app.contractor.web.FontLoader;
import app.contractor.web.ImageLoader;
import app.contractor.web.LocationProvider;
import app.contractor.web.ScanItemMapper;
import app.contractor.web.ScanSummaryMapper;
import app.contractor.web.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import n3.ColorIds;
import n3.DrawableIds;
import n3.LayoutIds;
import n3.StringIds;
import n3.ViewIds;

import callbacks.ActionCallback;

import rx.Subscription;

import app.contractor.SearchController;
import app.contractor.InventoryStockRepository;
import app.contractor.EntitlementPopUpController;
import app.contractor.ProductDetailController;

import kotlin.Unit;

import bindings.TextChangeObservable;

import config.AppConstants;

import schedulers.MainScheduler;

import analytics.Analytics;

import logging.Logger;

import helpers.NumberParser;

public class ScanConfirmationFragment extends BaseFragment {
    /**
     * Cast from the host activity in onCreate; onResume calls onFailure and onPause calls
     * onSuccess, each with this fragment's name.
     */
    public ValidationListener listener;
    private Typeface typeface;
    private View.OnClickListener confirmClickListener;
    private View.OnClickListener cancelClickListener;
    private Button cancelButton;
    private Button confirmButton;
    private TextView idText;
    private TextView descriptionText;
    private TextView priceText;
    private TextView errorText;
    private TextView maxText;
    private TextView onHandText;
    private TextView inventoryText;
    private TextView bannerText;
    private EditText quantityInput;
    private EditText unitsInput;
    private AppCompatTextView inventoryLabel;
    private AppCompatTextView totalLabel;
    private ImageView productImage;
    private ImageView scanIcon;
    /**
     * Taken from the activity intent in onCreate; a non-null value switches the fragment into
     * stock-list mode and is the key for the repository lookup and barcode search.
     */
    private String scanCode = "";
    private TextView inputLabel;
    private LinearLayout productRow;
    private LinearLayout hiddenRow;
    private LinearLayout detailsContainer;
    private LinearLayout unitInputRow;
    private LinearLayout focusRoot;
    private LinearLayout bannerLayout;
    /**
     * Decides whether finishWithResult reports the item-not-found message or builds a result from
     * the entered quantities.
     */
    private boolean itemFound = false;
    /**
     * Read from the "fromManualPick" argument; inside job list types it picks the manual-pick
     * submit path and the manual-pick quantity and label.
     */
    private boolean manualPick;

    private ImageView decrementButton;
    private ImageView incrementButton;

    /**
     * The item being edited; the text watchers and the confirm listener write into it directly
     * before it is passed to the repository.
     */
    private ScanListItem scanItem;
    /**
     * Filled from Bundle.getInt, so it is 0 rather than null when the argument is absent; returned
     * in the result intent.
     */
    private Integer stockListId;
    /**
     * listType decides the job-list behaviour throughout; supplierCode is replaced by the matched
     * conduit id in bindViews and passed to submitInventoryItemFromResults.
     */
    String listType, supplierCode;
    private List<SupplierForConduit> supplierConduits;
    /**
     * Set only in stock-list mode or from the saved job item in submitSuccessCallback, and echoed
     * back as "stockListJobIdKey".
     */
    private Integer stockListJobId;
    private InventoryStockRepository scanStore;
    private Subscription saveSubscription;
    private Subscription saveFailSubscription;
    private Subscription orderSubscription;
    private Subscription orderFailSubscription;
    private Subscription stockUpdateSubscription;
    private Subscription stockUpdateErrorSubscription;
    Subscription inventorySuccessSubscription;
    Subscription inventoryFailSubscription;
    /**
     * Holds the typed quantity only for job list types; the quantity watcher writes orderQuantity
     * instead for other lists.
     */
    private int quantity;
    private PendingJob pendingJob;
    /**
     * True only when onCreate received a scan code; successful submits then finish the activity
     * with a result instead of going back.
     */
    public boolean fromStockList = false;
    private Group quantityGroup;
    private View rootView;
    private TextView locationText;
    private TextView lengthText;
    private TextView packText;
    /**
     * Stored by the inventory success handler; submitUpdate takes the results-based submit path
     * only when it is non-null.
     */
    private SuccessResultsInventory inventoryResult;
    private Subscription pricingSuccessSubscription;
    private Subscription pricingFailSubscription;
    private Subscription searchSuccessSubscription;
    private Subscription searchFailSubscription;
    /**
     * Built on a manual-pick confirm and kept so orderUpdatedCallback can stamp the returned order
     * id on it before publishing it.
     */
    private InventoryUpdate pendingUpdate;
    private Subscription unitsWatcherSubscription;
    private Subscription quantityWatcherSubscription;
    private Subscription colorWatcherSubscription;

    /**
     * The listeners are built here so they already exist when bindViews attaches them to the
     * buttons and labels.
     */
    public ScanConfirmationFragment() {
        confirmClickListener = new View.OnClickListener() {

            public void onClick(View v) {

                // Non-job lists submit scanItem as the watchers left it; job lists first copy the
                // typed quantity into either manualPickQuantity or jobQuantity.
                if (!StockListItem.isJobListType(listType))
                    submitUpdate();
                else {
                    if (manualPick) {
                        scanItem.manualPickQuantity = ScanConfirmationFragment.this.quantity;
                        // Mapping happens after the assignment above so the update carries the
                        // newly typed manual-pick quantity.
                        pendingUpdate = ScanItemMapper.mapScanListItem(scanItem, stockListId);
                        submitPending(pendingUpdate);
                    } else {
                        scanItem.jobQuantity = ScanConfirmationFragment.this.quantity;
                        submitScanJob();
                    }
                }
            }
        };

        cancelClickListener = new View.OnClickListener() {
            public void onClick(View v) {

                // Both branches publish false to the shopping-list flag; stock-list mode then
                // finishes through finishWithResult with push false, so a found item reports the
                // not-updated message.
                if (fromStockList) {
                    scanStore.shoppingListBooleanSubject.onNext(false);
                    getActivity().setResult(Activity.RESULT_CANCELED);
                    finishWithResult(false);
                } else {
                    scanStore.shoppingListBooleanSubject.onNext(false);
                    getActivity().onBackPressed();
                }
            }
        };

        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };

        // Tapping the inventory or total label copies the suggested quantity into the quantity
        // field and hides the quantity group; the text change then reaches the quantity watchers
        // like typed input.
        quantityClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantityInput.setText(String.valueOf(scanItem.getSuggestedQuantity()));
                quantityInput.setSelection(quantityInput.length());
                quantityGroup.setVisibility(View.GONE);

            }
        };
    }

    /**
     * Re-reads quantity, units and on-hand from the view text on each call, so the highlight
     * always matches what is on screen; a blank quantity or on-hand text throws
     * NumberFormatException and resets the background.
     */
    private void updateQuantityColor() {

        try {
            int enteredValue = Integer.valueOf(quantityInput.getText().toString());

            // Quantity counts packs when the item has a pack size: quantity 3 with pack size 12 is
            // compared as 36.
            if (scanItem.hasPackSize()) {
                int packCount = Integer.valueOf(scanItem.packSize) * enteredValue;
                enteredValue = packCount;
            }
            // A blank units field counts as 0 rather than falling into the catch block.
            int unitsValue = unitsInput.getText().toString().isEmpty() ? 0 : Integer.valueOf(unitsInput.getText().toString());
            int onHandValue = Integer.valueOf(onHandText.getText().toString());

            // Highlights the on-hand count when the entered total (with pack size) exceeds it
            if (ServiceLocator.get(AppPreferences.class).isVisualInspect(getActivity())) {
                if (enteredValue > onHandValue) {
                    onHandText.setBackground(getResources().getDrawable(DrawableIds.over_limit_background));
                } else {
                    onHandText.setBackground(getResources().getDrawable(ColorIds.default_background));
                }
            } else {
                // Outside visual-inspect mode the units are added to the total: quantity 2, no
                // pack size, units 5 and on-hand 6 give 7, which is over the limit.
                if ((enteredValue + unitsValue) > onHandValue) {
                    onHandText.setBackground(getResources().getDrawable(DrawableIds.over_limit_background));
                } else {
                    onHandText.setBackground(getResources().getDrawable(ColorIds.default_background));
                }
            }
        }
        catch (NumberFormatException ex){
            onHandText.setBackground(getResources().getDrawable(ColorIds.default_background));
        }
    }

    /**
     * Expects scanItem and its brand to be set; the upper-cased brand must map to one of
     * AppConstants.DETAIL_BRANDS for the product row to open details.
     */
    private boolean isInCategory() {
        return BrandCode.isAnyOf(
                BrandCode.lookup(scanItem.brand.toUpperCase(Locale.getDefault())),
                AppConstants.DETAIL_BRANDS);
    }

    /**
     * True when the item's supplier code maps to a known BrandCode; gates the conduit lookups in
     * bindViews and the results-based path in submitUpdate.
     */
    private boolean hasSupplierInfo() {
        return BrandCode.lookup(scanItem.supplierCode) != null;
    }

    /**
     * The dialog passes back a position in the same list that toDisplayList rendered, so the index
     * picks the matching product; the function returns null as its Unit.
     */
    private Function1<Integer, Unit> showProductPicker(final List<DataProductSearch> products) {
        return new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer position) {
                selectProduct(products.get(position));
                return null;
            }
        };
    }

    /**
     * Asks for availability of one item at one branch, filtered to AVAILABLE, using the last known
     * device location.
     */
    private void loadInventory(String itemCode, String brandCode, String id, ProductDetailController controller) {
        String[] branchId = {id};
        Location location = ServiceLocator.get(LocationProvider.class).getLastLocation();
        String[] availabilityValues = {AvailabilityStatus.AVAILABLE.toString()};
        String[] itemCodes = {itemCode};

        // Both subscriptions are made before the request so a quick reply is not missed, and each
        // handler drops both, so only the first outcome is handled.
        inventorySuccessSubscription = controller.inventorySubject.subscribe(new ActionCallback<SuccessResultsInventory>() {
            @Override
            public void call(SuccessResultsInventory inventory) {

                // Kept for submitUpdate, which needs a loaded inventory result to submit from
                // results.
                inventoryResult = inventory;
                updateInventoryLabel(inventory);
                inventorySuccessSubscription.unsubscribe();
                inventoryFailSubscription.unsubscribe();
            }
        });

        inventoryFailSubscription = controller.inventoryError.subscribe(new ActionCallback<Throwable>() {
            @Override
            public void call(Throwable inventoryFailError) {
                // A failed lookup hides the inventory line instead of leaving stale text.
                updateInventoryLabel(null);
                inventorySuccessSubscription.unsubscribe();
                inventoryFailSubscription.unsubscribe();
            }
        });

        controller.requestInventoryForLocation(location, branchId, itemCodes, null, availabilityValues, brandCode, false, true);
    }

    /**
     * Requests the price of one item for the given branch and account; only the success handler
     * makes the price text visible, so on failure the price is only logged.
     */
    private void loadPricing(String itemCode, String brandCode, String id, long accountNumber, boolean pricingEnabled, ProductDetailController productDetailController, String accountPriceType) {
        String[] itemCodes = {itemCode};
        pricingSuccessSubscription = productDetailController.pricingSubject.subscribe(new ActionCallback<SuccessResultsPricing>() {
            @Override
            public void call(SuccessResultsPricing pricing) {
                pricingFailSubscription.unsubscribe();
                pricingSuccessSubscription.unsubscribe();
                // Uses the first pricing entry, so the response is expected to hold at least one
                // entry.
                String price = Utility.formatPrice(pricing.data.get(0).price.floatValue());
                priceText.setText(price);
                priceText.setVisibility(View.VISIBLE);
            }
        });
        pricingFailSubscription = productDetailController.pricingError.subscribe(new ActionCallback<Throwable>() {
            @Override
            public void call(Throwable pricingError) {
                pricingFailSubscription.unsubscribe();
                pricingSuccessSubscription.unsubscribe();
                ServiceLocator.get(Logger.class).log("ScanConfirmationFragment", 'v', "Failure to get product prices from DMI Details Screen", true);
            }
        });

        productDetailController.requestPricingWhenAllowed(id, itemCodes, accountNumber, pricingEnabled, brandCode, accountPriceType);
    }

    /**
     * Fallback for a scan code that the repository lookup did not match; asks the search
     * controller for at most 15 barcode matches.
     */
    private void searchByBarcode() {
        SearchController productSearchController = ServiceLocator.get(SearchController.class);

        searchSuccessSubscription = productSearchController.productResults.subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object response) {
                ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
                searchSuccessSubscription.unsubscribe();
                searchFailSubscription.unsubscribe();

                final SuccessResultsProductSearch productSearch = (SuccessResultsProductSearch) response;
                // No match finishes with item-not-found, several matches open a picker, exactly
                // one goes straight to selectProduct; view work is posted with runOnUiThread.
                if (productSearch.getData().size() == 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            itemFound = false;
                            finishWithResult(false);
                        }
                    });
                } else if (productSearch.getData().size() > 1) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            showMultipleMatches(productSearch.getData());
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            selectProduct(productSearch.getData().get(0));
                        }
                    });
                }
            }
        });

        searchFailSubscription = productSearchController.productResultsError.subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object error) {
                // A failed search is reported the same way as an empty result: itemFound is
                // cleared and the activity finishes.
                searchSuccessSubscription.unsubscribe();
                searchFailSubscription.unsubscribe();
                ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
                itemFound = false;
                finishWithResult(false);
            }
        });
        // The waiting indicator is shown before the search starts; both handlers dismiss it.
        ServiceLocator.get(EntitlementPopUpController.class).showWaiting(getActivity());
        productSearchController.searchProductResults(scanCode, 15, ScanSource.BARCODE);
    }

    /**
     * Packs the message, action and type of the outcome plus both list ids into a result intent,
     * sets result code 4 and finishes the host activity.
     */
    private void finishWithResult(boolean push) {
        Intent returnIntent = new Intent();
        ActionResult actionResult = new ActionResult();

        // With no item the type is 0 and push is ignored; otherwise buildResult chooses the
        // message from push and the entered numbers.
        if (!itemFound) {
            actionResult.message = getActivity().getResources().getString(StringIds.item_not_found);
            actionResult.type = 0;
            actionResult.action = "";
        } else {
            actionResult = buildResult(push);
        }

        returnIntent.putExtra("message", actionResult.message);
        returnIntent.putExtra("action", actionResult.action);
        returnIntent.putExtra("type", actionResult.type);
        // The ids are Integer objects, so they go in as Serializable extras and stockListJobId may
        // be null.
        returnIntent.putExtra("stockListJobIdKey", stockListJobId);
        returnIntent.putExtra("stockListIdKey", stockListId);

        getActivity().setResult(4, returnIntent);
        getActivity().finish();
    }

    /**
     * Runs from onResume and again from selectProduct; it returns early while the views or the
     * item are not ready yet, for example while the barcode search is still pending.
     */
    private void populateFields() {
        if (unitsInput == null || quantityInput == null || scanItem == null) return;

        // A count of -1 or null shows as a blank units field.
        unitsInput.setText((scanItem.countedQuantity != null && scanItem.countedQuantity != -1) ? String.valueOf(scanItem.countedQuantity) : "");
        unitsInput.setSelection(unitsInput.getText().toString().length());
        // Job lists show the job quantity, manual picks the manual-pick quantity, both through
        // toDisplayQuantity; other lists show the raw orderQuantity or blank.
        if (listType != null && StockListItem.isJobListType(listType) && !manualPick) {
            quantityInput.setText(String.valueOf(scanItem.toDisplayQuantity(scanItem.jobQuantity)));
        } else if (manualPick) {
            quantityInput.setText(String.valueOf(scanItem.toDisplayQuantity(scanItem.manualPickQuantity)));
        } else {
            quantityInput.setText(scanItem.orderQuantity != null ? String.valueOf(scanItem.orderQuantity) : "");
        }
        // Snapshot of the order quantity before any edits, with null stored as 0.
        scanItem.initialOrderQuantity = scanItem.orderQuantity == null ? 0
                : scanItem.orderQuantity;
        quantityInput.setSelection(quantityInput.getText().length());
        totalLabel.setText(String.valueOf(scanItem.getSuggestedQuantity()));
        // The watchers are bound last, after the fields are filled and the highlight has been
        // computed.
        updateQuantityColor();

        bindTextWatchers();
    }

    /**
     * Only brands in the detail category open the product details screen; otherwise the listener
     * is cleared so one from an earlier binding is not left behind.
     */
    private void bindProductDetailsClick(final ScanListItem item) {
        if (isInCategory()) {
            productRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Intent productDetailsActivity = new Intent(getActivity(), ProductDetailsFragmentActivity.class);
                            productDetailsActivity.putExtra("productDetailsHeilerNum", item.heilerNumber);
                            productDetailsActivity.putExtra("currentFragment", "productDetails");
                            getActivity().startActivity(productDetailsActivity);
                        }
                    });

                }
            });
        } else {
            productRow.setOnClickListener(null);
        }
    }

    /**
     * Shows the suggested-quantity controls and makes both labels fill the quantity field when
     * tapped.
     */
    private void showQuantityControls() {
        quantityGroup.setVisibility(View.VISIBLE);
        inventoryLabel.setOnClickListener(quantityClickListener);
        totalLabel.setOnClickListener(quantityClickListener);
    }

    /**
     * Requires rootView and scanItem to be set and the views found in onCreateView; called from
     * onCreateView or from selectProduct once a search result matched.
     */
    private void bindViews() {
        ((TextView) rootView.findViewById(ViewIds.max_label)).setTypeface(typeface);
        ((TextView) rootView.findViewById(ViewIds.on_hand_label)).setTypeface(typeface);
        detailsContainer = rootView.findViewById(ViewIds.details_container);
        unitInputRow = rootView.findViewById(ViewIds.unit_input_row);
        scanIcon = rootView.findViewById(ViewIds.scan_icon);
        scanIcon.setVisibility(View.GONE);
        unitsInput = rootView.findViewById(ViewIds.units_input);
        unitsInput.setTypeface(typeface);
        quantityInput = rootView.findViewById(ViewIds.quantity_input);
        quantityInput.setTypeface(typeface);
        inputLabel = rootView.findViewById(ViewIds.input_label);
        inputLabel.setTypeface(typeface);
        maxText = rootView.findViewById(ViewIds.max_text);
        maxText.setTypeface(typeface);
        onHandText = rootView.findViewById(ViewIds.on_hand_text);
        onHandText.setTypeface(typeface);
        inventoryText = rootView.findViewById(ViewIds.inventory_text);
        inventoryText.setTypeface(typeface);
        priceText = rootView.findViewById(ViewIds.price_text);
        priceText.setTypeface(typeface);
        locationText = rootView.findViewById(ViewIds.location_text);
        lengthText = rootView.findViewById(ViewIds.length_text);

        decrementButton = rootView.findViewById(ViewIds.decrement_button);

        // A blank field counts as 0 and the value never goes below 0; setting the text fires the
        // quantity watchers like typed input.
        decrementButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int value = quantityInput.getText().toString().isEmpty() ? 0 : Integer.parseInt(quantityInput.getText().toString());
                if (value > 0) {
                    quantityInput.setText(String.valueOf(value - 1));
                    quantityInput.setSelection(quantityInput.getText().length());
                }
            }
        });

        incrementButton = rootView.findViewById(ViewIds.increment_button);

        // There is no upper bound here; updateQuantityColor only highlights totals above on-hand.
        incrementButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int value = quantityInput.getText().toString().isEmpty() ? 0 : Integer.parseInt(quantityInput.getText().toString());
                quantityInput.setText(String.valueOf(value + 1));
                quantityInput.setSelection(quantityInput.getText().length());
            }
        });

        idText = rootView.findViewById(ViewIds.id_text);
        idText.setTypeface(typeface);

        descriptionText = rootView.findViewById(ViewIds.description_text);
        descriptionText.setTypeface(typeface);
        inventoryLabel = rootView.findViewById(ViewIds.inventory_label);
        inventoryLabel.setTypeface(typeface);
        totalLabel = rootView.findViewById(ViewIds.total_label);
        totalLabel.setTypeface(typeface);

        quantityGroup = rootView.findViewById(ViewIds.quantity_group);
        // Without a location the text reads "N/A" and the length text and location detail row are
        // hidden.
        boolean hasLocation = scanItem.location != null && (!scanItem.location.isEmpty());
        locationText.setText(hasLocation ? Utility.formatLocation(getActivity(), scanItem.location) : "N/A");
        lengthText.setVisibility(hasLocation ? View.VISIBLE : View.GONE);
        rootView.findViewById(ViewIds.location_detail_row).setVisibility(hasLocation ? View.VISIBLE : View.GONE);
        lengthText.setText(String.valueOf(scanItem.locationDetail));

        packText = rootView.findViewById(ViewIds.pack_text);
        // The pack label is shown only for items with a pack size, matching the pack
        // multiplication in updateQuantityColor.
        if (scanItem.hasPackSize()) {
            String pack = getActivity().getResources().getString(StringIds.pack_label);
            packText.setText(pack + " " + scanItem.packSize);
            packText.setVisibility(View.VISIBLE);
        } else {
            packText.setVisibility(View.GONE);
        }

        hiddenRow = rootView.findViewById(ViewIds.hidden_row);

        // Job lists hide the hidden row, label the field for manual pick or job quantity, select
        // all on focus and handle the keyboard Done action.
        if (listType != null && StockListItem.isJobListType(listType)) {
            hiddenRow.setVisibility(View.GONE);
            int boxId = manualPick ? StringIds.manual_pick_quantity_label : StringIds.job_quantity_label;
            String unitLabel = getString(boxId);
            inputLabel.setText(unitLabel);
            quantityInput.setSelectAllOnFocus(true);
            quantityInput.setOnEditorActionListener(createEditorActionListener());
        }
        LinearLayout buttonRow = rootView.findViewById(ViewIds.button_row);

        cancelButton = rootView.findViewById(ViewIds.cancel_button);
        cancelButton.setTypeface(typeface);
        cancelButton.setOnClickListener(cancelClickListener);

        confirmButton = rootView.findViewById(ViewIds.confirm_button);
        confirmButton.setTypeface(typeface);
        confirmButton.setOnClickListener(confirmClickListener);

        errorText = rootView.findViewById(ViewIds.error_text);
        errorText.setTypeface(typeface);
        errorText.setVisibility(View.GONE);

        // Header values are filled here while both inputs are cleared; populateFields fills the
        // inputs afterwards from scanItem.
        focusRoot.setVisibility(View.VISIBLE);
        detailsContainer.setVisibility(View.VISIBLE);
        idText.setText("Id: " + scanItem.getDisplayId());
        descriptionText.setText(scanItem.getDescription());
        maxText.setText(scanItem.maxQuantity != null ? String.valueOf(scanItem.maxQuantity) : "");
        onHandText.setText(scanItem.onHandQuantity != null ? String.valueOf(scanItem.onHandQuantity) : "");
        quantityInput.setText("");
        unitsInput.setText("");

        String img = scanItem.imageUrl;
        // The image is loaded only for a valid URL; otherwise the view is hidden.
        if (URLUtil.isValidUrl(img)) {
            ServiceLocator.get(ImageLoader.class).loadUrl(getActivity(), scanItem.imageUrl, productImage);
            productImage.setVisibility(View.VISIBLE);
        } else {
            productImage.setVisibility(View.GONE);
        }

        // Job lists do not get the automatic focus and keyboard.
        if (!StockListItem.isJobListType(listType))
            focusQuantityField();

        // Only the first conduit whose supplier code matches the item's, ignoring case, is used,
        // because of the break below.
        if (hasSupplierInfo() && scanItem.itemCode != null && (!scanItem.itemCode.isEmpty())
                && supplierConduits != null) {

            for (SupplierForConduit supplierobj : supplierConduits) {
                if (scanItem.supplierCode.equalsIgnoreCase(supplierobj.getSupplierCode())) {
                    final String conduitId = supplierobj.getConduitId();
                    final String code = supplierobj.getSupplierCode();
                    String accountCode = supplierobj.getAccountPriceType();
                    String accountNumber = supplierobj.getAccountNumber();
                    long relayAccountNumber = NumberParser.parseLong(accountNumber);
                    boolean pricingEnabled = ServiceLocator.get(RelayState.class).getSettings().pricingEnabled;
                    final ProductDetailController productDetailController = ServiceLocator.get(ProductDetailController.class);
                    // A conduit id both starts the inventory lookup and becomes supplierCode for a
                    // later submitInventoryItemFromResults.
                    if (conduitId != null) {
                        supplierCode = conduitId;
                        loadInventory(scanItem.itemCode, code, conduitId, productDetailController);
                    }
                    // Pricing needs a conduit id and a non-zero account number; with the pricing
                    // setting off it is requested for any supplier with the flag false, with it on
                    // only for code "CE" with the flag true.
                    if (conduitId != null && relayAccountNumber != 0) {
                        if (!pricingEnabled) {
                            loadPricing(scanItem.itemCode, code, conduitId, relayAccountNumber, false, productDetailController, accountCode);
                        } else {
                            if (code.equalsIgnoreCase("CE")) {
                                loadPricing(scanItem.itemCode, code, conduitId, relayAccountNumber, true, productDetailController, accountCode);
                            }
                        }
                    }
                    break;
                }
            }
        }
        bindProductDetailsClick(scanItem);
    }

    /**
     * Each product is listed by its toString, in list order, so the picked position maps back
     * through showProductPicker.
     */
    private void showMultipleMatches(List<DataProductSearch> products) {
        List<String> displayItems = toDisplayList(products);
        DialogHelper.showListDialog(getActivity(),
                StringIds.select_product_title, displayItems, showProductPicker(products));
    }

    /**
     * Looks the picked barcode up in the repository again; populateFields runs here because the
     * onResume call returned early while no item was bound.
     */
    private void selectProduct(DataProductSearch productSearch) {
        Pair<ScanListItem, Boolean> pair = scanStore.findScanListItem(productSearch.getBarcode());
        scanItem = pair != null ? pair.first : null;

        if (scanItem != null) {
            itemFound = true;
            bindViews();
            populateFields();
        } else {
            itemFound = false;
            finishWithResult(false);
        }
    }

    /**
     * Shows an in-screen error banner with an icon and a close button that only hides the banner,
     * so the fragment stays open for another try.
     */
    private void showBanner(String message) {
        bannerText.setText(message);
        bannerText.setTypeface(typeface);
        bannerLayout.setVisibility(View.VISIBLE);
        ImageView bannerLogo = bannerLayout.findViewById(ViewIds.banner_icon);
        bannerLogo.setImageResource(DrawableIds.banner_icon);
        bannerLogo.setVisibility(View.VISIBLE);
        ImageButton bannerButton = bannerLayout.findViewById(ViewIds.banner_close_button);
        bannerButton.setImageResource(DrawableIds.ic_close);
        bannerButton.setVisibility(View.VISIBLE);
        bannerLayout.setBackgroundColor(Utility.getColorCompat(getActivity(), ColorIds.banner_background));
        bannerText.setTextColor(Utility.getColorCompat(getActivity(), ColorIds.banner_foreground));
        bannerLogo.setColorFilter(Utility.getColorCompat(getActivity(), ColorIds.banner_foreground));
        bannerButton.setColorFilter(Utility.getColorCompat(getActivity(), ColorIds.banner_foreground));

        bannerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bannerLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fills actionResult from the entered numbers; type 2 goes with the added and none-added
     * messages, type 1 with the below-max message.
     */
    private void buildStatusMessage(ActionResult actionResult, int itemCount, int cardCount, int maxItemCount) {
        if (!StockListItem.isJobListType(listType)) {
            if (itemCount > 0) {
                actionResult.message = itemCount + " " + scanItem.itemName + " " + getActivity().getResources().getString(StringIds.added_to_list);
                actionResult.type = 2;
                actionResult.action = "";
            } else if (cardCount + itemCount < maxItemCount) {
                actionResult.message = getActivity().getResources().getString(StringIds.below_max_message);
                actionResult.type = 1;
                actionResult.action = "";
            } else if (itemCount == 0) {
                actionResult.message = scanItem.itemName + " " + getActivity().getResources().getString(StringIds.none_added);
                actionResult.type = 2;
                actionResult.action = "";
            }
        } else {
            // Job lists have no below-max case; only added or none-added are reported.
            if (itemCount > 0) {
                actionResult.message = itemCount + " " + scanItem.itemName + " " + getActivity().getResources().getString(StringIds.added_to_list);
                actionResult.type = 2;
                actionResult.action = "";
            } else if (itemCount == 0) {
                actionResult.message = scanItem.itemName + " " + getActivity().getResources().getString(StringIds.none_added);
                actionResult.type = 2;
                actionResult.action = "";
            }
        }
    }

    /**
     * Submits the edited item; success shows a toast and finishes or goes back, failure shows the
     * banner and keeps the screen open.
     */
    private void submitUpdate() {
        stockUpdateSubscription = scanStore.submitInventoryItemSubject.subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object updatedInventory) {
                stockUpdateSubscription.unsubscribe();
                stockUpdateErrorSubscription.unsubscribe();
                ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
                Toast.makeText(getActivity(), "Order updated", Toast.LENGTH_SHORT).show();
                if (fromStockList)
                    finishWithResult(true);
                else
                    getActivity().onBackPressed();
            }
        });

        stockUpdateErrorSubscription = scanStore.submitInventoryItemErrorSubject.subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object updateError) {
                stockUpdateSubscription.unsubscribe();
                stockUpdateErrorSubscription.unsubscribe();
                ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
                showBanner(getResources().getString(StringIds.update_failed));
            }
        });
        ServiceLocator.get(EntitlementPopUpController.class).showWaiting(getActivity());
        // The results-based submit runs only when the supplier is known, the conduit list is
        // non-empty, inventory has loaded and hasUnmatchedSupplier returns true; the return keeps
        // it from also running submitScanListItem.
        if (hasSupplierInfo()) {
            if (supplierConduits != null) {
                if (inventoryResult != null && supplierConduits.size() > 0) {
                    if (hasUnmatchedSupplier(supplierConduits, scanItem)) {
                        scanStore.submitInventoryItemFromResults(scanItem, inventoryResult, false, supplierCode);
                        return;
                    }
                }
            }
        }
        scanStore.submitScanListItem(scanItem);
    }

    /**
     * saveSubscription holds the error-subject subscription and saveFailSubscription the success
     * one; each callback releases both, so either outcome ends both.
     */
    private void submitScanJob() {
        saveSubscription = scanStore.createInventoryJobItemsErrorSubject.subscribeOn(MainScheduler.mainThread()).subscribe(submitFailedCallback);
        saveFailSubscription = scanStore.createInventoryJobItemsSubject.subscribeOn(MainScheduler.mainThread()).subscribe(submitSuccessCallback);
        ServiceLocator.get(EntitlementPopUpController.class).showWaiting(getActivity());
        ArrayList<ScanListItem> scanLists = new ArrayList(Arrays.asList(scanItem));
        ScanSummary scanSummary;
        // A pending job supplies the summary; otherwise the item's own job and list ids are used,
        // or in stock-list mode the ids this fragment received.
        if (pendingJob != null) {
            scanSummary = ScanSummaryMapper.createSummaryFromJob(pendingJob, scanLists);
        } else {
            if (!fromStockList) {
                scanSummary = ScanSummaryMapper.createSummaryForItem(scanItem, scanItem.jobId
                        , scanItem.stockListId, getActivity());
            } else {
                scanSummary = ScanSummaryMapper.createSummaryForItem(scanItem, stockListJobId, stockListId, getActivity());
            }
        }

        scanStore.createInventoryJobItems(scanSummary.payload, scanSummary);
    }

    /**
     * The waiting indicator is shown before subscribing; showToast in either callback dismisses it
     * and releases both subscriptions.
     */
    private void submitPending(InventoryUpdate update) {
        ServiceLocator.get(EntitlementPopUpController.class).showWaiting(getActivity());
        orderSubscription = scanStore.createManualPickSubject.subscribeOn(MainScheduler.mainThread()).subscribe(orderUpdatedCallback);
        orderFailSubscription = scanStore.createManualPickErrorSubject.subscribeOn(MainScheduler.mainThread()).subscribe(orderFailedCallback);
        scanStore.createManualPick(update);
    }

    /**
     * The new order id from the response is stamped on pendingUpdate and published on
     * shoppingListSubject; the branches differ only in finishing with a result or going back.
     */
    private ActionCallback<Object> orderUpdatedCallback = new ActionCallback<Object>() {
        @Override
        public void call(Object updatedOrder) {
            showToast("Order updated");
            UpdateResponse response = (UpdateResponse) updatedOrder;
            Integer orderId = response.data.id;
            if (fromStockList) {
                pendingUpdate.orderId = orderId;
                scanStore.shoppingListSubject.onNext(pendingUpdate);
                finishWithResult(true);
            } else {
                pendingUpdate.orderId = orderId;
                scanStore.shoppingListSubject.onNext(pendingUpdate);
                getActivity().onBackPressed();
            }
        }
    };

    /**
     * Unlike submitUpdate, a manual-pick failure leaves the screen after the toast.
     */
    private ActionCallback<Object> orderFailedCallback = new ActionCallback<Object>() {
        @Override
        public void call(Object orderError) {
            showToast("There was a problem submitting your request");
            getActivity().onBackPressed();
        }
    };

    /**
     * The first item of the response is published on shoppingListErrorSubject; in stock-list mode
     * its jobId is kept so finishWithResult returns it.
     */
    private ActionCallback<Object> submitSuccessCallback = new ActionCallback<Object>() {
        @Override
        public void call(Object response) {

            saveSubscription.unsubscribe();
            saveFailSubscription.unsubscribe();

            ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
            Toast.makeText(getActivity(), "Order updated", Toast.LENGTH_SHORT).show();

            CombineListsFromJobsResults results = (CombineListsFromJobsResults) response;
            ScanListItem scannedItem = results.data.items.get(0);
            scanStore.shoppingListErrorSubject.onNext(scannedItem);

            if (!fromStockList) {
                scanStore.shoppingListBooleanSubject.onNext(true);
                getActivity().onBackPressed();
            } else {
                stockListJobId = scannedItem.jobId;
                finishWithResult(true);
            }
        }
    };

    /**
     * Declared here but assigned in the constructor, which runs after all field initializers,
     * before bindViews or focusQuantityField use it.
     */
    private View.OnClickListener quantityClickListener;

    /**
     * Publishes false to the shopping-list flag, shows the error toast and goes back.
     */
    private ActionCallback<Object> submitFailedCallback = new ActionCallback<Object>() {
        @Override
        public void call(Object submitJobError) {

            saveSubscription.unsubscribe();
            saveFailSubscription.unsubscribe();
            scanStore.shoppingListBooleanSubject.onNext(false);

            Toast.makeText(getActivity(), getString(StringIds.scan_job_submit_error), Toast.LENGTH_SHORT).show();
            getActivity().onBackPressed();
        }
    };

    /**
     * Used only by the manual-pick callbacks, so it relies on submitPending having set both order
     * subscriptions; an empty message skips the toast.
     */
    private void showToast(String message) {
        orderSubscription.unsubscribe();
        orderFailSubscription.unsubscribe();
        ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
        if (!message.isEmpty())
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    private void bindTextWatchers() {
        // Earlier watchers are released first because populateFields runs on every resume;
        // otherwise each resume would stack another set.
        release(unitsWatcherSubscription, quantityWatcherSubscription, colorWatcherSubscription);
        // The first emission is skipped; a blank units field stores -1 and clears the quantity,
        // while a number above max clears it too, for example count 12 with max 10.
        unitsWatcherSubscription = TextChangeObservable.textChanges(unitsInput)
                .skip(1)
                .subscribe(new ActionCallback<CharSequence>() {
                    public void call(CharSequence textChangeEvent) {
                        if (scanItem != null) {
                            if (textChangeEvent.toString().equals("")) {
                                scanItem.countedQuantity = -1;
                                quantityInput.setText("");
                            } else {
                                scanItem.countedQuantity = Integer.valueOf(textChangeEvent.toString());
                                if (scanItem.maxQuantity != null && scanItem.onHandQuantity != null) {
                                    if (scanItem.countedQuantity > scanItem.maxQuantity) {
                                        quantityInput.setText("");
                                    } else {
                                        // Within max, the order quantity is computed from the
                                        // count and written to the quantity field, which in turn
                                        // fires the quantity watchers.
                                        int calculatedQuantity = scanItem.calculateOrderQuantity(scanItem.countedQuantity);
                                        quantityInput.setText(String.valueOf(calculatedQuantity));
                                    }
                                }
                            }
                            // In visual-inspect mode a count of 0 with a max of 0 forces the
                            // quantity to 1.
                            if (ServiceLocator.get(AppPreferences.class).isVisualInspect(getActivity())) {
                                if (scanItem.countedQuantity != null && scanItem.maxQuantity != null) {
                                    if (scanItem.countedQuantity == 0 && scanItem.maxQuantity == 0) {
                                        quantityInput.setText(String.valueOf(1));
                                    }
                                }
                            }
                        }
                    }
                });
        // Non-job lists store the typed value in scanItem.orderQuantity, job lists in the quantity
        // field; a blank field counts as 0.
        quantityWatcherSubscription = TextChangeObservable.textChanges(quantityInput)
                .subscribe(new ActionCallback<CharSequence>() {
                    @Override
                    public void call(CharSequence textChangeEvent) {
                        if (scanItem != null && !StockListItem.isJobListType(listType)) {
                            scanItem.orderQuantity = !textChangeEvent.toString().equals("") ?
                                    Integer.valueOf(textChangeEvent.toString()) : 0;
                        } else {
                            if (scanItem != null) {
                                quantity = (!textChangeEvent.toString().equals("") ?
                                        Integer.valueOf(textChangeEvent.toString()) : 0);
                            }
                        }
                    }
                });
        // A separate watcher recomputes the on-hand highlight on every quantity change.
        colorWatcherSubscription = TextChangeObservable.textChanges(quantityInput)
                .subscribe(new ActionCallback<CharSequence>() {
                    @Override
                    public void call(CharSequence textChangeEvent) {
                        updateQuantityColor();
                    }
                });
    }

    /**
     * Shows availability of the first inventory entry; a null or empty result hides the line.
     */
    private void updateInventoryLabel(SuccessResultsInventory results) {
        if (results != null && results.data != null && results.data.size() > 0) {
            AvailabilityHelper.setInventoryText(getActivity(), results.data.get(0), inventoryText);
            inventoryText.setVisibility(View.VISIBLE);
        } else {
            inventoryText.setVisibility(View.GONE);
        }
    }

    @NonNull
    private TextView.OnEditorActionListener createEditorActionListener() {
        return new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // On Done the cursor goes to the end, the keyboard is hidden and focus moves to
                // the focusable root so the field loses focus; returning false leaves the default
                // action handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    quantityInput.setSelection(quantityInput.length(), quantityInput.length());
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    focusRoot.setFocusable(true);
                    focusRoot.setFocusableInTouchMode(true);
                    focusRoot.requestFocus();
                }
                return false;
            }
        };
    }

    /**
     * Keeps product order so a picked position maps back to the same product.
     */
    private List<String> toDisplayList(List<DataProductSearch> products) {
        List<String> items = new ArrayList<>();

        for (DataProductSearch product : products) {
            items.add(product.toString());
        }
        return items;
    }

    /**
     * Blank or missing text counts as 0 for quantity, units and max; with push false the
     * not-updated message is used regardless of the numbers.
     */
    private ActionResult buildResult(boolean push) {
        ActionResult actionResult = new ActionResult();
        int itemCount = quantityInput != null && (!quantityInput.getText().toString().equals("")) ? Integer.valueOf(quantityInput.getText().toString())
                : 0;
        int cardCount = unitsInput != null && (!unitsInput.getText().toString().equals("")) ? Integer.valueOf(unitsInput.getText().toString())
                : 0;
        int maxItemCount = maxText != null && (!maxText.getText().toString().equals("")) ? Integer.valueOf(maxText.getText().toString())
                : 0;

        if (push) {
            buildStatusMessage(actionResult, itemCount, cardCount, maxItemCount);
        } else {
            actionResult.message = getActivity().getResources().getString(StringIds.not_updated_message);
            actionResult.type = 2;
            actionResult.action = "";
        }

        return actionResult;
    }

    /**
     * Returns false only when an entry has the item's supplier code, ignoring case, and a null
     * conduit id; any other list, including an empty one, gives true.
     */
    private boolean hasUnmatchedSupplier(List<SupplierForConduit> supplierlist, ScanListItem item) {
        boolean supplierMatch = true;
        for (SupplierForConduit supplier : supplierlist) {
            if (item.supplierCode.equalsIgnoreCase(supplier.getSupplierCode()) && supplier.getConduitId() == null) {
                supplierMatch = false;
                break;
            }
        }
        return supplierMatch;
    }

    /**
     * Its three fields are copied into the result intent as "message", "action" and "type".
     */
    class ActionResult {
        public String message;
        public String action;
        public int type;
    }

    // BaseFragment override methods

    @Override
    protected int getLayoutId() {
        // Inflated by onCreateView.
        return LayoutIds.fragment_scan_confirmation;
    }

    /**
     * Outside visual-inspect mode focus goes to the units field with the keyboard; in
     * visual-inspect mode the units row is hidden and the quantity controls appear only when no
     * order quantity is set yet.
     */
    public void focusQuantityField() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!ServiceLocator.get(AppPreferences.class).isVisualInspect(getActivity())) {
            quantityGroup.setVisibility(View.GONE);
            unitInputRow.setVisibility(View.VISIBLE);
            unitsInput.setFocusableInTouchMode(true);
            unitsInput.setFocusable(true);
            unitsInput.requestFocus();
            unitsInput.setSelection(unitsInput.length());
            inputMethodManager.toggleSoftInput(0, 1);
        } else {
            unitInputRow.setVisibility(View.GONE);
            if (scanItem.orderQuantity == null || scanItem.orderQuantity == 0) {
                showQuantityControls();
            }
            quantityInput.setSelection(quantityInput.length());
            inputMethodManager.toggleSoftInput(1, 0);
        }
    }

    /**
     * Two entry modes: with no "scanerModekey" intent extra everything comes from the arguments,
     * and scanItem must be among them; with one, the scan code is looked up in the repository and
     * stock-list mode is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = (ValidationListener) getActivity();
        typeface = FontLoader.getRegularFont(getActivity());
        scanStore = ServiceLocator.get(InventoryStockRepository.class);

        scanCode = getActivity().getIntent().getExtras().getString("scanerModekey");

        if (scanCode == null) {
            scanCode = getArguments().getString("scanItemListCode");
            scanItem = getArguments().getParcelable("scanItemList");
            supplierConduits = getArguments().getParcelableArrayList("stockConduitSupplierBranchInfo");
            listType = getArguments().getString("stockListTypeKey");
            pendingJob = getArguments().getParcelable("stockListPendingJobKey");
            manualPick = getArguments().getBoolean("fromManualPick");
            // Bundle.getInt returns 0 when the key is missing.
            stockListId = getArguments().getInt("stockListIdKey");
            // -1 marks an empty count; treat it as unset
            if (scanItem.countedQuantity != null && scanItem.countedQuantity == -1) {
                scanItem.countedQuantity = null;
            }
        } else {
            listType = getArguments().getString("stockListTypeKey");
            pendingJob = getArguments().getParcelable("stockListPendingJobKey");
            stockListId = getArguments().getInt("stockListIdKey");
            // Defaults to 0 when the argument is absent.
            stockListJobId = getArguments().getInt("stockListJobIdKey", 0);
            manualPick = getArguments().getBoolean("fromManualPick");
            fromStockList = true;

            Pair<ScanListItem, Boolean> pair = scanStore.findScanListItem(scanCode);
            scanItem = pair != null ? pair.first : null;
            supplierConduits = getArguments().getParcelableArrayList("stockConduitSupplierBranchInfo");
            boolean existing = pair != null ? pair.second : false;

            // A barcode search starts only when the lookup gave no item and did not flag one as
            // existing.
            if (scanItem == null && !existing) {
                searchByBarcode();
            }
        }
    }

    /**
     * The banner, product row, image and focus root are found here before bindViews, showBanner or
     * bindProductDetailsClick touch them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        bannerLayout = rootView.findViewById(ViewIds.banner_layout);
        bannerLayout.setVisibility(View.GONE);
        bannerText = rootView.findViewById(ViewIds.banner_text);
        productRow = rootView.findViewById(ViewIds.product_row);
        productImage = rootView.findViewById(ViewIds.product_image);
        focusRoot = rootView.findViewById(ViewIds.focus_root);
        // Outside stock-list mode a missing item finishes at once; in stock-list mode an unbound
        // view waits for selectProduct after the search.
        if (scanItem != null) {
            itemFound = true;
            bindViews();
        } else if (!fromStockList) {
            itemFound = false;
            finishWithResult(false);
        }
        return rootView;
    }

    /**
     * Reports to the host activity when the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        listener.onSuccess("ScanConfirmationFragment");
    }

    /**
     * populateFields refreshes the inputs and rebinds the watchers each time the fragment returns
     * to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        listener.onFailure("ScanConfirmationFragment");
        populateFields();
        Analytics.trackScreen("Stock Item Details");
    }

    /**
     * Releases every subscription field; those never started are still null and are skipped.
     */
    @Override
    public void onDestroy() {
        release(saveSubscription, saveFailSubscription, orderSubscription, orderFailSubscription,
                stockUpdateSubscription, stockUpdateErrorSubscription, inventorySuccessSubscription,
                inventoryFailSubscription, pricingSuccessSubscription, pricingFailSubscription,
                searchSuccessSubscription, searchFailSubscription, unitsWatcherSubscription,
                quantityWatcherSubscription, colorWatcherSubscription);
        super.onDestroy();
    }

    /**
     * Accepts null entries so callers can pass subscriptions that were never made.
     */
    private void release(Subscription... subscriptions) {
        for (Subscription subscription : subscriptions) {
            if (subscription != null) subscription.unsubscribe();
        }
    }

}
