/*
 * Retrofit endpoints for product data: detail, specs, parts lists, supersedes history, documents,
 * nearby inventory, pricing and cart calls. Most return RxJava 1 Observables, while
 * getNearbyInventoryObservable and getBundle return RxJava 3 Singles, so the Retrofit instance
 * needs call adapters for both libraries. Paths with and without a leading slash are mixed;
 * Retrofit resolves slash paths from the host root and the others beneath the base URL's path.
 */
package api;

import com.selveno.domain.models.documents.SuccessResultsDocuments;
import com.selveno.domain.models.partsList.Parts;
import com.selveno.domain.models.productDetail.detailSuccess.AssociatedProductsResult;
import com.selveno.domain.models.productDetail.detailSuccess.SuccessResultsProductDetail;
import com.selveno.domain.models.productDetail.inventorySuccess.SuccessResultsInventory;
import com.selveno.domain.models.productDetail.pricingSuccess.SuccessResultsPricing;
import com.selveno.domain.models.supersedes.Supersedes;

import io.reactivex.rxjava3.core.Single;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ProductApi {

    @GET("/api/product/{product_num}/parts_list")
    rx.Observable<Parts> getPartsList(@Path("product_num") String productNum, @Query("region_code") String regionCode);

    @GET("api/product/{product_id}")
    rx.Observable<SuccessResultsProductDetail> getProduct(@Path("product_id") String productNum, @Query("region_code") String regionCode);

    @GET("api/product/associated")
    rx.Observable<AssociatedProductsResult> getAssociatedProducts(@QueryMap HashMap<String, Object> options);

    /**
     * The body is handed to the registered converter as a JSONObject, so that converter must be
     * able to produce this type from the response.
     */
    @GET("api/product/{product_id}/specs")
    rx.Observable<JSONObject> getProductSpecs(@Path("product_id") String productNum, @Query("region_code") String regionCode);

    @GET("api/product/{product_num}/supersedes_history")
    rx.Observable<Supersedes> getSupersedesHistory(@Path("product_num") String productNum, @Query("region_code") String regionCode);

    /**
     * Same path as getProduct plus a fixed include=has_parts_list query; region_code is appended
     * after it.
     */
    @GET("api/product/{product_id}?include=has_parts_list")
    rx.Observable<SuccessResultsProductDetail> getProductWithPartsList(@Path("product_id") String productNum, @Query("region_code") String regionCode);


    /**
     * Each array element becomes one repeated query parameter, so branches {A, B} send branch_id
     * twice, and a null array omits the parameter. The coordinates, the three flags and the radius
     * are primitives and so are always sent.
     */
    @GET("apps/contractor_assist/v1/inventory/nearby")
    rx.Observable<SuccessResultsInventory> getNearbyInventoryByRadius(@Query("branch_id") String[] branches, @Query("item_id") String[] itemIds,
                                                                       @Query("latitude") double latitude, @Query("longitude") double longitude,
                                                                       @Query("quantity") String[] qty, @Query("hide_zeros") boolean hideZeros,
                                                                       @Query("include_total") boolean includeTotal, @Query("restrict_by_region") boolean restrictByRegion,
                                                                       @Query("radius") long radiusMiles);

    /**
     * Shares the URL of getNearbyInventoryByRadius but sends bundle_id and inventory_level instead
     * of radius; a null inventoryLevel is left out of the query.
     */
    @GET("apps/contractor_assist/v1/inventory/nearby")
    rx.Observable<SuccessResultsInventory> getNearbyInventory(@Query("branch_id") String[] branches, @Query("item_id") String[] itemIds,
                                                               @Query("bundle_id") String[] bundleIds,
                                                               @Query("latitude") double latitude, @Query("longitude") double longitude,
                                                               @Query("quantity") String[] qty, @Query("hide_zeros") boolean hideZeros,
                                                               @Query("include_total") boolean includeTotal, @Query("restrict_by_region") boolean restrictByRegion,
                                                               @Query("inventory_level") String inventoryLevel);

    /**
     * Same query as getNearbyInventory without bundle_id, returned as an RxJava 3 Single that
     * emits one response or one error.
     */
    @GET("apps/contractor_assist/v1/inventory/nearby")
    Single<SuccessResultsInventory> getNearbyInventoryObservable(@Query("branch_id") String[] branches, @Query("item_id") String[] itemIds,
                                                            @Query("latitude") double latitude, @Query("longitude") double longitude,
                                                            @Query("quantity") String[] qty, @Query("hide_zeros") boolean hideZeros,
                                                            @Query("include_total") boolean includeTotal, @Query("restrict_by_region") boolean restrictByRegion,
                                                            @Query("inventory_level") String inventoryLevel);

    /**
     * Bundles use a separate versioned path, but the result is parsed into the same detail model
     * as a single product.
     */
    @GET("api/v1/bundle/{product_id}")
    Single<SuccessResultsProductDetail> getBundle(@Path("product_id") String productNum, @Query("region_code") String regionCode);

    @GET("api/product/{product_num}/documents_with_metadata")
    rx.Observable<SuccessResultsDocuments> getDocumentsWithMetadata(@Path("product_num") String productNum);


    /**
     * Item and bundle ids each repeat their parameter once per element, and every searchCriteria
     * entry adds one more parameter alongside them.
     */
    @GET("api/v1/ecommerce/price")
    rx.Observable<SuccessResultsPricing> getPrices(@Query("item_id") String[] productIds, @Query("bundle_id") String[] bundleIds, @QueryMap HashMap<String, Object> searchCriteria);


    /**
     * The map is serialized by the converter as the request body; the response is left as an
     * untyped Object.
     */
    @POST("/api/v1/ecommerce/cart/item")
    rx.Observable<Object> addToCart(@Body HashMap<String, Object> modelBody);


    /**
     * The map entries go out as query parameters, and the reply is untyped.
     */
    @GET("/api/v1/ecommerce/cart/item/qty")
    rx.Observable<Object> getCartItemQuantity(@QueryMap HashMap<String, Object> modelBody);


}
