/*
 * Retrofit endpoints for searching and autocompleting products, part models, supersedes and
 * documents, plus facet counts, AHRI search, address geocoding and a fetch by full URL. Each
 * returns an RxJava 1 Observable built from query, path, header or body parameters.
 */
package api;

import com.selveno.domain.models.documents.SuccessSearchDocuments;
import com.selveno.domain.models.documents.SuccessTypeaheadDocuments;
import com.selveno.domain.models.partsList.PartsSearch;
import com.selveno.domain.models.productSearch.productSearchSuccess.SuccessResultsProductSearch;
import com.selveno.domain.models.search.ahri.AhriSearchResults;

import java.util.HashMap;
import java.util.Map;

import facets.SearchFacets;

import geocode.GeocodeResponse;

import parts.PartModels;
import parts.PartModelsTypeahead;
import parts.SupersedesTypeahead;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import typeahead.ModelTypeahead;

import warranty.model.WarrantyResponse;

public interface SearchApi {

    @GET("api/product/model/search/")
    rx.Observable<PartsSearch> searchPartModels(@Query("q") String text, @Query("region_code") String region, @Query("search_type") String searchType);

    @GET("api/product/model/typeahead/")
    rx.Observable<ModelTypeahead> typeaheadPartModels(@Query("q") String text, @Query("region_code") String region, @Query("search_type") String searchType);

    @GET("api/product/{part_number}/part_models")
    rx.Observable<PartModels> getPartModels(@Path("part_number") String partNum, @Query("model_start") String model);

    @GET("api/product/supersedes_typeahead/")
    rx.Observable<SupersedesTypeahead> getSupersedesTypeahead(@Query("part_number") String partNum);

    @GET("api/product/{part_number}/part_models_typeahead")
    rx.Observable<PartModelsTypeahead> getPartModelsTypeahead(@Path("part_number") String partNum);

    /**
     * Every options entry becomes a query parameter next to the fixed ones; limit and
     * fallbackSearch are primitives and always sent, while a null region, searchType or branch is
     * left out.
     */
    @GET("api/product/search/facets")
    rx.Observable<SearchFacets> getSearchFacets(@QueryMap Map<String, String> options, @Query("limit") int limit, @Query("region_code") String region, @Query("search_type") String searchType, @Query("branch_id") String branch, @Query("perform_fallback_searches") boolean fallbackSearch);

    /**
     * Each filters element is sent as a separate efq parameter, and a call with no filters sends
     * none; a null showStockOnly drops stock_only from the query.
     */
    @GET("api/product/search/facets")
    rx.Observable<SearchFacets> getSearchFacetsWithStock(@Query("q") String query, @Query("stock_only") Boolean showStockOnly, @Query("limit") int limit, @Query("region_code") String region, @Query("search_type") String searchType, @Query("branch_id") String branch, @Query("perform_fallback_searches") boolean fallbackSearch, @Query("efq") String... filters);

    @GET("api/product/search")
    rx.Observable<SuccessResultsProductSearch> searchProducts(@Query("q") String text, @Query("limit") int limit, @Query("region_code") String region, @Query("search_type") String searchType, @Query("branch_id") String branch, @Query("perform_fallback_searches") boolean fallbackSearch);

    /**
     * Takes the whole query as a map, so callers choose which search parameters to send.
     */
    @GET("api/product/search")
    rx.Observable<SuccessResultsProductSearch> searchProductsByQuery(@QueryMap HashMap<String, Object> modelParams);

    /**
     * The ahri_usage value is passed through as given; null leaves it out.
     */
    @GET("api/product/typeahead")
    rx.Observable<SuccessResultsProductSearch> typeaheadProducts(@Query("q") String text, @Query("limit") int limit, @Query("region_code") String region, @Query("search_type") String searchType, @Query("branch_id") String branch, @Query("ahri_usage") String ahri_usage);


    @GET("api/product/documents/search/")
    rx.Observable<SuccessSearchDocuments> searchDocuments(@Query("q") String query, @Query("search_type") String searchType);

    @GET("api/product/documents/typeahead/")
    rx.Observable<SuccessTypeaheadDocuments> searchDocumentsTypeahead(@Query("q") String query, @Query("search_type") String searchType);

    /**
     * The criteria map is serialized as a POST body, unlike the other searches here, which use
     * query parameters.
     */
    @POST("/api/enterprise-ahri/search")
    rx.Observable<AhriSearchResults> searchAhri(@Body HashMap<String, Object> searchCriteria);

    /**
     * The API key travels as the key query parameter of a GET against the root-relative geocode
     * path.
     */
    @GET("/maps/api/geocode/json")
    rx.Observable<GeocodeResponse> geocodeAddress(@Query("address") String address, @Query("key") String key);

    @GET
    rx.Observable<WarrantyResponse> getByUrl(@Header("X-Service-Bench-Credentials") String authKey, @Url String url);
}
