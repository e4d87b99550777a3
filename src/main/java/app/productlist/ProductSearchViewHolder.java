/*
 * Shows one product-search row (part number, long description, stock status, price) and, on tap,
 * runs a matched-system search for that product. bind subscribes to the ProductModel's inventory
 * and pricing objects, replacing any earlier subscriptions. Inventory redraws availability for
 * outdoor models and pricing redraws the price text. A tap calls searchProduct, which shows a
 * waiting indicator, puts new result and error objects on SearchController, subscribes callbacks,
 * updates the shared filters and starts searchAhriProducts. Results open AhriFragmentActivity,
 * while empty results or errors open dialogs, and one of them offers to rerun the search without
 * stock_only.
 */
package app.productlist;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import app.contractor.ContractorAssistController;
import app.contractor.EntitlementPopUpController;
import app.contractor.ProductDetailController;
import app.contractor.SearchController;
import app.contractor.web.AvailabilityHelper;
import app.contractor.web.DialogHelper;
import app.contractor.web.FontLoader;
import app.contractor.web.HttpErrors;
import app.contractor.web.ImageLoader;
import app.contractor.web.ProductTextHelper;
import app.contractor.web.Utility;
import app.locator.ServiceLocator;
import logging.Logger;
import network.ConnectivityService;
import app.repository.RelayState;
import app.res.StringIds;
import app.res.ViewIds;
import app.products.ProductModel;
import model.AccountType;

import com.selveno.domain.models.productDetail.pricingSuccess.DataPricing;
import com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch;
import com.selveno.domain.models.search.ahri.AhriSearchResults;
import com.selveno.presentation.activity.AhriFragmentActivity;

import rx.Subscription;

public class ProductSearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    TextView modelView;
    TextView brandView;
    TextView stockView;
    TextView priceLabelView;
    ImageView iconView;
    LinearLayout partsContainer;
    ProductModel model;
    Activity activity;
    SearchController searchRepo;
    /**
     * Set in searchProduct and cancelled by the result callback itself, so each search handles one
     * result.
     */
    Subscription searchSub;
    /**
     * Same for the error callback, which cancels it on its first call.
     */
    Subscription errorSub;
    Object inventory;
    DataPricing pricingData;
    Object pricing;
    /**
     * Created in bind; searchProduct unsubscribes this and pricingSub before searching, so bind
     * must have run first, and updates resume only when bind runs again.
     */
    private Subscription inventorySub;
    private Subscription pricingSub;
    private ContractorAssistController sessionManager;

    /**
     * Note the crossed names: stockView holds the productPrice view and shows the price, while
     * priceLabelView holds the searchPartsLabel view and shows stock status.
     */
    public ProductSearchViewHolder(View view, String searchKey, Activity activity)
    {
        super(view);
        this.activity = activity;

        sessionManager = ServiceLocator.get(ContractorAssistController.class);
        searchRepo = ServiceLocator.get(SearchController.class);
        ProductDetailController detailRepo = ServiceLocator.get(ProductDetailController.class);
        Logger logger = ServiceLocator.get(Logger.class);
        ImageLoader imageLoader = ServiceLocator.get(ImageLoader.class);

        brandView = (TextView) view.findViewById(ViewIds.productBrand);
        modelView = (TextView) view.findViewById(ViewIds.productModel);
        priceLabelView = (TextView) view.findViewById(ViewIds.searchPartsLabel);
        partsContainer = (LinearLayout) view.findViewById(ViewIds.productGroup);
        stockView = (TextView) view.findViewById(ViewIds.productPrice);
        stockView.setVisibility(View.GONE);
        ImageView placeHolderImage = (ImageView) view.findViewById(ViewIds.placeHolderImage);
        iconView = (ImageView) view.findViewById(ViewIds.productImage);
        iconView.setVisibility(View.VISIBLE);

        modelView.setTypeface(FontLoader.getBoldFontDefault(activity));
        brandView.setTypeface(FontLoader.getRegularFont(activity));
        priceLabelView.setTypeface(FontLoader.getRegularFont(activity));
        priceLabelView.setVisibility(View.GONE);
        partsContainer.setVisibility(View.GONE);
        stockView.setTypeface(FontLoader.getBoldFontDefault(activity));
        stockView.setVisibility(View.GONE);
    }

    private void searchProduct(final DataProductSearch product)
    {
        if (new ConnectivityService().isConnected(activity))
        {
            ServiceLocator.get(EntitlementPopUpController.class).showWaiting(activity);
            // Stops this row's inventory and pricing updates while the search runs.
            inventorySub.unsubscribe();
            pricingSub.unsubscribe();
            // Both controller fields get new a_2.P() objects before the subscribes below, so these
            // callbacks attach to this search's pair and not to objects earlier searches used.
            searchRepo.ahriSearchResults = xn.a_2.P();
            searchRepo.ahriSearchError = xn.a_2.P();

            rx.functions.Action1<Throwable> errorCallback = new rx.functions.Action1<Throwable>()
            {
                @Override
                public void call(final Throwable ex)
                {
                    // Cancels only the error subscription and dismisses the waiting indicator,
                    // then moves to the UI thread for the dialog. The sign-in dialog is shown when
                    // HttpErrors.isUnauthorizedOrForbidden accepts the error; any other error gets
                    // the generic search error.
                    errorSub.unsubscribe();
                    ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
                    activity.runOnUiThread(
                            new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (HttpErrors.isUnauthorizedOrForbidden(ex))
                                    {
                                        showSignInDialog();
                                    }
                                    else
                                    {
                                        showErrorDialog(StringIds.cannot_search_title,
                                                StringIds.search_error_message, android.R.string.ok);
                                    }
                                }
                            });
                }
            };
            rx.functions.Action1<AhriSearchResults> searchCallback = new rx.functions.Action1<AhriSearchResults>()
            {
                // Strips the sentence "This response is from CACHE." wherever it appears. If
                // nothing is left, the retry dialog with the warranty message is shown instead of
                // an empty alert. Example: a message made up only of that sentence becomes empty
                // and triggers the retry dialog.
                private void showResultError(String errorString)
                {
                    if (errorString.contains("This response is from CACHE."))
                    {
                        errorString = errorString.replace("This response is from CACHE.", "");
                    }
                    ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
                    if (!errorString.isEmpty())
                    {
                        showMessage(StringIds.cannot_search_title, errorString, android.R.string.ok);
                    }
                    else
                    {
                        String message = Utility.getWarrantyMessage(activity);
                        showRetryMessage(StringIds.cannot_search_title,
                                message, StringIds.no_stack, StringIds.stack);
                    }
                }

                @Override
                public void call(final AhriSearchResults ahriResults)
                {
                    searchSub.unsubscribe();
                    ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
                    if (ahriResults.results.size() == 0)
                    {
                        Integer status = ahriResults.getStatus();
                        String message = ahriResults.getMessage();
                        // All three must hold, on top of the empty results: status is non-null,
                        // status equals 0, and message is non-null. Example: a status of null or 1
                        // falls through to the stock_only check.
                        boolean displayWarrantyFailure = status != null && status.intValue() == 0 && message != null;
                        if (displayWarrantyFailure)
                        {
                            activity.runOnUiThread(() -> showResultError(message));
                            return;
                        }

                        // Without stock_only the generic error is shown; with it, the retry dialog
                        // lets the user search again, and createRetryAction removes stock_only
                        // first.
                        if (!searchRepo.filters.containsKey("stock_only"))
                        {
                            activity.runOnUiThread(
                                    new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
                                            showErrorDialog(StringIds.cannot_search_title,
                                                    StringIds.search_error_message, android.R.string.ok);
                                        }
                                    });
                        }
                        else
                        {
                            // a stock-only search can be retried without the filter
                            activity.runOnUiThread(
                                    new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
                                            String message = Utility.getWarrantyMessage(activity);
                                            showRetryMessage(StringIds.cannot_search_title,
                                                    message, StringIds.no_stack, StringIds.stack);
                                        }
                                    });
                        }
                        return;
                    }
                    // Only non-empty results get here; the intent carries the searched product,
                    // not the results.
                    Intent ahriDataIntent = new Intent(activity, AhriFragmentActivity.class);
                    ahriDataIntent.putExtra("currentFragment", "ahriMatchResults");
                    ahriDataIntent.putExtra("productInfo", product);
                    activity.startActivity(ahriDataIntent);
                }
            };
            searchSub = searchRepo.ahriSearchResults.subscribe(searchCallback);
            errorSub = searchRepo.ahriSearchError.subscribe(errorCallback);

            // filters is the controller's map and lasts across searches: outdoor_mpn is
            // overwritten each time, but brand is added only when absent, so a brand set earlier
            // stays.
            searchRepo.filters.put("outdoor_mpn", product.getMpn());
            // An empty search text adds no brand.
            String text = ProductTextHelper.getSearchText(product);
            // fill in brand if available
            if (!text.isEmpty() && !searchRepo.filters.containsKey("brand"))
            {
                searchRepo.filters.put("brand", text);
            }
            searchRepo.searchAhriProducts(searchRepo.filters);
        }
        else
        {
            sessionManager.clearResetSignal();
        }
    }

    /**
     * Removes stock_only and reruns searchProduct on the product of the model bound now. That
     * product differs from the one searched if the row was rebound while the dialog was open.
     */
    private kotlin.jvm.functions.Function0<kotlin.Unit> createRetryAction()
    {
        return new kotlin.jvm.functions.Function0<kotlin.Unit>()
        {
            @Override
            public kotlin.Unit invoke()
            {
                searchRepo.filters.remove("stock_only");
                searchProduct(model.getProduct());
                return null;
            }
        };
    }

    /**
     * A non-null value must be a DataPricing. A zero or negative price hides the price text.
     */
    private void showPrice(Object value)
    {
        if (value != null)
        {
            // The cast value is also kept in pricingData.
            pricingData = (DataPricing) value;
            if (pricingData.price > 0)
            {
                stockView.setVisibility(View.VISIBLE);
                String price = Utility.formatPrice(pricingData.price.floatValue());
                stockView.setText(price);
            }
            else
            {
                stockView.setVisibility(View.GONE);
            }
        }
    }

    private void showErrorDialog(@StringRes int title, @StringRes int message, @StringRes int okButton)
    {
        DialogHelper.showAlert(activity, title, message, okButton);
    }

    private void showMessage(@StringRes int title, String message, @StringRes int okButton)
    {
        DialogHelper.showMessageAlert(activity, title, message, okButton);
    }

    private void showRetryMessage(@StringRes int title, String message, @StringRes int okButton, @StringRes int neutralButton)
    {
        // A new retry action is built for each dialog.
        DialogHelper.showRetryAlert(activity, title, message, okButton, neutralButton, createRetryAction());
    }

    private void showSignInDialog()
    {
        DialogHelper.showSignInAlert(activity, StringIds.sign_in_required_message, android.R.string.ok);
    }

    /**
     * Stock status is drawn at once from the product itself. Later inventory emissions may redraw
     * it through AvailabilityHelper, and a null emission hides it.
     */
    public void bind(ProductModel model)
    {
        this.model = model;
        AvailabilityHelper.setStockStatus(activity, priceLabelView, model.getProduct().getStockStatus(),
                model.getProduct().getStockCount(), itemView);
        modelView.setText(model.getProduct().getMpn());
        brandView.setText(model.getProduct().getLongDescription());

        if (inventorySub != null)
        {
            inventorySub.unsubscribe();
        }
        if (pricingSub != null)
        {
            pricingSub.unsubscribe();
        }
        inventorySub = model.inventorySubject.subscribe(new rx.functions.Action1<Object>()
        {
            @Override
            public void call(Object value)
            {
                inventory = value;
                if (inventory != null)
                {
                    // Guest status is read from RelayState on each emission, so it matches the
                    // cart session's account type at that moment.
                    boolean guest = ServiceLocator.get(RelayState.class).getCartSession() == AccountType.GUEST;
                    AvailabilityHelper.setupAvailabilityForAhriOutdoorModels(activity, value, model.session.isEnabled(),
                            priceLabelView, partsContainer, guest, itemView);
                }
                else
                {
                    priceLabelView.setVisibility(View.GONE);
                }
            }
        });

        pricingSub = model.pricingSubject.subscribe(new rx.functions.Action1<Object>()
        {
            @Override
            public void call(Object value)
            {
                // A null value hides the price; a non-null one goes to showPrice, which also hides
                // it for a price of zero or less.
                pricing = value;
                if (pricing != null)
                {
                    showPrice(pricing);
                }
                else
                {
                    stockView.setVisibility(View.GONE);
                }
            }
        });
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // Uses the model from the last bind.
        DataProductSearch product = model.getProduct();
        searchProduct(product);
    }
}
