/*
 * Renders one product search result in a swipeable list row with two touch areas: the details area
 * opens the product screen or forwards the product to a subject, and the add-to-cart area sends a
 * one-unit cart request. bind resets the recycled row, then fills text, image, callouts and
 * handlers from the ProductModel. It subscribes to the model's details and pricing streams, so
 * availability and price appear once those emit. The add-to-cart path keeps three result
 * subscriptions, and unsubscribeAll ends them together when any one fires.
 */
package app.productlist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.contractor.ContractorAssistController;
import app.contractor.EntitlementPopUpController;
import app.contractor.ProductDetailController;
import app.contractor.SearchController;
import preferences.AppPreferences;
import app.contractor.web.AvailabilityHelper;
import web.CartParams;
import app.contractor.web.DialogHelper;
import app.contractor.web.FontLoader;
import app.contractor.web.ImageLoader;
import app.contractor.web.IsWebOnlyCustomerKt;
import app.contractor.web.ProductIdExtractor;
import app.contractor.web.Utility;
import app.repository.RelayState;
import app.usecase.UserAuthenticatedUseCase;

import logging.Logger;

import callbacks.ActionCallback;

import com.es.CEdev.customViews.SwipeRevealLayout;
import com.lornelix.presentation.activity.ProductDetailsFragmentActivity;
import com.selveno.domain.models.productDetail.detailSuccess.Callouts;
import com.selveno.domain.models.productDetail.pricingSuccess.DataPricing;
import com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch;

import model.AccountType;

import app.locator.ServiceLocator;

import network.ConnectivityService;

import res.BoolIds;
import res.ColorIds;
import res.StringIds;
import res.ViewIds;

import rx.Subscription;

import app.products.ProductModel;

import subjects.Subject2;

import java.util.HashMap;
import java.util.List;

public class ProductViewHolder extends RecyclerView.ViewHolder {

    TextView titleView;
    TextView descriptionView;
    TextView statusView;
    TextView priceView;
    ImageView imageView;
    ImageView badgeView;
    LinearLayout calloutsLayout;
    TextView firstCalloutView;
    TextView secondCalloutView;
    TextView thirdCalloutView;
    FrameLayout detailsArea;
    FrameLayout addToCartArea;
    public SwipeRevealLayout swipeLayout;
    LinearLayout extraLayout;
    TextView infoView;
    /**
     * These hold the last values emitted by the details and pricing streams, and stay null until
     * those streams emit.
     */
    Object detailsData;
    Object pricingData;
    ProductModel productItem;
    /**
     * A cast copy of the latest pricing, set only by bindPricing when pricing is non-null.
     */
    DataPricing pricing;
    ProductDetailController cartApi;
    /**
     * Replaced on every bind. The previous subscription is unsubscribed first, so a recycled row
     * follows only the current product's streams.
     */
    private Subscription pricingSubscription;
    private Subscription detailsSubscription;
    private Subject2<DataProductSearch> clickSubject;
    /**
     * These three are created together by the add-to-cart listener and released together by
     * unsubscribeAll.
     */
    private Subscription errorSubscription;
    private Subscription successSubscription;
    private Subscription failureSubscription;
    private Activity activity;
    private Typeface regularTypeface;
    private Typeface boldTypeface;
    private ContractorAssistController navigator;
    /**
     * Defaults to true, so a details-area tap opens the product screen. When false, the tap is
     * routed to clickSubject instead.
     */
    private boolean openDetailsOnClick = true;
    private boolean showPriceFlag = false;
    /**
     * Null means no override. When set, it outranks showPriceFlag and the stored preference in
     * deciding image visibility in bind.
     */
    private Boolean showPriceOverride = null;

    /**
     * Looks up views and typefaces once per holder. The price and extra layout start hidden, and
     * the price becomes visible only when pricing arrives through bindPricing.
     */
    public ProductViewHolder(View itemView, String currentFragment, Activity activity) {
        super(itemView);
        this.activity = activity;
        regularTypeface = FontLoader.getRegularFont(activity);
        boldTypeface = FontLoader.getBoldFontDefault(activity);
        navigator = ServiceLocator.get(ContractorAssistController.class);

        SearchController searchController = ServiceLocator.get(SearchController.class);
        cartApi = ServiceLocator.get(ProductDetailController.class);
        Logger logger = ServiceLocator.get(Logger.class);

        ImageLoader imageLoader = ServiceLocator.get(ImageLoader.class);

        descriptionView = itemView.findViewById(ViewIds.description);
        titleView = itemView.findViewById(ViewIds.title);
        statusView = itemView.findViewById(ViewIds.status);
        priceView = itemView.findViewById(ViewIds.price);
        priceView.setVisibility(View.GONE);

        imageView = itemView.findViewById(ViewIds.productImage);
        badgeView = itemView.findViewById(ViewIds.badge);
        badgeView.setVisibility(View.VISIBLE);

        titleView.setTypeface(boldTypeface);
        descriptionView.setTypeface(regularTypeface);
        statusView.setTypeface(regularTypeface);
        statusView.setVisibility(View.VISIBLE);
        priceView.setTypeface(boldTypeface);
        priceView.setVisibility(View.GONE);
        calloutsLayout = itemView.findViewById(ViewIds.callouts);
        firstCalloutView = itemView.findViewById(ViewIds.firstCallout);
        firstCalloutView.setTypeface(regularTypeface);
        secondCalloutView = itemView.findViewById(ViewIds.secondCallout);
        secondCalloutView.setTypeface(regularTypeface);
        thirdCalloutView = itemView.findViewById(ViewIds.thirdCallout);
        thirdCalloutView.setTypeface(regularTypeface);
        detailsArea = itemView.findViewById(ViewIds.detailsArea);
        addToCartArea = itemView.findViewById(ViewIds.addToCartArea);
        swipeLayout = itemView.findViewById(ViewIds.swipeLayout);
        extraLayout = itemView.findViewById(ViewIds.extraLayout);
        extraLayout.setVisibility(View.GONE);
        infoView = itemView.findViewById(ViewIds.info);
    }

    /**
     * Status and price are cleared and the old subscriptions dropped first, because the holder is
     * reused for different products. Without this, a late emission from the previous product could
     * overwrite this row.
     */
    public void bind(final ProductModel product) {
        statusView.setTextColor(Utility.getColorCompat(activity, ColorIds.statusDefault));
        statusView.setAlpha((float) 0.54);
        statusView.setText("");
        priceView.setText("");
        if (detailsSubscription != null)
            detailsSubscription.unsubscribe();
        if (pricingSubscription != null)
            pricingSubscription.unsubscribe();

        // Unavailable and restricted products get a highlighted status label. Only unavailable
        // ones also relabel the swipe info text; the others keep the add-to-cart label.
        if (product.state.isUnavailable()) {
            statusView.setText(StringIds.productUnavailable);
            statusView.setTextColor(Utility.getColorCompat(activity, ColorIds.statusHighlight));
            infoView.setText(StringIds.productUnavailable);
        } else if (product.state.isRestricted()) {
            statusView.setText(StringIds.productRestricted);
            statusView.setTextColor(Utility.getColorCompat(activity, ColorIds.statusHighlight));
            infoView.setText(StringIds.addToCart);
        } else {
            infoView.setText(StringIds.addToCart);
        }
        productItem = product;
        AvailabilityHelper.setStockStatus(activity, statusView, product.getProduct().getStockStatus(), product.getProduct().getStockLevel(), itemView);
        titleView.setText(product.getProduct().getTitle());
        descriptionView.setText(product.getProduct().getDescription());

        // URLs without the "https:" prefix get it added
        String mediaUrl = product.getProduct().getImageUrl();
        // For example, a value beginning with "//" becomes "https:" followed by that value. A null
        // image URL stays null and fails the validity check below.
        if (product.getProduct().getImageUrl() != null && !product.getProduct().getImageUrl().startsWith("https:")) {
            mediaUrl = "https:" + product.getProduct().getImageUrl();
        } else if (product.getProduct().getImageUrl() != null) {
            mediaUrl = product.getProduct().getImageUrl();
        }
        // Only URLs that pass the validity check are loaded. Null or malformed values skip
        // loading and clear the image.
        if (URLUtil.isValidUrl(mediaUrl)) {
            ImageLoader imageLoader = ServiceLocator.get(ImageLoader.class);
            imageLoader.loadUrl(activity, mediaUrl, imageView);
        } else {
            imageView.setImageDrawable(null);
        }

        // A set override wins first, then showPriceFlag being true, then the stored preference.
        // For example, an override of false with showPriceFlag true yields false.
        boolean isPhoneNumber = false;
        if (showPriceOverride != null) {
            isPhoneNumber = showPriceOverride;
        } else if (showPriceFlag) {
            isPhoneNumber = true;
        } else {
            AppPreferences appPrefs = ServiceLocator.get(AppPreferences.class);
            isPhoneNumber = appPrefs.isShowImagesEnabled(activity);
        }
        // The alwaysShowImages boolean resource shows the image whatever that flag says.
        imageView.setVisibility(activity.getResources().getBoolean(BoolIds.alwaysShowImages) || isPhoneNumber ? View.VISIBLE : View.GONE);

        // Details results drive the availability display. A null result hides the status view, and
        // a guest cart session passes removeLineBreak as true.
        detailsSubscription = productItem.details.subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object result) {
                detailsData = result;
                if (result != null) {
                    RelayState relayState = ServiceLocator.get(RelayState.class);
                    boolean removeLineBreak = relayState.getCartSession() == AccountType.GUEST;
                    AvailabilityHelper.setupAvailability(activity, result, product.state.showsAvailability(), statusView, extraLayout, removeLineBreak, itemView);
                } else {
                    statusView.setVisibility(View.GONE);
                }
            }
        });
        // A null pricing result hides the price; any other result is shown through bindPricing.
        pricingSubscription = productItem.pricing.subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object result) {
                pricingData = result;
                if (result != null) {
                    bindPricing(result);
                } else {
                    priceView.setVisibility(View.GONE);
                }
            }
        });

        // The listener captures this bind's product but reads openDetailsOnClick at tap time, so a
        // setter call made after bind still affects the next tap.
        detailsArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openDetailsOnClick) {
                    openDetails(product.getProduct());
                } else {
                    emitClick(product.getProduct());
                }
            }
        });


        bindCallouts(product.getProduct().getCallouts());
        // Unavailable products get no add-to-cart listener, so a tap on that area does nothing.
        if (product.state.isUnavailable()) {
            addToCartArea.setOnClickListener(null);
        } else {
            addToCartArea.setOnClickListener(createAddToCartListener(product, activity));
        }
    }

    /**
     * If no subject has been set through setClickSubject, the click is dropped.
     */
    private void emitClick(DataProductSearch product) {
        if (clickSubject != null) {
            clickSubject.onNext(product);
        }
    }

    @NonNull
    private View.OnClickListener createAddToCartListener(final ProductModel product, final Activity activity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAuthenticatedUseCase useCase = ServiceLocator.get(UserAuthenticatedUseCase.class);
                if (!useCase.value()) {
                    DialogHelper.showAlert(activity, StringIds.loginRequired, android.R.string.ok);
                } else if (!IsWebOnlyCustomerKt.isWebOnlyCustomer()) {
                    DialogHelper.showAlert(activity, StringIds.cartUnavailable, android.R.string.ok);
                } else {
                    // The listeners are attached before addProductToCart runs so that the
                    // request's outcome reaches them. Whichever of success, error or session error
                    // fires first removes all three subscriptions and the waiting popup.
                    successSubscription = cartApi.addToCartSubject.subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ActionCallback<Object>() {
                        @Override
                        public void call(Object o) {
                            unsubscribeAll();
                            Toast.makeText(activity, activity.getResources().getString(StringIds.addedToCart), Toast.LENGTH_SHORT).show();
                            // Only the success path refreshes the cart count.
                            cartApi.updateShoppingCartCount();
                        }
                    });
                    errorSubscription = cartApi.addToCartError.subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ActionCallback<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            unsubscribeAll();
                            Toast.makeText(activity, activity.getResources().getString(StringIds.addToCartFailed), Toast.LENGTH_SHORT).show();
                        }
                    });

                    failureSubscription = cartApi.cartSessionError.subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ActionCallback<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            unsubscribeAll();
                            Toast.makeText(activity, activity.getResources().getString(StringIds.cartSessionExpired), Toast.LENGTH_SHORT).show();
                        }
                    });
                    ServiceLocator.get(EntitlementPopUpController.class).showWaiting(activity);
                    HashMap<String, String> productQuantity = CartParams.create(ProductIdExtractor.getProductId(product), "1");
                    cartApi.addProductToCart(productQuantity);
                }
                swipeLayout.close(true);
            }
        };
    }

    /**
     * A positive price that is not hidden is formatted. A price of 0, a negative price or
     * hidePrice set to true shows the price-unavailable text instead. In every case the price view
     * becomes visible.
     */
    private void bindPricing(Object pricingData) {
        if (pricingData != null) {
            pricing = (DataPricing) pricingData;
            priceView.setVisibility(View.VISIBLE);

            if (pricing.price > 0 && !pricing.hidePrice) {
                String formattedPrice = Utility.formatPrice(pricing.price);
                priceView.setText(formattedPrice);
            } else {
                priceView.setText(activity.getText(StringIds.priceUnavailable));
            }
        }
    }

    /**
     * Shows up to three callouts in fixed views, and entries past the third are ignored. An empty
     * list hides the whole callouts row. For example, a list of two shows the first and second
     * callouts and hides the third.
     */
    private void bindCallouts(List<Callouts> callouts) {
        if (callouts.size() > 0) {
            calloutsLayout.setVisibility(View.VISIBLE);
            int calloutsCount = callouts.size();
            String firstCalloutColor;
            // A missing colour falls back to the named colour grey. A colour string that
            // Color.parseColor cannot read throws IllegalArgumentException.
            if (callouts.get(0).getColor() == null) {
                firstCalloutColor = "grey";
            } else {
                firstCalloutColor = callouts.get(0).getColor();
            }
            firstCalloutView.setTextColor(Color.parseColor(firstCalloutColor));
            firstCalloutView.setText(callouts.get(0).getText());
            // The second and third views are hidden first, so a recycled row that showed three
            // callouts keeps no stale ones when the new list is shorter.
            secondCalloutView.setVisibility(View.GONE);
            thirdCalloutView.setVisibility(View.GONE);

            if (calloutsCount > 1) {
                String secondCalloutColor;
                if (callouts.get(1).getColor() == null) {
                    secondCalloutColor = "grey";
                } else {
                    secondCalloutColor = callouts.get(1).getColor();
                }
                secondCalloutView.setTextColor(Color.parseColor(secondCalloutColor));
                secondCalloutView.setText(callouts.get(1).getText());
                secondCalloutView.setVisibility(View.VISIBLE);
            }

            if (calloutsCount > 2) {
                String thirdCalloutColor;
                if (callouts.get(2).getColor() == null) {
                    thirdCalloutColor = "grey";
                } else {
                    thirdCalloutColor = callouts.get(2).getColor();
                }
                thirdCalloutView.setTextColor(Color.parseColor(thirdCalloutColor));
                thirdCalloutView.setText(callouts.get(2).getText());
                thirdCalloutView.setVisibility(View.VISIBLE);
            }
        } else {
            calloutsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Method for removing subscriptions
     */
    private void unsubscribeAll() {
        // Called only from the three cart result callbacks. Besides ending all three
        // subscriptions, it dismisses the waiting popup shown before the request.
        errorSubscription.unsubscribe();
        successSubscription.unsubscribe();
        failureSubscription.unsubscribe();
        ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
    }

    /**
     * Opens the product screen with the product's Heiler number and bundle flag, but only when a
     * network is available. Otherwise it calls clearResetSignal and opens nothing. Because it is
     * public, callers outside bind can open a product directly.
     */
    public void openDetails(DataProductSearch product) {
        if (new ConnectivityService().isNetworkAvailable(activity)) {
            Intent myIntent = new Intent(activity, ProductDetailsFragmentActivity.class);
            myIntent.putExtra("productDetailsHeilerNum", product.getHeilerNumber());
            myIntent.putExtra("productDetailsIsBundle", product.isBundle());
            myIntent.putExtra("currentFragment", "productDetails");
            activity.startActivityForResult(myIntent, 2);
        } else {
            navigator.clearResetSignal();
        }
    }

    /**
     * Read at tap time, so it can be set before or after bind.
     */
    public void setClickSubject(Subject2<DataProductSearch> clickSubject) {
        this.clickSubject = clickSubject;
    }

    /**
     * Read only in bind, so it applies from the next bind onward, and only while no override is
     * set.
     */
    public void setShowPriceFlag(boolean showPriceFlag) {
        this.showPriceFlag = showPriceFlag;
    }

    public void setOpenDetailsOnClick(boolean openDetailsOnClick) {
        this.openDetailsOnClick = openDetailsOnClick;
    }

    /**
     * Once set, the override can't return to null, so showPriceFlag and the preference are no
     * longer consulted for this holder.
     */
    public void setShowPriceOverride(boolean showPriceOverride) {
        this.showPriceOverride = showPriceOverride;
    }
}
