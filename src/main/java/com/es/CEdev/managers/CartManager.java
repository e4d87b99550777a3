package com.es.CEdev.managers;

import android.content.Context;
import android.location.Location;

import com.es.CEdev.models.ahri.response.AhriResponse;
import com.es.CEdev.models.ahriproduct.info.AhriProductInfo;
import com.es.CEdev.models.documents.DocumentList;
import com.es.CEdev.models.partslist.ProductList;
import com.es.CEdev.models.product.ProductItem;
import com.es.CEdev.models.productdetails.response.ProductData;
import com.es.CEdev.models.products.search.ProductSearchResults;
import com.es.CEdev.models.stock.inventory.InventoryResponse;
import com.es.CEdev.models.stock.pricing.PricingResponse;
import com.es.CEdev.utils.AppServices;
import com.es.CEdev.utils.ErrorUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.settings.AppSettings;

/**
 * Product, search and cart requests of the older screens. Each request answers on its subjects
 * (on the main thread): searches, product details and specifications, inventory and pricing, AHRI
 * matches and the products of a matched system, and adding to the cart. It also keeps the
 * document criteria key picked by the user and the cart quantity of the product being viewed.
 */
public class CartManager {

    // region subjects

    /** Inventory answers ({@link InventoryResponse}). */
    public rx.subjects.PublishSubject<Object> inventorySubject = rx.subjects.PublishSubject.create();
    /** Inventory failures. */
    public rx.subjects.PublishSubject<Object> inventoryErrorSubject = rx.subjects.PublishSubject.create();
    /** Pricing answers ({@link PricingResponse}). */
    public rx.subjects.PublishSubject<Object> pricingSubject = rx.subjects.PublishSubject.create();
    /** Pricing failures. */
    public rx.subjects.PublishSubject<Object> pricingErrorSubject = rx.subjects.PublishSubject.create();

    /** Product details fetched with {@link #fetchProductDetails(String)}. */
    public rx.subjects.PublishSubject<ProductData> productDataSubject = rx.subjects.PublishSubject.create();
    /** Failures of {@link #fetchProductDetails(String)}. */
    public rx.subjects.PublishSubject<Throwable> errorSubject = rx.subjects.PublishSubject.create();

    /** Product details loaded with {@link #loadProduct(String)}. */
    public rx.subjects.PublishSubject<Object> productLoaded = rx.subjects.PublishSubject.create();
    /** Failures of {@link #loadProduct(String)}. */
    public rx.subjects.PublishSubject<Object> productFailed = rx.subjects.PublishSubject.create();

    /** Product search answers ({@link ProductSearchResults}). */
    public rx.subjects.PublishSubject<Object> productSearchObservable = rx.subjects.PublishSubject.create();
    /** Parts lists found ({@link ProductList}). */
    public rx.subjects.PublishSubject<Object> productListObservable = rx.subjects.PublishSubject.create();
    /** Documents found ({@link DocumentList}). */
    public rx.subjects.PublishSubject<Object> documentListObservable = rx.subjects.PublishSubject.create();
    /** Failures of the searches and product fetches. */
    public rx.subjects.PublishSubject<Object> searchErrorObservable = rx.subjects.PublishSubject.create();

    /** AHRI match answers of {@link #searchAhriMatches(LinkedHashMap)}. */
    public rx.subjects.BehaviorSubject<AhriResponse> ahriMatchSubject = rx.subjects.BehaviorSubject.create();
    /** AHRI match failures. */
    public rx.subjects.BehaviorSubject<Object> ahriErrorSubject = rx.subjects.BehaviorSubject.create();
    /** Query parameters sent with the next AHRI match search. */
    public LinkedHashMap<String, Object> ahriParameters = new LinkedHashMap<>();

    /** Catalogue products of a matched system. */
    public rx.subjects.PublishSubject<List<ProductItem>> ahriProductsLoaded = rx.subjects.PublishSubject.create();
    public rx.subjects.PublishSubject<Throwable> ahriProductsFailed = rx.subjects.PublishSubject.create();

    /** Specifications answers (the raw JSON, see {@link #mapSpecifications(Object)}). */
    public rx.subjects.BehaviorSubject<Object> specificationsSubject = rx.subjects.BehaviorSubject.create();
    public rx.subjects.PublishSubject<Throwable> specificationsErrorSubject = rx.subjects.PublishSubject.create();

    /** The cart accepted an item. */
    public rx.subjects.PublishSubject<Object> itemAdded = rx.subjects.PublishSubject.create();
    /** The cart refused an item. */
    public rx.subjects.PublishSubject<Throwable> addItemFailed = rx.subjects.PublishSubject.create();
    /** The cart refused an item because the user may not order. */
    public rx.subjects.PublishSubject<Throwable> addItemUnauthorized = rx.subjects.PublishSubject.create();

    /** The cart's item count after {@link #refreshCart()}. */
    public rx.subjects.PublishSubject<Integer> cartCountSubject = rx.subjects.PublishSubject.create();

    // endregion

    private final Context context;
    private final AppServices.Http http;

    private String documentCriteriaKey;
    private Integer cartQuantity;
    private InventoryResponse lastInventory;
    private PricingResponse lastPricing;

    public CartManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.http = new AppServices.Http(this.context);
    }

    // region state

    /** Keeps the criteria key of the documents the user picked. */
    public void setDocumentCriteriaKey(String criteriaKey) {
        this.documentCriteriaKey = criteriaKey;
    }

    /**
     * Forgets everything cached: the picked documents, the cart quantity and the last inventory
     * and pricing answers.
     */
    public void clear() {
        documentCriteriaKey = null;
        cartQuantity = null;
        lastInventory = null;
        lastPricing = null;
    }

    /**
     * Brings the cart up to date after the app returns to the foreground.
     */
    public void reload() {
        if (AppServices.getInstance().getSessionHandler(context).isLoggedIn()) {
            refreshCart();
        }
    }

    public void resetInventory() {
        lastInventory = null;
    }

    public void resetPricing() {
        lastPricing = null;
    }

    public void resetCartData() {
        cartQuantity = null;
    }

    // endregion

    // region searches

    /** Searches parts lists (bills of materials) by model; answers on productListObservable. */
    public void searchPartsLists(String query) {
        Map<String, Object> params = new HashMap<>();
        params.put("q", query);
        params.put("region_code", AppSettings.regionCode);
        params.put("search_type", "bom");
        http.<ProductList>get("api/product/model/search/", params, ProductList.class,
                result(productListObservable), result(searchErrorObservable));
    }

    /** Searches documents by text; answers on documentListObservable. */
    public void searchDocuments(String query) {
        Map<String, Object> params = new HashMap<>();
        params.put("q", query);
        params.put("search_type", "documents");
        http.<DocumentList>get("api/product/documents/search/", params, DocumentList.class,
                result(documentListObservable), result(searchErrorObservable));
    }

    /**
     * Searches AHRI systems matching the payload together with {@link #ahriParameters}; answers on
     * ahriMatchSubject or ahriErrorSubject.
     */
    public void searchAhriMatches(LinkedHashMap<String, Object> payload) {
        Map<String, Object> body = new LinkedHashMap<>(ahriParameters);
        if (payload != null) {
            body.putAll(payload);
        }
        final rx.subjects.BehaviorSubject<AhriResponse> answers = ahriMatchSubject;
        final rx.subjects.BehaviorSubject<Object> failures = ahriErrorSubject;
        http.<AhriResponse>post("api/enterprise-ahri/search", null, body, AhriResponse.class,
                result(answers), result(failures));
    }

    // endregion

    // region products

    /** Loads a product's details; answers on productLoaded or productFailed. */
    public void loadProduct(String heilerNumber) {
        requestProduct(heilerNumber, productLoaded, productFailed);
    }

    /** Same request as {@link #loadProduct(String)}; answers on productDataSubject or errorSubject. */
    public void fetchProductDetails(String heilerNumber) {
        requestProduct(heilerNumber, productDataSubject, errorSubject);
    }

    private void requestProduct(String productNumber, rx.Observer<? super ProductData> answers,
                                rx.Observer<? super Throwable> failures) {
        Map<String, Object> params = new HashMap<>();
        params.put("region_code", AppSettings.regionCode);
        http.<ProductData>get("api/product/" + productNumber, params, ProductData.class, answers, failures);
    }

    /**
     * Loads a product's specifications; answers on specificationsSubject (as sent at the time of
     * the call) or specificationsErrorSubject.
     */
    public void loadSpecifications(String productId) {
        Map<String, Object> params = new HashMap<>();
        params.put("region_code", AppSettings.regionCode);
        final rx.subjects.BehaviorSubject<Object> answers = specificationsSubject;
        http.<JsonElement>get("api/product/" + productId + "/specs", params, JsonElement.class,
                result(answers), result(specificationsErrorSubject));
    }

    /**
     * Turns a specifications answer into name to value pairs, in answer order. An object under
     * "data" or "specifications" is used when present; nested values are written as text. Anything
     * else gives an empty map.
     */
    public LinkedHashMap<String, String> mapSpecifications(Object specifications) {
        LinkedHashMap<String, String> mapped = new LinkedHashMap<>();
        if (specifications instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) specifications).entrySet()) {
                mapped.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
            return mapped;
        }
        if (!(specifications instanceof JsonElement) || !((JsonElement) specifications).isJsonObject()) {
            return mapped;
        }
        JsonObject object = ((JsonElement) specifications).getAsJsonObject();
        for (String wrapper : new String[]{"data", "specifications"}) {
            if (object.has(wrapper) && object.get(wrapper).isJsonObject()) {
                object = object.getAsJsonObject(wrapper);
            }
        }
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            if (value == null || value.isJsonNull()) {
                continue;
            }
            mapped.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return mapped;
    }

    /**
     * Fetches the parts lists and documents listed under a criteria key; answers on
     * productListObservable and documentListObservable.
     */
    public void fetchForCriteriaKey(String criteriaKey) {
        if (criteriaKey == null || criteriaKey.isEmpty()) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("region_code", AppSettings.regionCode);
        http.<ProductList>get("api/product/" + criteriaKey + "/parts_list", params, ProductList.class,
                result(productListObservable), result(searchErrorObservable));
        http.<DocumentList>get("api/product/" + criteriaKey + "/documents_with_metadata", null, DocumentList.class,
                result(documentListObservable), result(searchErrorObservable));
    }

    /**
     * Fetches the parts lists of a manufacturer part number; answers on productListObservable.
     */
    public void fetchForMpn(String mpn) {
        if (mpn == null || mpn.isEmpty()) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("region_code", AppSettings.regionCode);
        http.<ProductList>get("api/product/" + mpn + "/parts_list", params, ProductList.class,
                result(productListObservable), result(searchErrorObservable));
    }

    /**
     * Loads the products of a matched system's units. Empty numbers are skipped; with the split
     * flag only the indoor number is looked up. Answers on ahriProductsLoaded or ahriProductsFailed.
     *
     * @param sessionId the user's session, sent along for the branch's prices
     */
    public void loadAhriProducts(String sessionId, String indoorNumber, String outdoorNumber,
                                 String secondNumber, String thirdNumber, String furnaceNumber,
                                 boolean includeAll) {
        List<String> numbers = new ArrayList<>();
        for (String number : new String[]{outdoorNumber, indoorNumber, secondNumber, thirdNumber, furnaceNumber}) {
            if (number != null && !number.isEmpty() && !numbers.contains(number)) {
                numbers.add(number);
            }
        }
        if (numbers.isEmpty()) {
            ahriProductsLoaded.onNext(new ArrayList<ProductItem>());
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("q", join(numbers));
        params.put("limit", numbers.size() * (includeAll ? 4 : 1));
        params.put("region_code", AppSettings.regionCode);
        params.put("branch_id", branchId());
        params.put("session_id", sessionId);
        http.<ProductSearchResults>get("api/product/search", params, ProductSearchResults.class,
                new AppServices.Http.Result<ProductSearchResults>() {
                    @Override
                    public void onNext(ProductSearchResults results) {
                        List<ProductItem> items = new ArrayList<>();
                        if (results != null) {
                            for (AhriProductInfo info : results.getProducts()) {
                                items.add(toItem(info));
                            }
                        }
                        ahriProductsLoaded.onNext(items);
                    }
                },
                result(ahriProductsFailed));
    }

    // endregion

    // region inventory and pricing

    /**
     * Looks up the stock of the models at the branches; answers on inventorySubject or
     * inventoryErrorSubject.
     *
     * @param location the user's position, used to order branches by distance; may be null
     */
    public void searchInventory(Location location, String[] branchIds, String[] itemIds, String[] statuses,
                                boolean hideZeros, boolean includeTotal) {
        Map<String, Object> params = new HashMap<>();
        params.put("branch_id", branchIds);
        params.put("item_id", itemIds);
        params.put("quantity", statuses);
        params.put("hide_zeros", hideZeros);
        params.put("include_total", includeTotal);
        if (location != null) {
            params.put("latitude", location.getLatitude());
            params.put("longitude", location.getLongitude());
        }
        http.<InventoryResponse>get("apps/contractor_assist/v1/inventory/nearby", params, InventoryResponse.class,
                new AppServices.Http.Result<InventoryResponse>() {
                    @Override
                    public void onNext(InventoryResponse inventory) {
                        lastInventory = inventory;
                        inventorySubject.onNext(inventory != null ? inventory : new InventoryResponse());
                    }
                },
                result(inventoryErrorSubject));
    }

    /** Same as {@link #searchInventory}. */
    public void loadInventory(Location location, String[] branchIds, String[] itemIds, String[] statuses,
                              boolean hideZeros, boolean includeTotal) {
        searchInventory(location, branchIds, itemIds, statuses, hideZeros, includeTotal);
    }

    /**
     * Looks up the prices of the models for the customer at the branch; answers on pricingSubject
     * or pricingErrorSubject.
     */
    public void searchPricing(String branchId, String[] itemIds, long customerId) {
        Map<String, Object> params = new HashMap<>();
        params.put("item_id", itemIds);
        params.put("branch_id", branchId);
        params.put("customer_id", customerId);
        requestPricing(params);
    }

    /**
     * Looks up the prices of the models at the branch, accepting prices cached for up to
     * cachePeriod minutes; answers on pricingSubject or pricingErrorSubject.
     */
    public void loadPricing(String branchId, String[] itemIds, long cachePeriod) {
        Map<String, Object> params = new HashMap<>();
        params.put("item_id", itemIds);
        params.put("branch_id", branchId);
        params.put("cache_period", cachePeriod);
        Long customerId = AppServices.getInstance().getAccountManager(context).getCustomerId();
        if (customerId != null && customerId != 0L) {
            params.put("customer_id", customerId);
        }
        requestPricing(params);
    }

    private void requestPricing(Map<String, Object> params) {
        http.<PricingResponse>get("api/v1/ecommerce/price", params, PricingResponse.class,
                new AppServices.Http.Result<PricingResponse>() {
                    @Override
                    public void onNext(PricingResponse pricing) {
                        lastPricing = pricing;
                        pricingSubject.onNext(pricing != null ? pricing : new PricingResponse());
                    }
                },
                result(pricingErrorSubject));
    }

    // endregion

    // region cart

    /**
     * Adds one item to the cart: the map holds the request fields (item id, quantity ...). Answers
     * on itemAdded, addItemFailed or addItemUnauthorized.
     */
    public void addItemMapToCart(HashMap<String, Object> item) {
        postCartItem(item);
    }

    /**
     * Adds products to the cart, one of each; ProductItem and AhriProductInfo entries are
     * accepted, maps are sent as they are.
     */
    public void addItemsToCart(List<?> products) {
        List<Object> items = new ArrayList<>();
        for (Object product : products) {
            if (product instanceof Map) {
                items.add(product);
            } else if (product instanceof ProductItem) {
                items.add(cartItem(((ProductItem) product).itemNumber, ((ProductItem) product).heilerNumber));
            } else if (product instanceof AhriProductInfo) {
                items.add(cartItem(((AhriProductInfo) product).getItemNumber(), ((AhriProductInfo) product).getHeilerNumber()));
            }
        }
        HashMap<String, Object> body = new HashMap<>();
        body.put("items", items);
        postCartItem(body);
    }

    private static Map<String, Object> cartItem(String itemNumber, String productNumber) {
        Map<String, Object> item = new HashMap<>();
        item.put("item_id", itemNumber != null ? itemNumber : productNumber);
        item.put("qty", 1);
        return item;
    }

    private void postCartItem(HashMap<String, Object> body) {
        http.<JsonElement>post("api/v1/ecommerce/cart/item", null, body, JsonElement.class,
                result(itemAdded),
                new AppServices.Http.Result<Throwable>() {
                    @Override
                    public void onNext(Throwable error) {
                        if (ErrorUtils.isUnauthorized(error)) {
                            addItemUnauthorized.onNext(error);
                        } else {
                            addItemFailed.onNext(error);
                        }
                    }
                });
    }

    /**
     * Fetches the number of items in the cart; answers on cartCountSubject.
     */
    public void refreshCart() {
        http.<JsonElement>get("api/v1/ecommerce/cart/item/qty", null, JsonElement.class,
                new AppServices.Http.Result<JsonElement>() {
                    @Override
                    public void onNext(JsonElement answer) {
                        Integer count = readCount(answer);
                        if (count != null) {
                            cartCountSubject.onNext(count);
                        }
                    }
                },
                new AppServices.Http.Result<Throwable>() {
                    @Override
                    public void onNext(Throwable error) {
                        AppServices.getInstance().getLogger(context)
                                .log("CartManager", 'e', "Cart refresh failed: " + error.getMessage());
                    }
                });
    }

    /**
     * Fetches how many of the product (by criteria key) are in the cart; kept until
     * {@link #resetCartData()}.
     */
    public void loadCartData(String criteriaKey) {
        Map<String, Object> params = new HashMap<>();
        params.put("item_id", criteriaKey);
        http.<JsonElement>get("api/v1/ecommerce/cart/item/qty", params, JsonElement.class,
                new AppServices.Http.Result<JsonElement>() {
                    @Override
                    public void onNext(JsonElement answer) {
                        cartQuantity = readCount(answer);
                    }
                },
                new AppServices.Http.Result<Throwable>() {
                    @Override
                    public void onNext(Throwable error) {
                        cartQuantity = null;
                    }
                });
    }

    // endregion

    private static Integer readCount(JsonElement answer) {
        if (answer == null || answer.isJsonNull()) {
            return null;
        }
        if (answer.isJsonPrimitive()) {
            try {
                return answer.getAsInt();
            } catch (RuntimeException notNumeric) {
                return null;
            }
        }
        if (answer.isJsonObject()) {
            JsonObject object = answer.getAsJsonObject();
            for (String key : new String[]{"qty", "quantity", "count", "data"}) {
                if (object.has(key)) {
                    Integer count = readCount(object.get(key));
                    if (count != null) {
                        return count;
                    }
                }
            }
        }
        return null;
    }

    private static ProductItem toItem(AhriProductInfo info) {
        ProductItem item = new ProductItem();
        item.heilerNumber = info.getHeilerNumber();
        item.modelNumber = info.getModelNumber();
        item.itemNumber = info.getItemNumber();
        item.brand = info.getBrand();
        item.description = info.getDescription();
        item.imageUrl = info.getImageUrl();
        return item;
    }

    private String branchId() {
        Object branch = AppServices.getInstance().getSessionHandler(context).getValues().get("my_branch_id");
        return branch == null || String.valueOf(branch).isEmpty() ? null : String.valueOf(branch);
    }

    private static String join(List<String> values) {
        StringBuilder joined = new StringBuilder();
        for (String value : values) {
            if (joined.length() > 0) {
                joined.append(',');
            }
            joined.append(value);
        }
        return joined.toString();
    }

    /** Delivers an answer to the given subject. */
    private static <T> AppServices.Http.Result<T> result(final rx.Observer<? super T> subject) {
        return new AppServices.Http.Result<T>() {
            @Override
            public void onNext(T value) {
                subject.onNext(value);
            }
        };
    }
}
