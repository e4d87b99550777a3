/*
 * Sends the product page's network requests and hands each result back through a public
 * success/error subject pair. The requests cover detail, specs, documents, pricing, inventory,
 * associated products, cart additions and the cart count. Most request methods get a ProductApi,
 * either from the ServiceLocator or built on a fresh OkHttpClient with an interceptor. They
 * subscribe on the I/O scheduler, observe on the main thread, and push onNext or onError into the
 * matching subject. A few return a Single or Observable for the caller to subscribe to instead.
 * Parameters combine the arguments with session state read from RelayState and BranchRepository,
 * and shared helpers add customer and region fields.
 */
package app.contractor;

import android.content.Context;
import android.location.Location;

import com.es.CEdev.utils.ApiInterceptor;
import com.selveno.domain.models.branchInformation.DataBranchInformation;
import com.selveno.domain.models.documents.SuccessResultsDocuments;
import com.selveno.domain.models.productDetail.detailSuccess.SuccessResultsAssociatedProducts;
import com.selveno.domain.models.productDetail.detailSuccess.SuccessResultsProductDetail;
import com.selveno.domain.models.productDetail.inventorySuccess.BranchInventory;
import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.domain.models.productDetail.inventorySuccess.SuccessResultsInventory;
import com.selveno.domain.models.productDetail.pricingSuccess.SuccessResultsPricing;
import com.selveno.domain.models.userInfo.CustomerInfoData;

import app.usecase.BranchIdUseCase;
import app.repository.RelayState;
import app.contractor.web.HttpErrors;
import config.AppConstants;
import api.ProductApi;
import logging.Logger;
import network.RetrofitFactory;
import app.locator.ServiceLocator;
import model.AccountType;
import app.deeplink.BrandCode;
import schedulers.MainScheduler;
import schedulers.IoScheduler;
import mainthread.MainSchedulers;
import schedulers.IoSchedulers;
import resources.StringIds;
import subjects.Subject;
import subjects.Subject2;
import models.ProductListItem;
import catalog.AssociatedProduct;

import io.reactivex.rxjava3.core.Single;

import java.util.Collections;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

import rx.Observable;
import rx.Subscriber;

/**
 * Callbacks read the subject fields at the moment they fire, not when the request starts. So
 * whichever instance a field holds then is the one that receives the emission.
 */
public class ProductDetailController {

    /**
     * Fetched from the ServiceLocator in the constructor and used by every callback without a null
     * check. updateShoppingCartCount looks up its own Logger instead.
     */
    public Logger logger;
    /**
     * Used to build ApiInterceptor instances and to resolve the localized error strings sent on
     * documentsError.
     */
    private Context context;
    /**
     * Invoked on every addCustomerFields call, so cart requests send the provider's current branch
     * id rather than a value captured at construction.
     */
    private BranchIdUseCase branchIdProvider;

    /**
     * Fed only by requestProductDetails. fetchProductDetail and observeProductDetails return their
     * results directly and never touch this pair.
     */
    public Subject2<SuccessResultsProductDetail> productDetailSubject;
    public Subject2<Throwable> productDetailError;

    /**
     * Fed by both requestInventoryForLocation and the private requestInventory, so results from
     * those two entry points arrive on the same subject.
     */
    public Subject2<SuccessResultsInventory> inventorySubject;
    /**
     * Receives a new Exception carrying only the failure's message. The original exception type
     * and cause are not passed on, and a null message stays null.
     */
    public Subject2<Throwable> inventoryError;

    /**
     * Only requestInventoryAllBranches emits here, and no reset method replaces this pair.
     */
    public Subject2<SuccessResultsInventory> allBranchesInventorySubject;
    public Subject2<Throwable> allBranchesInventoryError;

    /**
     * Every pricing entry point ends in requestPricingForShipTo, which is the only emitter of this
     * pair.
     */
    public Subject2<SuccessResultsPricing> pricingSubject;
    public Subject2<Throwable> pricingError;

    /**
     * Carries the raw JSONObject from requestProductSpecs unchanged.
     */
    public Subject<JSONObject> specsSubject;
    public Subject2<Throwable> specsError;

    /**
     * Shared by addProductsToCart and requestShoppingCartCount. Failures that
     * HttpErrors.isUnauthorizedOrForbidden accepts go here instead of the request's own error
     * subject, so one listener can handle them for both calls.
     */
    public Subject2<Throwable> cartSessionError;

    /**
     * documentsError mostly carries Throwables whose message is a localized string, not the server
     * error. Only failures accepted by isUnauthorizedOrForbidden pass through unchanged.
     */
    public Subject2<SuccessResultsDocuments> documentsSubject;
    public Subject2<Throwable> documentsError;

    /**
     * Receives the response's products list without conversion. requestItemList reaches the same
     * endpoint but converts the items to ProductListItem.
     */
    public Subject2<List<AssociatedProduct>> associatedProductsSubject;
    public Subject2<Throwable> associatedProductsError;

    /**
     * Created at declaration rather than in the constructor, and no reset method replaces either
     * of these two subjects.
     */
    public Subject2<List<ProductListItem>> itemListSuccess = Subject2.create();
    public Subject2<Throwable> itemListFailure = Subject2.create();

    public Subject2<Object> addToCartSubject;
    public Subject2<Throwable> addToCartError;

    /**
     * Emits an Integer count, or -1 when the response lacks a data object or that object lacks
     * cart_item_qty.
     */
    public Subject<Object> cartCountSubject;
    public Subject<Throwable> cartCountError;

    /**
     * Built in the constructor from context and used only by requestPricingIfEligible. The cart
     * methods take an Interceptor from the ServiceLocator instead.
     */
    public Interceptor authInterceptor;

    /**
     * Selects the inventory_level string sent with inventory queries. LIST maps to "list" and
     * DETAIL to "detail"; NONE has no switch case, so the value stays null.
     */
    public enum InventoryLevel {
        INVENTORY_LEVEL_LIST,
        INVENTORY_LEVEL_DETAIL,
        INVENTORY_LEVEL_NONE    // Do not request any inventory level
    }

    /**
     * Creates every subject pair before any request can run, because each callback pushes into
     * these fields without checking them.
     */
    public ProductDetailController(Context context, BranchIdUseCase branchIdProvider)
    {
        this.context = context;

        productDetailSubject = Subject2.create();
        productDetailError = Subject2.create();

        inventorySubject = Subject2.create();
        inventoryError = Subject2.create();

        allBranchesInventorySubject = Subject2.create();
        allBranchesInventoryError = Subject2.create();

        pricingSubject = Subject2.create();
        pricingError = Subject2.create();

        specsSubject = Subject.create();
        specsError = Subject2.create();

        cartSessionError = Subject2.create();

        documentsSubject = Subject2.create();
        documentsError = Subject2.create();

        associatedProductsSubject = Subject2.create();
        associatedProductsError = Subject2.create();

        addToCartSubject = Subject2.create();
        addToCartError = Subject2.create();

        cartCountSubject = Subject.create();
        cartCountError = Subject.create();

        authInterceptor = new ApiInterceptor(this.context);
        // The ServiceLocator must already hold a Logger, since the callbacks call logger directly.
        logger = ServiceLocator.get(Logger.class);
        this.branchIdProvider = branchIdProvider;
    }

    /**
     * Writes into the given map in place and returns that same map, overwriting any existing keys
     * with these names. branch_id, customer_account_num and ship_to are always written; quote_id
     * and customer_id are written only when non-null. Example: customer shipTo "" with account
     * shipToNumbers ["A1","B2"] gives ship_to "A1". No customer info at all gives ship_to "".
     */
    private HashMap<String, Object> addCustomerFields(HashMap<String, Object> requestParams) {
        CustomerInfoData customerInfo = ServiceLocator.get(RelayState.class).getCustomerInfo();
        long accountType = ServiceLocator.get(RelayState.class).getAccountType();

        String shipping = "";
        requestParams.put("branch_id", branchIdProvider.invoke());
        requestParams.put("customer_account_num", accountType);

        if (customerInfo != null) {
            if (customerInfo.quoteId != null) requestParams.put("quote_id", customerInfo.quoteId);
            if (customerInfo.customerId != null) requestParams.put("customer_id", customerInfo.customerId);
            // The customer's own non-empty shipTo wins over the account list, and only the first
            // entry of that list is ever used.
            if (customerInfo.shipTo != null && !customerInfo.shipTo.isEmpty())
                shipping = customerInfo.shipTo;
            else if (customerInfo.account != null && customerInfo.account.shipToNumbers != null
                    && !customerInfo.account.shipToNumbers.isEmpty())
                shipping = customerInfo.account.shipToNumbers.get(0);
        }

        // Unlike buildPricingParams, the key is sent even when its value is the empty string.
        requestParams.put("ship_to", shipping);

        return requestParams;
    }

    /**
     * Only requestPricingWhenAllowed calls this. The ApiInterceptor here is given the regionCode
     * argument, and no parts array is sent.
     */
    private void requestPricingWithInterceptor(String branchId, String[] products, long accountNumber, String regionCode, String shipTo) {
        // Logging interceptor is configured but never added to the client
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Build custom client with the API interceptor
        OkHttpClient client = ServiceLocator.get(OkHttpClient.Builder.class)
                .addInterceptor(new ApiInterceptor(context, regionCode))
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        // Build retrofit instance with created client
        ProductApi productService = RetrofitFactory.create(ProductApi.class, AppConstants.BASE_URL, client);
        // shipTo reaches buildPricingParams, which calls trim on it, so it must not be null here.
        requestPricingForShipTo(branchId, products, null, accountNumber, productService, shipTo);
    }

    /**
     * The doOnSuccess hook for fetchProductDetail. It only logs, and the value still reaches the
     * Single's subscriber. The throws clause matches the RxJava3 Consumer signature so the method
     * reference compiles.
     */
    private void onProductDetailSuccess(SuccessResultsProductDetail successResults) throws Throwable {
        logger.log("ProductDetailsController", 'v', "onSuccess/requestProductBundleDetails");
    }

    /**
     * The doOnError hook: it logs the message, and the error still continues to the subscriber of
     * the returned Single.
     */
    private void onProductDetailError(Throwable throwable) throws Throwable {
        logger.logError("ProductDetailsController", 'e', throwable.getMessage(), true);
    }

    /**
     * Sends the nearby-inventory query with the values its caller resolved. The single result goes
     * to inventorySubject, or a message-only Exception goes to inventoryError.
     * requestInventoryLevel is its only caller and supplies the coordinates, flags and level
     * string.
     */
    private void requestInventory(String[] productNums, String[] branchIds, String[] parts, String[] toggledBrands,
            double shipToLatitude, double shipToLongitude, boolean inStock, boolean unknown,
            boolean discontinued, String inventoryLevel, ProductApi api) {
        api.getNearbyInventory(productNums, branchIds, parts, shipToLatitude, shipToLongitude, toggledBrands, inStock,
                unknown, discontinued, inventoryLevel)
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .subscribe(new Subscriber<SuccessResultsInventory>() {

                    @Override
                    public void onCompleted() {
                        logger.log("ProductDetailsController", 'd', "onCompleted/requestProductInventory");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logError("ProductDetailsController", 'e', e.getMessage(), true);
                        inventoryError.onNext(new Exception(e.getMessage()));
                    }

                    @Override
                    public void onNext(SuccessResultsInventory successResults) {
                        logger.log("ProductDetailsController", 'v', "onSuccess/requestProductInventory");
                        inventorySubject.onNext(successResults);
                    }
                });
    }

    /**
     * The empty ship-to makes buildPricingParams fall back to the stored customer's shipTo.
     */
    private void requestPricing(String branchId, String[] productNums, String[] parts, long accountNumber,
                                ProductApi api) {

        requestPricingForShipTo(branchId, productNums, parts, accountNumber, api, "");
    }

    /**
     * Builds the parameter map, asks getPrices for the given products and parts, and forwards the
     * response to pricingSubject. The throwable goes to pricingError unchanged, unlike the
     * inventory paths, which rewrap errors.
     */
    private void requestPricingForShipTo(String branchId, String[] productNums, String[] parts, long accountNumber,
                                         final ProductApi api, String shipTo) {

        final HashMap<String, Object> params = buildPricingParams(branchId, accountNumber, shipTo);
        final Observable<SuccessResultsPricing> postResults = api.getPrices(productNums, parts, params);
        postResults.subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .subscribe(new Subscriber<SuccessResultsPricing>() {

                    @Override
                    public void onCompleted() {
                        logger.log("ProductDetailsController", 'd', "onCompleted/requestProductPricing");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        logger.logError("ProductDetailsController", 'e', throwable.getMessage(), true);
                        pricingError.onNext(throwable);
                    }

                    @Override
                    public void onNext(SuccessResultsPricing successResults) {
                        logger.log("ProductDetailsController", 'v', "onSuccess/requestProductPricing");
                        pricingSubject.onNext(successResults);
                    }
                });
    }

    /**
     * Does nothing unless the session is remembered and a preferred branch is set. In that case no
     * subject is notified, so a caller waiting on pricingSubject hears nothing. Otherwise it
     * builds a client with the constructor's authInterceptor and 30-second connect and read
     * timeouts.
     */
    public void requestPricingIfEligible(String branchId, String[] productNums, String[] parts,
                                         long accountNumber) {
        RelayState sessionPrefs = ServiceLocator.get(RelayState.class);
        BranchRepository branchRepo = ServiceLocator.get(BranchRepository.class);
        boolean userIsLogged = sessionPrefs.isRemembered();
        // Both conditions must hold here; there is no override like the force flag of
        // requestPricingWhenAllowed.
        if (userIsLogged && branchRepo.isPreferredBranchSet()) {
            // Logging interceptor is configured but never added to the client
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

            OkHttpClient client = ServiceLocator.get(OkHttpClient.Builder.class)
                    .addInterceptor(authInterceptor)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            ProductApi productService = RetrofitFactory.create(ProductApi.class, AppConstants.BASE_URL, client);
            requestPricing(branchId, productNums, parts, accountNumber, productService);
        }
    }

    /**
     * The associated-products request in the form the product page calls it: the same query, with
     * each result read as a list item of the page.
     */
    public void requestItemList(String branchId, String acProductNum, String outdoorProductNum,
                                String indoorProductNum, String furnaceProductNum, String brandName,
                                Boolean ignoreAcMatches) {
        // Only non-null, non-empty strings become parameters, so a blank argument is left out
        // rather than sent empty. ignore_ac_matches is sent whenever it is non-null, including
        // false.
        HashMap<String, Object> params = new HashMap<>();
        if (branchId != null && !branchId.isEmpty()) params.put("branch_id", branchId);
        if (acProductNum != null && !acProductNum.isEmpty()) params.put("product_num", acProductNum);
        if (outdoorProductNum != null && !outdoorProductNum.isEmpty()) params.put("outdoor_product_num", outdoorProductNum);
        if (indoorProductNum != null && !indoorProductNum.isEmpty()) params.put("indoor_product_num", indoorProductNum);
        if (furnaceProductNum != null && !furnaceProductNum.isEmpty()) params.put("furnace_product_num", furnaceProductNum);
        if (brandName != null && !brandName.isEmpty()) params.put("brand_name", brandName);
        if (ignoreAcMatches != null) params.put("ignore_ac_matches", ignoreAcMatches);
        // Uses the ServiceLocator's ProductApi as is rather than building a client.
        Observable<? extends SuccessResultsAssociatedProducts> results = ServiceLocator.get(ProductApi.class).getAssociatedProducts(params);
        results.subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .subscribe(new Subscriber<SuccessResultsAssociatedProducts>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Failures are passed on unchanged and, unlike requestAssociatedProducts,
                        // nothing is logged on any path of this request.
                        itemListFailure.onNext(throwable);
                    }

                    @Override
                    public void onNext(SuccessResultsAssociatedProducts successResults) {
                        // Each AssociatedProduct is written to JSON and read back as a
                        // ProductListItem. Gson copies the fields whose JSON names match and
                        // leaves the other ProductListItem fields at their defaults.
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        List<ProductListItem> items = new ArrayList<>();
                        if (successResults.products != null) {
                            for (AssociatedProduct product : successResults.products) {
                                items.add(gson.fromJson(gson.toJson(product), ProductListItem.class));
                            }
                        }
                        // A null or empty products list still emits, as an empty list.
                        itemListSuccess.onNext(items);
                    }
                });
    }

    /**
     * Uses the same parameter rules as requestItemList, but emits the unconverted products on
     * associatedProductsSubject and logs each outcome.
     */
    public void requestAssociatedProducts(String branchId, String acProductNum, String outdoorProductNum,
                                          String indoorProductNum, String furnaceProductNum, String brandName,
                                          Boolean ignoreAcMatches) {
        ProductApi productService = ServiceLocator.get(ProductApi.class);

        HashMap<String, Object> params = new HashMap<>();
        if (branchId != null && !branchId.isEmpty()) params.put("branch_id", branchId);
        if (acProductNum != null && !acProductNum.isEmpty()) params.put("product_num", acProductNum);
        if (outdoorProductNum != null && !outdoorProductNum.isEmpty())
            params.put("outdoor_product_num", outdoorProductNum);
        if (indoorProductNum != null && !indoorProductNum.isEmpty())
            params.put("indoor_product_num", indoorProductNum);
        if (furnaceProductNum != null && !furnaceProductNum.isEmpty())
            params.put("furnace_product_num", furnaceProductNum);
        if (brandName != null && !brandName.isEmpty()) params.put("brand_name", brandName);
        if (ignoreAcMatches != null) params.put("ignore_ac_matches", ignoreAcMatches);

        Observable<? extends SuccessResultsAssociatedProducts> postResults = productService.getAssociatedProducts(params);
        postResults.subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .subscribe(new Subscriber<SuccessResultsAssociatedProducts>() {

                    @Override
                    public void onCompleted() {
                        logger.log("ProductDetailsController", 'd', "onCompleted/requestProductsAssociated");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        associatedProductsError.onNext(throwable);
                        logger.logError("ProductDetailsController", 'e', throwable.getMessage(), true);
                    }

                    @Override
                    public void onNext(SuccessResultsAssociatedProducts successResults) {
                        associatedProductsSubject.onNext(successResults.products);
                        logger.log("ProductDetailsController", 'v', "onSuccess/requestProductsAssociated");
                    }
                });
    }

    /**
     * Replaces the pair, so anyone subscribed to the old instances receives nothing more,
     * including from requests already running. Callers must subscribe again after a reset.
     */
    public void resetDocumentsSubjects() {
        documentsSubject = Subject2.create();
        documentsError = Subject2.create();
    }

    /**
     * Same replacement for the inventory pair. allBranchesInventorySubject is not affected.
     */
    public void resetInventorySubjects() {
        inventorySubject = Subject2.create();
        inventoryError = Subject2.create();
    }

    /**
     * Same replacement for the pricing pair.
     */
    public void resetPricingSubjects() {
        pricingSubject = Subject2.create();
        pricingError = Subject2.create();
    }

    /**
     * The result holds cart_items, the fields from addCustomerFields, and region_code when the
     * brand is CE. Example: one item gives keys cart_items, branch_id, customer_account_num,
     * ship_to and possibly quote_id, customer_id and region_code.
     */
    public HashMap<String, Object> buildAddToCartParams(List<HashMap<String, String>> cartItems) {
        HashMap<String, Object> requestParameters = new HashMap<>();

        requestParameters.put("cart_items", cartItems);

        addCustomerFields(requestParameters);

        return addRegionCode(requestParameters);
    }

    /**
     * A non-blank shipTo is used as given, untrimmed. A blank one such as "  " falls back to the
     * stored customer's shipTo, which needs getCustomerInfo() to return non-null. Example: shipTo
     * "  " with stored "S9" gives ship_to "S9". With nothing stored, ship_to is left out of the
     * map entirely.
     */
    public HashMap<String, Object> buildPricingParams(String branchId, long accountNumber, String shipTo) {
        HashMap<String, Object> params = new HashMap<>();

        String shipping = "";

        params.put("branch_id", branchId);
        params.put("customer_account_num", accountNumber);

        if (!shipTo.trim().isEmpty()) {
            shipping = shipTo;
        } else {
            shipping = ServiceLocator.get(RelayState.class).getCustomerInfo().shipTo;
        }

        if (shipping != null && !shipping.isEmpty())
            params.put("ship_to", shipping);

        return addRegionCode(params);
    }

    /**
     * Asks for the count only for an E_COMMERCE cart session with a positive account type value.
     * Otherwise it just logs and emits on no subject.
     */
    public void updateShoppingCartCount() {
        RelayState sessionPrefs = ServiceLocator.get(RelayState.class);
        Logger log = ServiceLocator.get(Logger.class);

        AccountType cartSession = sessionPrefs.getCartSession();
        long accountType = sessionPrefs.getAccountType();
        if (cartSession == AccountType.E_COMMERCE && accountType > 0) {
            log.log("ProductDetailsController", 'v',
                    "updateShoppingCartItemsCount() E-commerce user: request cart amount.");

            HashMap<String, Object> parameters = new HashMap<>();

            // CE brand requests carry the region code
            if (AppConstants.BRAND_CODE.equals(BrandCode.CE.toString())) {
                parameters.put("region_code", sessionPrefs.toggleLabel(false));
            }

            // The map holds at most region_code at this point; requestShoppingCartCount adds the
            // branch, account and ship-to fields to it.
            requestShoppingCartCount(parameters);
        } else {
            log.log("ProductDetailsController", 'v',
                    "updateShoppingCartItemsCount() Not e-commerce user: do not request cart amount");
        }
    }

    /**
     * Wraps the item in an immutable one-element list, which buildAddToCartParams stores as
     * cart_items.
     */
    public void addProductToCart(HashMap<String, String> item) {
        addProductsToCart(Collections.singletonList(item));
    }

    /**
     * Builds a client with the ServiceLocator's Interceptor and no explicit timeouts, then sends
     * buildAddToCartParams(cartItems).
     */
    public void addProductsToCart(List<HashMap<String, String>> cartItems) {
        // This local shadows the authInterceptor field, so the field's ApiInterceptor is not used
        // for cart additions.
        Interceptor authInterceptor = ServiceLocator.get(Interceptor.class);

        final OkHttpClient client = ServiceLocator.get(OkHttpClient.Builder.class)
                .addInterceptor(authInterceptor)
                .build();

        ProductApi api = RetrofitFactory.create(ProductApi.class, AppConstants.BASE_URL, client);

        HashMap<String, Object> params = buildAddToCartParams(cartItems);

        api.addToCart(params)
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .subscribe(new Subscriber<Object>() {

                    @Override
                    public void onCompleted() {
                        logger.log("ProductDetailsController", 'd', "onCompleted/addProductsToShoppingCart");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logError("ProductDetailsController", 'e', e.getMessage(), true);
                        // A failure goes to exactly one subject, so a listener on addToCartError
                        // alone never sees session failures.
                        if (HttpErrors.isUnauthorizedOrForbidden(e)) {
                            cartSessionError.onNext(e);
                        } else {
                            addToCartError.onNext(e);
                        }
                    }

                    @Override
                    public void onNext(Object result) {
                        logger.log("ProductDetailsController", 'v', "onSuccess/addProductsToShoppingCart");
                        addToCartSubject.onNext(result);
                    }
                });
    }

    /**
     * Mutates and returns the same map. For the CE brand it writes region_code from
     * toggleLabel(false), overwriting any earlier value. For any other brand the map comes back
     * unchanged.
     */
    public HashMap<String, Object> addRegionCode(HashMap<String, Object> params) {
        // CE brand requests carry the region code
        if (AppConstants.BRAND_CODE.equals(BrandCode.CE.toString())) {
            params.put("region_code", ServiceLocator.get(RelayState.class).toggleLabel(false));
        }

        return params;
    }

    /**
     * Scans for the first branch whose branchId equals the argument and returns its quantity. It
     * returns 0 when none matches or the list is empty, so 0 does not tell "no stock" from "not
     * listed". Example: branches [("12",5), ("12",9)] with id "12" gives 5. branchId and
     * inventoryData.branches must be non-null.
     */
    public int getBranchInventoryQuantity(String branchId, DataInventory inventoryData) {
        int quantity = 0;
        for (BranchInventory branch : inventoryData.branches) {
            if (branchId.equals(branch.branchId)) {
                quantity = branch.quantity;
                break;
            }
        }

        return quantity;
    }

    /**
     * The caller's map is mutated by addCustomerFields before it is sent.
     */
    public void requestShoppingCartCount(HashMap<String, Object> requestParameters) {
        Interceptor authInterceptor = ServiceLocator.get(Interceptor.class);

        final OkHttpClient client = ServiceLocator.get(OkHttpClient.Builder.class)
                .addInterceptor(authInterceptor)
                .build();

        // The onNext below casts the result to JSONObject, so this createForCart instance has to
        // deliver a JSONObject for the count to be read.
        ProductApi api = RetrofitFactory.createForCart(ProductApi.class, AppConstants.BASE_URL, client);

        HashMap<String, Object> params = addCustomerFields(requestParameters);

        api.getCartItemQuantity(params)
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .subscribe(new Subscriber<Object>() {

                    @Override
                    public void onCompleted() {
                        logger.log("ProductDetailsController", 'd', "onCompleted/getShoppingCartItemsCount");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logError("ProductDetailsController", 'e', e.getMessage(), true);
                        if (HttpErrors.isUnauthorizedOrForbidden(e)) {
                            cartSessionError.onNext(e);
                        } else {
                            cartCountError.onNext(e);
                        }
                    }

                    @Override
                    public void onNext(Object result) {
                        JSONObject data = (JSONObject) result;
                        // -1 marks a response without a count, so subscribers can tell it from a
                        // real zero. Example: {"data":{"cart_item_qty":3}} emits 3, {"data":{}}
                        // emits -1 and {} emits -1.
                        if (data.has("data")) {
                            try {
                                JSONObject cartData = data.getJSONObject("data");
                                if (cartData.has("cart_item_qty")) {
                                    // getInt throws JSONException when the value cannot be read as
                                    // a number; that case reaches the catch below.
                                    int count = cartData.getInt("cart_item_qty");
                                    cartCountSubject.onNext(count);
                                } else {
                                    cartCountSubject.onNext(-1);
                                }
                            } catch (JSONException e) {
                                // Emits the JSONException of the parse failure itself.
                                cartCountError.onNext(e);
                            }
                        } else {
                            cartCountSubject.onNext(-1);
                        }

                        // Reached on every path, including the parse-failure one.
                        logger.log("ProductDetailsController", 'v', "onSuccess/getShoppingCartItemsCount");
                    }
                });
    }

    /**
     * Flattens the objects in the response's "data" array into one insertion-ordered map from key
     * to toString value. result must be a JSONObject. A later object's key overwrites the earlier
     * value but keeps its first position. Example: [{"a":1},{"b":"x","a":2}] gives a="2", b="x". A
     * missing or non-array "data" gives an empty map.
     */
    public LinkedHashMap<String, String> parseDataToMap(Object result) {
        LinkedHashMap<String, String> properties = new LinkedHashMap<>();
        JSONObject jsonResponse = (JSONObject) result;
        JSONArray jsonArray;

        try {
            jsonArray = jsonResponse.getJSONArray("data");
        } catch (JSONException e) {
            jsonArray = new JSONArray();
            e.printStackTrace();
        }

        // A non-object element stops the loop, and the entries read before it are still returned.
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    properties.put(key, object.get(key).toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return properties;
    }

    /**
     * Returns a cold RxJava3 Single built on the ServiceLocator's plain OkHttpClient, so the
     * request starts only when the caller subscribes. The hooks only log, and productDetailSubject
     * is never used.
     */
    public Single<SuccessResultsProductDetail> fetchProductDetail(String productNumber) {
        OkHttpClient httpClient = ServiceLocator.get(OkHttpClient.class);

        ProductApi productService = RetrofitFactory.createWithAdapter(
            ProductApi.class,
            AppConstants.BASE_URL,
            httpClient,
            RxJava3CallAdapterFactory.create()
        );

        return productService.getBundle(
            productNumber,
            ServiceLocator.get(RelayState.class).toggleLabel(true)
        )
            .subscribeOn(IoSchedulers.io())
            .observeOn(MainSchedulers.mainThread())
            .doOnSuccess(this::onProductDetailSuccess)
            .doOnError(this::onProductDetailError);
    }

    /**
     * Uses the ServiceLocator's ProductApi. The JSONObject goes to specsSubject; the throwable is
     * logged and goes to specsError unchanged.
     */
    public void requestProductSpecs(String productNumber) {
        ProductApi productService = ServiceLocator.get(ProductApi.class);
        productService.getProductSpecs(productNumber, ServiceLocator.get(RelayState.class).toggleLabel(true))
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .subscribe(new Subscriber<JSONObject>() {


                    @Override
                    public void onCompleted() {
                        logger.log("ProductDetailsController", 'd', "onCompleted/requestProductDetailSpecs");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        logger.logError("ProductDetailsController", 'e', throwable.getMessage(), true);
                        specsError.onNext(throwable);
                    }

                    @Override
                    public void onNext(JSONObject specs) {
                        logger.log("ProductDetailsController", 'v', "onSuccess/requestProductDetailSpecs");
                        specsSubject.onNext(specs);
                    }
                });
    }

    /**
     * Calls getProductWithPartsList rather than getProduct or getBundle, and emits on
     * productDetailSubject.
     */
    public void requestProductDetails(String whole_product_number) {
        ProductApi productService = ServiceLocator.get(ProductApi.class);
        String productExclusive = ServiceLocator.get(RelayState.class).toggleLabel(true);

        productService.getProductWithPartsList(whole_product_number, productExclusive)
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .subscribe(new Subscriber<SuccessResultsProductDetail>() {

                    @Override
                    public void onCompleted() {

                        logger.log("ProductDetailsController", 'd', "onCompleted/requestProductDetails");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        logger.logError("ProductDetailsController", 'e', throwable.getMessage(), true);
                        productDetailError.onNext(throwable);
                    }

                    @Override
                    public void onNext(SuccessResultsProductDetail successResults) {
                        logger.log("ProductDetailsController", 'v', "onSuccess/requestProductDetails");
                        productDetailSubject.onNext(successResults);
                    }
                });
    }

    /**
     * Returns the Retrofit Observable without schedulers, logging or subjects, so the caller picks
     * threads and must subscribe before any request is sent.
     */
    public Observable<SuccessResultsProductDetail> observeProductDetails(String productNumber) {
        ProductApi productService = ServiceLocator.get(ProductApi.class);

        String productExclusive = ServiceLocator.get(RelayState.class).toggleLabel(true);
        return productService.getProduct(productNumber, productExclusive);
    }

    /**
     * A null or empty number fails at once on documentsError with the generic message, and nothing
     * is sent.
     */
    public void requestProductDocuments(String productNumber) {
        if (productNumber == null || productNumber.equals("")) {
            Throwable throwable = new Throwable(context.getResources().getString(StringIds.generic_error));
            documentsError.onNext(throwable);
            logger.logError("ProductDetailsController", 'e', throwable.getMessage(), true);
            return;
        }

        ProductApi productService = ServiceLocator.get(ProductApi.class);
        productService.getDocumentsWithMetadata(productNumber)
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .subscribe(new Subscriber<SuccessResultsDocuments>() {

                    @Override
                    public void onCompleted() {
                        logger.log("ProductDetailsController", 'd', "onCompleted/getProductDocuments");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (HttpErrors.isUnauthorizedOrForbidden(throwable)) {
                            documentsError.onNext(throwable);
                        } else if (HttpErrors.isNotFound(throwable)) {
                            // The replacement Throwable carries only a user-facing message with no
                            // cause attached, so the log line below is the only record of the
                            // original.
                            documentsError.onNext(new Throwable(context.getResources().getString(StringIds.documents_unavailable)));
                        } else {
                            documentsError.onNext(new Throwable(context.getResources().getString(StringIds.generic_error)));
                        }

                        logger.logError("ProductDetailsController", 'e', throwable.getMessage(), true);
                    }

                    @Override
                    public void onNext(SuccessResultsDocuments documents) {
                        logger.log("ProductDetailsController", 'v', "onSuccess/getProductDocuments");
                        documentsSubject.onNext(documents);
                    }
                });
    }

    /**
     * Builds a client whose ApiInterceptor receives customerName, and sends no inventory level.
     * Unlike the other inventory methods it never checks isPreferredBranchSet, so with a null
     * location the caller must make sure a preferred branch exists.
     */
    public void requestInventoryForLocation(Location currentLocation, String[] products, String[] branches, String[] categories,
                                            String[] brands, String customerName, boolean inStock, boolean discontinued) {
        BranchRepository branchRepo = ServiceLocator.get(BranchRepository.class);

        final OkHttpClient client = ServiceLocator.get(OkHttpClient.Builder.class)
                .addInterceptor(new ApiInterceptor(context, customerName))
                .build();

        ProductApi productService = RetrofitFactory.create(ProductApi.class, AppConstants.BASE_URL, client);

        double shipToLatitude = 0;
        double shipToLongitude = 0;
        boolean unknown = false;
        String inventoryLevel = null;

        if (currentLocation != null) {
            shipToLatitude = currentLocation.getLatitude();
            shipToLongitude = currentLocation.getLongitude();
        } else {
            DataBranchInformation branchData = branchRepo.getPreferredBranch();
            shipToLatitude = branchData.latitude;
            shipToLongitude = branchData.longitude;
        }

        // True exactly when BRAND_CODE matches CE, ignoring case.
        unknown = AppConstants.BRAND_CODE.equalsIgnoreCase(BrandCode.CE.toString());
        productService.getNearbyInventory(products, branches, categories, shipToLatitude, shipToLongitude,
                brands, inStock, discontinued, unknown, inventoryLevel)
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .subscribe(new Subscriber<SuccessResultsInventory>() {

                    @Override
                    public void onCompleted() {
                        logger.log("ProductDetailsController", 'd', "onCompleted/requestProductInventory");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logError("ProductDetailsController", 'e', e.getMessage(), true);
                        inventoryError.onNext(new Exception(e.getMessage()));
                    }

                    @Override
                    public void onNext(SuccessResultsInventory successResults) {
                        logger.log("ProductDetailsController", 'v', "onSuccess/requestProductInventory");
                        inventorySubject.onNext(successResults);
                    }
                });
    }

    /**
     * Does nothing, silently, when no preferred branch is set. Otherwise it takes coordinates from
     * location, or from the preferred branch when location is null, maps the level, and delegates
     * to the private requestInventory. Example: INVENTORY_LEVEL_DETAIL sends "detail" and
     * INVENTORY_LEVEL_NONE sends null.
     */
    public void requestInventoryLevel(Location location, String[] productNums, String[] branchIds,
                                      String[] partNums, String[] toggledBrands, boolean inStock, boolean showUnknown,
                                      InventoryLevel inventoryLevel) {
        BranchRepository branchRepo = ServiceLocator.get(BranchRepository.class);

        if (branchRepo.isPreferredBranchSet()) {
            ProductApi productService = ServiceLocator.get(ProductApi.class);

            double shipToLatitude = 0;
            double shipToLongitude = 0;
            boolean unknown = false;
            String liquidInventoryLevel = null;

            if (location != null) {
                shipToLatitude = location.getLatitude();
                shipToLongitude = location.getLongitude();
            } else {
                DataBranchInformation branchData = branchRepo.getPreferredBranch();
                shipToLatitude = branchData.latitude;
                shipToLongitude = branchData.longitude;
            }

            unknown = AppConstants.BRAND_CODE.equalsIgnoreCase(BrandCode.CE.toString());

            // inventoryLevel must be non-null, because switching on a null enum throws
            // NullPointerException.
            switch (inventoryLevel) {
                case INVENTORY_LEVEL_LIST:
                    liquidInventoryLevel = "list";
                    break;
                case INVENTORY_LEVEL_DETAIL:
                    liquidInventoryLevel = "detail";
                    break;
            }

            requestInventory(productNums, branchIds, partNums, toggledBrands, shipToLatitude, shipToLongitude,
                    inStock, showUnknown, unknown, liquidInventoryLevel, productService);
        }
    }

    /**
     * A radius search around the location, or around the preferred branch when location is null.
     * miles is passed through unchanged and no branch-id list is sent. Does nothing without a
     * preferred branch.
     */
    public void requestInventoryAllBranches(Location location, String[] productNums,
                                            String[] partNums, String[] toggledBrands,
                                            boolean inStock, boolean showUnknown,
                                            boolean discontinued, int miles) {
        BranchRepository branchRepo = ServiceLocator.get(BranchRepository.class);
        if (branchRepo.isPreferredBranchSet()) {
            ProductApi productService = ServiceLocator.get(ProductApi.class);
            double shipToLatitude = 0;
            double shipToLongitude = 0;

            if (location != null) {
                shipToLatitude = location.getLatitude();
                shipToLongitude = location.getLongitude();
            } else {
                DataBranchInformation branchData = branchRepo.getPreferredBranch();
                shipToLatitude = branchData.latitude;
                shipToLongitude = branchData.longitude;
            }

            productService.getNearbyInventoryByRadius(productNums, partNums, shipToLatitude, shipToLongitude,
                    toggledBrands, inStock, showUnknown, discontinued, miles)
                    .subscribeOn(IoScheduler.io())
                    .observeOn(MainScheduler.mainThread())
                    .subscribe(new Subscriber<SuccessResultsInventory>() {

                        @Override
                        public void onCompleted() {
                            logger.log("ProductDetailsController", 'd', "onCompleted/requestProductInventoryAllBranches");
                        }

                        @Override
                        public void onError(Throwable e) {
                            logger.logError("ProductDetailsController", 'e', e.getMessage(), true);
                            // Keeps only the message, as the other inventory callbacks do.
                            allBranchesInventoryError.onNext(new Exception(e.getMessage()));
                        }

                        @Override
                        public void onNext(SuccessResultsInventory successResults) {
                            logger.log("ProductDetailsController", 'v', "onSuccess/requestProductInventoryAllBranches");
                            allBranchesInventorySubject.onNext(successResults);
                        }
                    });

        }
    }

    /**
     * Returns a cold RxJava3 Single with no schedulers applied. Level mapping matches
     * requestInventoryLevel, and inventoryLevel must be non-null when a preferred branch is set.
     */
    public Single<SuccessResultsInventory> observeInventory(Location currentLocation,
                                                         String[] productNums,
                                                         String[] branchIds,
                                                         String[] partNums,
                                                         boolean inStock,
                                                         boolean selfBranchInventory,
                                                         InventoryLevel inventoryLevel) {
        BranchRepository branchRepo = ServiceLocator.get(BranchRepository.class);
        if (branchRepo.isPreferredBranchSet()) {
            ProductApi productService = RetrofitFactory.createWithAdapter(
                ProductApi.class,
                AppConstants.BASE_URL,
                ServiceLocator.get(OkHttpClient.class),
                RxJava3CallAdapterFactory.create()
        );

            double shipToLatitude = 0;
            double shipToLongitude = 0;
            String liquidInventoryLevel = null;

            if (currentLocation != null) {
                shipToLatitude = currentLocation.getLatitude();
                shipToLongitude = currentLocation.getLongitude();
            } else {
                DataBranchInformation branchData = branchRepo.getPreferredBranch();
                shipToLatitude = branchData.latitude;
                shipToLongitude = branchData.longitude;
            }

            final boolean unknown = AppConstants.BRAND_CODE.equalsIgnoreCase(BrandCode.CE.toString());

            switch (inventoryLevel) {
                case INVENTORY_LEVEL_LIST:
                    liquidInventoryLevel = "list";
                    break;
                case INVENTORY_LEVEL_DETAIL:
                    liquidInventoryLevel = "detail";
                    break;
            }

            return productService.getNearbyInventoryObservable(productNums, branchIds, shipToLatitude, shipToLongitude,
                    partNums, inStock, selfBranchInventory, unknown, liquidInventoryLevel);

        } else return Single.error(new Throwable("Preferred branch is not setup"));
    }

    /**
     * Same as {@link #observeInventory(Location, String[], String[], String[], boolean, boolean,
     * InventoryLevel)}, as a Single.
     */
    public io.reactivex.rxjava3.core.Single<SuccessResultsInventory> requestInventory(Location currentLocation,
            String[] productNums, String[] branchIds, String[] partNums, boolean inStock,
            boolean selfBranchInventory, InventoryLevel inventoryLevel) {
        return observeInventory(currentLocation, productNums, branchIds, partNums, inStock,
                selfBranchInventory, inventoryLevel);
    }

    /**
     * Same as {@link #requestInventoryLevel(Location, String[], String[], String[], String[],
     * boolean, boolean, InventoryLevel)}: answers on inventorySubject / inventoryError.
     */
    public void requestInventoryDetail(Location location, String[] productNums, String[] branchIds,
                                       String[] partNums, String[] toggledBrands, boolean inStock,
                                       boolean showUnknown, InventoryLevel inventoryLevel) {
        requestInventoryLevel(location, productNums, branchIds, partNums, toggledBrands, inStock,
                showUnknown, inventoryLevel);
    }

    /**
     * Same as {@link #requestPricingIfEligible(String, String[], String[], long)}: answers on
     * pricingSubject / pricingError.
     */
    public void requestPricing(String branchId, String[] productNums, String[] parts, long accountNumber) {
        requestPricingIfEligible(branchId, productNums, parts, accountNumber);
    }

    /**
     * Same as {@link #resetInventorySubjects()}: inventory requests still running answer to
     * subjects nobody listens to.
     */
    public void clearInventoryRequests() {
        resetInventorySubjects();
    }

    /**
     * Same as {@link #resetPricingSubjects()}: pricing requests still running answer to subjects
     * nobody listens to.
     */
    public void clearPricingRequests() {
        resetPricingSubjects();
    }

    /**
     * force skips both the login and branch checks; without it both must hold. Example: force
     * false, remembered, no branch sends nothing. Force true while logged out sends the request
     * through requestPricingWithInterceptor.
     */
    public void requestPricingWhenAllowed(String branchId, String[] products, long accountNumber,
                                          boolean force, String regionCode, String shipTo) {
        RelayState sessionPrefs = ServiceLocator.get(RelayState.class);
        BranchRepository branchRepo = ServiceLocator.get(BranchRepository.class);
        boolean userIsLogged = sessionPrefs.isRemembered();
        // Both lookups run even when force is true, so RelayState and BranchRepository must be
        // registered either way.
        boolean branchReady = branchRepo.isPreferredBranchSet();

        if (force || (userIsLogged && branchReady))
            requestPricingWithInterceptor(branchId, products, accountNumber, regionCode, shipTo);
    }

}
