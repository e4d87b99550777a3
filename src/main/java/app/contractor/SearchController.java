/*
 * Runs the app's searches (products, parts lists, documents, where-used and superseded parts, AHRI
 * systems, warranty entitlement and address geocoding) and publishes each outcome on public
 * subject fields instead of returning it. Each request method subscribes on the IO scheduler,
 * observes on the main scheduler, and pushes the success value or the failure (a Throwable, a
 * resource string or a parsed error) onto its own subjects, which callers read. search and
 * searchSingle wrap searchEntitlement: they subscribe to the four entitlement subjects, then start
 * the request and turn what arrives into a single outcome. The filters map is shared state that
 * requestFilteredProductResults and applyAhriDefaults read. Most requests use the SearchApi from
 * ServiceLocator, while the address, AHRI and entitlement calls build their own client and
 * service.
 */
package app.contractor;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;

import app.repository.RelayState;
import app.repository.SearchSource;

import logging.Logger;

import errors.ErrorResponse;

import app.locator.ServiceLocator;

import com.google.gson.GsonBuilder;
import com.selveno.domain.models.documents.DataSearchDocs;
import com.selveno.domain.models.documents.DataTypeaheadDocs;
import com.selveno.domain.models.documents.SuccessSearchDocuments;
import com.selveno.domain.models.documents.SuccessTypeaheadDocuments;
import com.selveno.domain.models.partsList.PartsData;
import com.selveno.domain.models.partsList.PartsSearch;
import com.selveno.domain.models.partsList.typeahead.TypeaheadData;
import com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch;
import com.selveno.domain.models.productSearch.productSearchSuccess.SuccessResultsProductSearch;
import com.selveno.domain.models.search.ahri.AhriSearchResults;

import types.AliasKey;
import app.deeplink.BrandCode;
import scan.ScanSource;

import api.SearchApi;

import auth.SavedCredentials;

import network.RetrofitFactory;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;

import preferences.AppPreferences;
import app.contractor.web.HttpErrors;
import app.contractor.web.Utility;
import app.contractor.web.WarrantySearchHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import config.AppConstants;

import schedulers.MainScheduler;

import res.StringIds;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import geocode.GeocodeModels;
import geocode.GeocodeResponse;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.HttpException;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

import parts.PartsTypeaheadResponse;

import facets.FacetProductSearchModel;
import facets.ProductSearchResponse;

import warranty.model.WarrantyResponse;

import schedulers.IoScheduler;

import superseded.SupersededResponse;
import whereused.WhereUsedPartsModelsResponse;
import whereused.WhereUsedSuggestionsResponse;

import subjects.Subject;
import subjects.Subject2;

import app.reactive.EmailValidationObservable;
import single.Emitter;

/**
 * Implements SearchSource through getSearchRepository, search and searchSingle; the other public
 * request methods return nothing and deliver their results only through the subject fields
 * declared below.
 */
public class SearchController implements SearchSource {

    /**
     * Used for string resources, the Maps key, stored credentials and the preferences that hold
     * the last facet model and filter query.
     */
    private Context context;

    /**
     * Each request has a success subject and one or more failure subjects; several are typed
     * Object because the same subject receives either response models, Throwables or message
     * strings depending on the branch taken.
     */
    public Subject2<Object> productResultsError;
    public Subject2<Object> productResults;
    /**
     * The AHRI pair uses Subject rather than Subject2; searchAhriProducts feeds both of them.
     */
    public Subject<AhriSearchResults> ahriSearchResults;
    public Subject<Throwable> ahriSearchError;
    /**
     * The entitlement subjects are what search and searchSingle subscribe to before calling
     * searchEntitlement.
     */
    public Subject2<WarrantyResponse> entitlement;
    public Subject2<Object> productSuggestionsError;
    public Subject2<Object> productSuggestions;
    public Subject2<Object> supersededSuggestionsError;
    public Subject2<Object> supersededSuggestions;
    public Subject2<Object> whereUsedSuggestionsError;
    public Subject2<Object> whereUsedSuggestions;
    public Subject2<Object> whereUsedPartsError;
    public Subject2<Object> whereUsedParts;
    /**
     * By searchEntitlement's error mapping, entitlementError gets the NOT_FOUND or GENERIC_ERROR
     * string, entitlementHttpError gets the parsed ErrorResponse of an unprocessable response, and
     * entitlementNotFound gets the UNAUTHORIZED string for unauthorized or forbidden responses.
     */
    public Subject2<Object> entitlementError;
    public Subject2<Object> entitlementHttpError;
    public Subject2<Object> entitlementNotFound;
    /**
     * searchAddressForLatLong fills this pair; addressLiveEvent and addressErrorLiveEvent expose
     * them.
     */
    public Subject2<Object> addressError;
    public Subject2<GeocodeResponse.GeocodeResult> addressResult;
    public Subject2<Object> partsListTypeaheadError;
    public Subject2<Object> partsListTypeahead;
    /**
     * Receives the exception message of unauthorized or forbidden failures from
     * requestPartsListSearch and requestPartsListTypeahead.
     */
    public Subject<Object> networkError;
    public Subject2<Object> partsListSearch;
    /**
     * The document failure subjects receive the Throwable itself, not a resource string.
     */
    public Subject2<Object> documentsSearchError, documentsTypeaheadError;
    public Subject2<Object> documentsTypeahead, documentsSearch;
    public Subject2<Object> partsListError;

    /**
     * The first place of each successful address lookup (addressResult), as the location model
     * the onboarding ZIP lookup reads; subscribing reaches addressResult as it is at that time.
     */
    public final Observable<GeocodeModels.GeocodeResponse> addressLiveEvent =
            Observable.defer(() -> addressResult.map(SearchController::toLocationResponse));

    /**
     * The failures of the address lookup, as addressError publishes them (a status String or the
     * Throwable).
     */
    public final Observable<Object> addressErrorLiveEvent = Observable.defer(() -> addressError);

    /**
     * Filter values keyed by name; this class reads the keys "stock_only", "mixMatchCoils",
     * "outdoor_mpn" and "system_type". Insertion order is kept.
     */
    public LinkedHashMap<String, Object> filters;

    /**
     * Resolved once per controller when fields are initialized; it is added to the OkHttp clients
     * built for the address, AHRI and entitlement requests.
     */
    public Interceptor instance = ServiceLocator.get(Interceptor.class);
    public Logger logger = ServiceLocator.get(Logger.class);


    /**
     * Creates every subject so none is null when a request publishes. The defer in
     * addressLiveEvent matters because that field is initialized before this body runs, while
     * addressResult is still null.
     */
    public SearchController(Context context) {
        this.context = context;
        filters = new LinkedHashMap<>();
        productResultsError = Subject2.create();
        productResults = Subject2.create();
        whereUsedSuggestions = Subject2.create();
        whereUsedSuggestionsError = Subject2.create();
        whereUsedParts = Subject2.create();
        whereUsedPartsError = Subject2.create();
        supersededSuggestions = Subject2.create();
        supersededSuggestionsError = Subject2.create();
        productSuggestions = Subject2.create();
        productSuggestionsError = Subject2.create();
        entitlementError = Subject2.create();
        entitlementNotFound = Subject2.create();
        entitlementHttpError = Subject2.create();
        entitlement = Subject2.create();
        ahriSearchError = Subject.create();
        ahriSearchResults = Subject.create();
        addressResult = Subject2.create();
        addressError = Subject2.create();
        partsListSearch = Subject2.create();
        this.partsListError = Subject2.create();
        this.partsListTypeahead = Subject2.create();
        this.partsListTypeaheadError = Subject2.create();
        Subject.create();
        this.networkError = Subject.create();
        documentsSearch = Subject2.create();
        documentsSearchError = Subject2.create();
        documentsTypeahead = Subject2.create();
        documentsTypeaheadError = Subject2.create();
    }

    /**
     * The coordinates of a geocoded place in the location model; data is null when the place has
     * no geometry, and the coordinates are null when its location has none.
     */
    private static GeocodeModels.GeocodeResponse toLocationResponse(GeocodeResponse.GeocodeResult place) {
        // An object is returned in every case, so the mapped address stream never carries null;
        // only its data may be null.
        GeocodeModels.GeocodeResponse response = new GeocodeModels.GeocodeResponse();
        if (place != null && place.geometry != null && place.geometry.location != null) {
            GeocodeModels.Location location = new GeocodeModels.Location();
            location.latitude = place.geometry.location.latitude;
            location.longitude = place.geometry.location.longitude;
            response.data = new GeocodeModels.Data();
            response.data.location = location;
        }
        return response;
    }

    /**
     * Builds a fresh OkHttp client and Retrofit service against the geocoding URL on every call,
     * with the shared interceptor and full body logging, and passes the Maps key from string
     * resources.
     */
    public void searchAddressForLatLong(String address) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient mClient = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .addInterceptor(instance)
                .build();
        // The RxJava 1 call adapter matches the rx.Subscriber used below.
        Retrofit mRetrofit = new Retrofit.Builder()
                .baseUrl(AppConstants.geocodingUrl())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(mClient)
                .build();
        SearchApi searchApi = mRetrofit.create(SearchApi.class);
        searchApi.geocodeAddress(address, context.getString(StringIds.MAPS_API_KEY))
                .subscribeOn(IoScheduler.get())
                .observeOn(MainScheduler.get())
                .subscribe(new Subscriber<GeocodeResponse>() {
                    @Override
                    public void onNext(GeocodeResponse geocodeResponse) {
                        logger.log("SearchController", 'v', "onSuccess/searchAddressForLatLong");
                        // Only the first result is published. A status of OK with an empty list
                        // still counts as a failure, and addressError then receives the string
                        // "OK"; any other status is sent as its own string.
                        if (geocodeResponse.status.equals("OK") && geocodeResponse.results.size() > 0) {
                            addressResult.onNext(geocodeResponse.results.get(0));
                        } else {
                            addressError.onNext(geocodeResponse.status);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        logger.log("SearchController", 'v', "onCompleted/searchAddressForLatLong");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logRemote("SearchController", 'e', e.getMessage(), true);
                        // Transport and HTTP failures reach addressError as the Throwable, so its
                        // subscribers must handle both a String and a Throwable.
                        addressError.onNext(e);
                    }
                });
    }


    /**
     * Runs the facet search for a ready-made query map. On success it saves the facet model to
     * preferences and writes the product summary to the debug log only; nothing is pushed to
     * productResults. Failures do go to productResultsError. A null scanSource defaults to
     * STANDARD.
     */
    public void logProductResults(Map<String , String> queryMap, int fetchNextPages, ScanSource scanSource){
        ScanSource source = scanSource == null ? ScanSource.STANDARD : scanSource;
        // The branch id is read once per request and sent with it.
        final String branchId = ServiceLocator.get(BranchRepository.class).getBranchId();
        ServiceLocator.get(SearchApi.class)
                .getSearchFacets(queryMap, fetchNextPages,
                        ServiceLocator.get(RelayState.class).toggleLabel(true), source.toString(), branchId, true)
                .subscribeOn(IoScheduler.get())
                .observeOn(MainScheduler.get())
                .subscribe(new Subscriber<ProductSearchResponse>() {
                    @Override
                    public void onNext(ProductSearchResponse response) {
                        logger.log("SearchController", 'v', "onSuccess/searchProductResultsByQuery");
                        // Saving here is what getSearchRepository later reads back.
                        ServiceLocator.get(AppPreferences.class).saveProductSearchFilter(context, response.getFacetModel());
                        SuccessResultsProductSearch results = toProductSearchResults(response);
                        Log.d("PRODUCTS", results.getSummary().toString());
                    }

                    @Override
                    public void onCompleted() {
                        logger.log("SearchController", 'v', "onCompleted/searchProductResultsByQuery");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logRemote("SearchController", 'e', e.getMessage(), true); productResultsError.onNext(e);
                    }
                });
    }

    /**
     * Passes the term through, so the typeahead is narrowed by it.
     */
    public void searchProductSuggestions(String query, int size, ScanSource scanSource, String term) {
        requestProductSuggestions(query, size, scanSource,term);
    }

    /**
     * Same request with a null term.
     */
    public void searchProductSuggestionsNoFilter(String query, int size, ScanSource scanSource) {
        requestProductSuggestions(query, size, scanSource,null);
    }

    /**
     * A null scanSource defaults to TYPEAHEAD here, while the full result searches default to
     * STANDARD. Results go to productSuggestions as the response model; failures go to
     * productSuggestionsError as the Throwable.
     */
    private void requestProductSuggestions(String query, int size, ScanSource scanSource,String term) {
        ScanSource source = scanSource == null ? ScanSource.TYPEAHEAD : scanSource;
        final SearchApi searchApi = ServiceLocator.get(SearchApi.class);
        final String branchId = ServiceLocator.get(BranchRepository.class).getBranchId();
        searchApi.typeaheadProducts(query, size,
                ServiceLocator.get(RelayState.class).toggleLabel(true), source.toString(), branchId, term)
                .subscribeOn(IoScheduler.get())
                .observeOn(MainScheduler.get())
                .subscribe(new Subscriber<SuccessResultsProductSearch>() {
                    @Override
                    public void onNext(SuccessResultsProductSearch successResultsProductSearch) {
                        logger.log("SearchController", 'v', "onSuccess/searchProductSuggestionsByQuery");
                        productSuggestions.onNext(successResultsProductSearch);
                    }

                    @Override
                    public void onCompleted() {
                        logger.log("SearchController", 'v', "onCompleted/searchProductSuggestionsByQuery");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logRemote("SearchController", 'e', e.getMessage(), true); productSuggestionsError.onNext(e);
                    }
                });
    }

    /**
     * Plain search: isSearchRequest is false, so no options are used and no facet model is saved.
     */
    public void searchProductResults(String query, int fetchNextPages, ScanSource scanSource) {
        searchProductResultsWithOptions(query,fetchNextPages,scanSource, false, null);
    }

    /**
     * Chooses the endpoint. When isSearchRequest is true it stores the query as the filter query
     * and runs the facet search with options; otherwise it runs the plain search. Both publish to
     * productResults and productResultsError, but only the facet path saves a facet model.
     */
    public void searchProductResultsWithOptions(String query,
                                                int fetchNextPages,
                                                ScanSource scanSource,
                                                boolean isSearchRequest,
                                                @Nullable String[] options){
        ScanSource source = scanSource == null ? ScanSource.STANDARD : scanSource;
        final String branchId = ServiceLocator.get(BranchRepository.class).getBranchId();
        final SearchApi searchApi = ServiceLocator.get(SearchApi.class);
        if (isSearchRequest) {
            // Stored before the request, so the preference holds this query even if the request
            // then fails.
            ServiceLocator.get(AppPreferences.class).setProductSearchFilterQuery(context, query);
            requestFilteredProductResults(query, options, fetchNextPages, source, branchId, searchApi);
        } else {
            requestProductResults(query,fetchNextPages, source, branchId, searchApi);
        }
    }

    /**
     * Publishes the server's SuccessResultsProductSearch unchanged.
     */
    private void requestProductResults(String query, int fetchNextPages, ScanSource source, String branchId, SearchApi searchApi) {
        searchApi.searchProducts(query, fetchNextPages,
                ServiceLocator.get(RelayState.class).toggleLabel(true), source.toString(), branchId, true)
                .subscribeOn(IoScheduler.get())
                .observeOn(MainScheduler.get())
                .subscribe(new Subscriber<SuccessResultsProductSearch>() {
                    @Override
                    public void onNext(SuccessResultsProductSearch successResultsProductSearch) {
                        logger.log("SearchController", 'v', "onSuccess/searchProductResultsByQuery");
                        productResults.onNext(successResultsProductSearch);
                    }

                    @Override
                    public void onCompleted() {
                        logger.log("SearchController", 'v', "onCompleted/searchProductResultsByQuery");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logRemote("SearchController", 'e', e.getMessage(), true); productResultsError.onNext(e);
                    }
                });
    }

    /**
     * Reads the shared filters map at call time.
     */
    private void requestFilteredProductResults(String query, String[] options, int fetchNextPages, ScanSource source, String branchId, SearchApi searchApi) {
        boolean hasStockOnly = filters.containsKey("stock_only");
        // Sends true when "stock_only" is present in filters, whatever its value, and null
        // otherwise; for example, filters {stock_only=false} still sends true.
        searchApi.getSearchFacetsWithStock(query, hasStockOnly? true : null, fetchNextPages,
                        ServiceLocator.get(RelayState.class).toggleLabel(true), source.toString(), branchId, true, options)

                .subscribeOn(IoScheduler.get())
                .observeOn(MainScheduler.get())
                .subscribe(new Subscriber<ProductSearchResponse>() {
                    @Override
                    public void onNext(ProductSearchResponse response) {
                        logger.log("SearchController", 'v', "onSuccess/searchProductResultsByQueryWithFilter");
                        // The facet model is saved before conversion, so getSearchRepository
                        // matches the results pushed next.
                        ServiceLocator.get(AppPreferences.class).saveProductSearchFilter(context, response.getFacetModel());
                        SuccessResultsProductSearch results = toProductSearchResults(response);
                        productResults.onNext(results);
                    }

                    @Override
                    public void onCompleted() {
                        logger.log("SearchController", 'v', "onCompleted/searchProductResultsByQueryWithFilter");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logRemote("SearchController", 'e', e.getMessage(), true);
                        productResultsError.onNext(e);
                    }
                });
    }

    /**
     * Copies products, facets and search info from the facet model and takes the total from the
     * response itself. When the model is null it returns an empty result object rather than null.
     */
    private SuccessResultsProductSearch toProductSearchResults(ProductSearchResponse response) {
        SuccessResultsProductSearch result =  new SuccessResultsProductSearch();
        FacetProductSearchModel model = response.getFacetModel();

        if (model != null) {
            LinkedList<DataProductSearch> models = model.getProducts();
            result.total = response.getTotalCount();
            result.setProducts(models);
            result.facets = model.getFacets();
            // Search info is set only when present, so a missing value leaves the result's default
            // in place.
            if (model.getSearchInfo() != null) {
                result.setSearchInfo(model.getSearchInfo());
            }
        }
        return result;
    }

    /**
     * Returns the facet model last saved by logProductResults or requestFilteredProductResults, or
     * null if preferences hold none.
     */
    @Override
    @Nullable
    public FacetProductSearchModel getSearchRepository() {
        return ServiceLocator.get(AppPreferences.class).getProductSearchFilter(context);
    }

    /**
     * Success goes to supersededSuggestions as the response model; failures go to
     * supersededSuggestionsError as the Throwable.
     */
    public void searchSupersededSuggestions(String value) {
        ServiceLocator.get(SearchApi.class)
                .getSupersedesTypeahead(value)
                .subscribeOn(IoScheduler.get())
                .observeOn(MainScheduler.get())
                .subscribe(new Subscriber<SupersededResponse>() {
                    @Override
                    public void onNext(SupersededResponse supersededResponse) {
                        logger.log("SearchController", 'v', "onSuccess/searchSupersededSuggestions");
                        supersededSuggestions.onNext(supersededResponse);
                    }

                    @Override
                    public void onCompleted() {
                        logger.log("SearchController", 'v', "onCompleted/searchSupersededSuggestions");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logRemote("SearchController", 'e', e.getMessage(), true);
                        supersededSuggestionsError.onNext(e);
                    }
                });
    }

    /**
     * A null modelNumber is passed to the API as it is.
     */
    public void searchWhereUsedPartsModels(String query, @Nullable String modelNumber) {
        ServiceLocator.get(SearchApi.class)
                .getPartModels(query, modelNumber)
                .subscribeOn(IoScheduler.get())
                .observeOn(MainScheduler.get())
                .subscribe(new Subscriber<WhereUsedPartsModelsResponse>() {
                    @Override
                    public void onNext(WhereUsedPartsModelsResponse whereUsedPartsModelsResponse) {
                        logger.log("SearchController", 'v', "onSuccess/searchWhereUsedPartsModels");
                        whereUsedParts.onNext(whereUsedPartsModelsResponse);
                    }

                    @Override
                    public void onCompleted() {
                        logger.log("SearchController", 'v', "onCompleted/searchWhereUsedPartsModels");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logRemote("SearchController", 'e', e.getMessage(), true);
                        whereUsedPartsError.onNext(e);
                    }
                });
    }

    /**
     * Publishes the typeahead response or the Throwable on the where-used suggestion subjects.
     */
    public void searchWhereUsedSuggestions(String value) {
        ServiceLocator.get(SearchApi.class)
                .getPartModelsTypeahead(value)
                .subscribeOn(IoScheduler.get())
                .observeOn(MainScheduler.get())
                .subscribe(new Subscriber<WhereUsedSuggestionsResponse>() {
                    @Override
                    public void onNext(WhereUsedSuggestionsResponse response) {
                        logger.log("SearchController", 'v', "onSuccess/searchWhereUsedSuggestions");
                        whereUsedSuggestions.onNext(response);
                    }

                    @Override
                    public void onCompleted() {
                        logger.log("SearchController", 'v', "onCompleted/searchWhereUsedSuggestions");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logRemote("SearchController", 'e', e.getMessage(), true);
                        whereUsedSuggestionsError.onNext(e);
                    }
                });
    }

    /**
     * Builds a dedicated client with a 30-second connect and 60-second read timeout and a service
     * rooted at the AHRI search path under apiBaseUrl. It returns the Observable without
     * subscribing. applyAhriDefaults adds its defaults to the caller's queryMap.
     */
    public Observable<AhriSearchResults> buildAhriSearchObservable(HashMap<String, Object> queryMap) {
        HttpLoggingInterceptor logged = new HttpLoggingInterceptor();
        logged.setLevel(HttpLoggingInterceptor.Level.BODY);
        final int timeout = 60;
        OkHttpClient mClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .addInterceptor(logged)
                .addInterceptor(instance)
                .build();
        String baseUrl = AppConstants.apiBaseUrl;
        final String query = baseUrl + "/api/enterprise-ahri/search/";

        SearchApi searchApi = RetrofitFactory.create(SearchApi.class, query, mClient);
        // The service receives the copy returned by applyAhriDefaults, which lacks mixMatchCoils.
        return searchApi.searchAhri(applyAhriDefaults(queryMap));
    }

    /**
     * Subscribes to the AHRI observable and sends the result or the Throwable to the AHRI
     * subjects.
     */
    public void searchAhriProducts(HashMap<String, Object> queryMap) {
        Observable<AhriSearchResults> observable = buildAhriSearchObservable(queryMap);

        observable
                .subscribeOn(IoScheduler.get())
                .observeOn(MainScheduler.get())
                .subscribe(new Subscriber<AhriSearchResults>() {
                    @Override
                    public void onNext(AhriSearchResults ahriSearchResults) {
                        logger.log("SearchController", 'v', "onSuccess/searchAhriProducts");
                        // The outer reference is needed because the callback parameter
                        // ahriSearchResults hides the field of the same name.
                        SearchController.this.ahriSearchResults.onNext(ahriSearchResults);
                    }

                    @Override
                    public void onCompleted() {
                        logger.log("SearchController", 'v', "onCompleted/searchAhriProducts");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logRemote("SearchController", 'e', e.getMessage(), true);
                        SearchController.this.ahriSearchError.onNext(e);
                    }
                });
    }

    /**
     * Adds the shared interceptor and 30-second timeouts to the OkHttpClient.Builder from
     * ServiceLocator and builds a service on warrantyBaseUrl. The query string is then built from
     * the caller's map, which this method may change.
     */
    public void searchEntitlement(Map<String , String> queryMap){
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        final OkHttpClient mClient = ServiceLocator.get(OkHttpClient.Builder.class)
                .addInterceptor(instance)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        SearchApi searchApi = RetrofitFactory.create(SearchApi.class, AppConstants.warrantyBaseUrl, mClient);

        SavedCredentials credentials = ServiceLocator.get(AppPreferences.class).getServiceBenchCredentials(context);
        String token = "";
        // With a stored credential, the token is decrypted and "username" is added to the caller's
        // map; without one, the token stays empty and no username is sent.
        if (credentials != null && credentials.credential != null) {
            token = Utility.decryptEntry(credentials.credential, AliasKey.ALIAS_SERVICE_BENCH_TOKEN);
            queryMap.put("username", ServiceLocator.get(RelayState.class).getUserName());
        }
        // For example, a LinkedHashMap {model=A1} with credentials present gives the path
        // "api/warranty?model=A1&username=" followed by the encoded user name.
        String params = buildQueryString(queryMap);
        searchApi.getByUrl(token, "api/warranty?" + params)
                .subscribeOn(IoScheduler.get())
                .observeOn(MainScheduler.get())
                .subscribe(new Subscriber<WarrantyResponse>() {
                    @Override
                    public void onNext(WarrantyResponse warrantyResponse) {
                        logger.log("SearchController", 'v', "onSuccess/searchEntitlement");
                        entitlement.onNext(warrantyResponse);
                    }

                    @Override
                    public void onCompleted() {
                        logger.log("SearchController", 'v', "onComplete/searchEntitlement");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logRemote("SearchController", 'e', e.getMessage(), true);
                        // The first matching check wins. Unprocessable responses are parsed into
                        // an ErrorResponse for entitlementHttpError; unauthorized or forbidden
                        // ones send the UNAUTHORIZED string to entitlementNotFound; not found
                        // sends NOT_FOUND, and every other error sends GENERIC_ERROR, both to
                        // entitlementError.
                        if(HttpErrors.isUnprocessable(e)) {
                            entitlementHttpError.onNext(HttpErrors.parseErrorResponse((HttpException) e));
                        } else if(HttpErrors.isUnauthorizedOrForbidden(e)){
                            entitlementNotFound.onNext(context.getResources().getString(StringIds.UNAUTHORIZED));
                        } else if (HttpErrors.isNotFound(e)) {
                            entitlementError.onNext(context.getResources().getString(StringIds.NOT_FOUND));
                        } else {
                            entitlementError.onNext(context.getResources().getString(StringIds.GENERIC_ERROR));
                        }

                    }
                });
    }

    /**
     * Treats the value as a String message; searchSingle uses it for entitlementError and
     * entitlementNotFound, which carry resource strings.
     */
    private static void failWithMessage(Emitter<WarrantyResponse> emitter, Object object) {
        emitter.onError(new Throwable((String) object));
    }

    /**
     * Used by searchSingle for entitlementHttpError. An ErrorResponse with details becomes a
     * PartsErrorException holding the first error's messages, and a String becomes the Throwable's
     * message. Anything else, including an ErrorResponse without details, gives a Throwable with
     * no message.
     */
    private static void failSingleWithResponse(Emitter<WarrantyResponse> emitter, Object object) {
        if (object instanceof ErrorResponse && WarrantySearchHelper.hasErrorDetails((ErrorResponse) object)) {
            emitter.onError(new PartsErrorException(((ErrorResponse) object).errors.get(0).detail.messages));
        } else if (object instanceof String) {
            emitter.onError(new Throwable((String) object));
        } else {
            emitter.onError(new Throwable());
        }
    }

    /**
     * search uses this for entitlementError, wrapping the resource string in a Throwable.
     */
    private static void failSearchWithMessage(SingleEmitter<WarrantyResponse> emitter, Object object) {
        emitter.onError(new Throwable((String) object));
    }

    /**
     * search uses this for entitlementNotFound; the String message is wrapped in a Throwable, as
     * in failSearchWithMessage.
     */
    private static void failWithErrorText(SingleEmitter<WarrantyResponse> emitter, Object object) {
        emitter.onError(new Throwable((String) object));
    }

    /**
     * Used by search for entitlementHttpError. An ErrorResponse with details becomes a
     * PartsErrorException of the first error's messages, and one without details gives a Throwable
     * with no message. Any other value is treated as a String message.
     */
    private static void failWithResponse(SingleEmitter<WarrantyResponse> emitter, Object object) {
        if (object instanceof ErrorResponse) {
            ErrorResponse error = (ErrorResponse) object ;
            if(WarrantySearchHelper.hasErrorDetails(error)){
                List<String> messages =  error.errors.get(0).detail.messages;
                PartsErrorException partsErrorException = new PartsErrorException(messages);
                emitter.onError(partsErrorException);
            } else {
                emitter.onError(new Throwable());
            }
        } else {
            emitter.onError(new Throwable((String) object));
        }
    }

    /**
     * Adds branch_id to the caller's map, overwriting any earlier value, then sends the whole map
     * as the query; results share productResults and productResultsError with the other product
     * searches.
     */
    public void searchProductResultsByFilters(HashMap<String, Object> queryMap) {
        final String branchId = ServiceLocator.get(BranchRepository.class).getBranchId();
        queryMap.put("branch_id", branchId);
        final SearchApi searchApi = ServiceLocator.get(SearchApi.class);
        searchApi.searchProductsByQuery(queryMap)
                .subscribeOn(IoScheduler.get())
                .observeOn(MainScheduler.get())
                .subscribe(new Subscriber<SuccessResultsProductSearch>() {
                    @Override
                    public void onNext(SuccessResultsProductSearch successResultsProductSearch) {
                        logger.log("SearchController", 'v', "onSuccess/searchProductResultsByFilters");
                        productResults.onNext(successResultsProductSearch);
                    }

                    @Override
                    public void onCompleted() {
                        logger.log("SearchController", 'v', "onCompleted/searchProductResultsByFilters");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logRemote("SearchController", 'e', e.getMessage(), true); productResultsError.onNext(e);
                    }
                });
    }

    /**
     * A null scanSource defaults to STANDARD. Success pushes the PartsSearch before logging.
     */
    public void requestPartsListSearch(String query, ScanSource scanSource) {
        final ScanSource source = scanSource == null ? ScanSource.STANDARD : scanSource;
        ServiceLocator.get(SearchApi.class)
                .searchPartModels(query, ServiceLocator.get(RelayState.class)
                        .toggleLabel(true), source.toString())
                .subscribeOn(IoScheduler.get())
                .observeOn(MainScheduler.get())
                .subscribe(new Subscriber<PartsSearch>() {
                    @Override
                    public void onNext(PartsSearch successPartsSearch) {
                        partsListSearch.onNext(successPartsSearch);
                        logger.log("SearchController", 'v', "onSuccess/requestPartsListSearch");
                    }

                    @Override
                    public void onCompleted() {
                        logger.log("SearchController", 'v', "onCompleted/requestPartsListSearch");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Unauthorized or forbidden failures go to networkError as the exception
                        // message; not found sends the NOT_FOUND string and all other errors the
                        // GENERIC_ERROR string to partsListError.
                        if(HttpErrors.isUnauthorizedOrForbidden(e)){
                            networkError.onNext(e.getMessage());
                        } else if (HttpErrors.isNotFound(e)) {
                            partsListError.onNext(context.getResources().getString(StringIds.NOT_FOUND));
                        } else {
                            partsListError.onNext(context.getResources().getString(StringIds.GENERIC_ERROR));
                        }
                        logger.logRemote("SearchController", 'e', e.getMessage(), true);
                    }
                });
    }

    /**
     * This and the next three methods copy a typed list into a new list of Object in the same
     * order; an empty list gives an empty list, and a null list throws NullPointerException in the
     * for-each.
     */
    public ArrayList<Object> toPartsObjects(ArrayList<PartsData> dataList) {
        ArrayList<Object> list = new ArrayList<>();
        for(PartsData data : dataList){
            list.add(data);
        }
        return list;
    }

    public ArrayList<Object> toTypeaheadObjects(ArrayList<TypeaheadData> dataList) {
        ArrayList<Object> list = new ArrayList<>();
        for(TypeaheadData data : dataList) {
            list.add(data);
        }
        return list;
    }

    public ArrayList<Object> toSearchDocObjects(ArrayList<DataSearchDocs> dataList) {
        ArrayList<Object> list = new ArrayList<>();
        for(DataSearchDocs data : dataList){
            list.add(data);
        }
        return list;
    }

    public ArrayList<Object> toTypeaheadDocObjects(ArrayList<DataTypeaheadDocs> dataList) {
        ArrayList<Object> list = new ArrayList<>();
        for(DataTypeaheadDocs data : dataList) {
            list.add(data);
        }
        return list;
    }

    /**
     * This and the following three methods reverse the Object wrappers. The unchecked cast checks
     * nothing up front, so every element must really be of the target type; otherwise the loop
     * throws ClassCastException at the first element of another type.
     */
    public ArrayList<PartsData> toPartsData(ArrayList<Object> objects) {
        ArrayList<PartsData> dataList = new ArrayList<>();
        for(PartsData result : (ArrayList<PartsData>)(ArrayList)objects){
            dataList.add(result);
        }
        return dataList;
    }

    public ArrayList<TypeaheadData> toTypeaheadData(ArrayList<Object> objects) {
        ArrayList<TypeaheadData> dataList = new ArrayList<>();
        for(TypeaheadData result : (ArrayList<TypeaheadData>)(ArrayList)objects){
            dataList.add(result);
        }
        return dataList;
    }

    public ArrayList<DataSearchDocs> toSearchDocs(ArrayList<Object> objects) {
        ArrayList<DataSearchDocs> dataList = new ArrayList<>();
        for(DataSearchDocs result : (ArrayList<DataSearchDocs>)(ArrayList)objects){
            dataList.add(result);
        }
        return dataList;
    }

    public ArrayList<DataTypeaheadDocs> toTypeaheadDocs(ArrayList<Object> objects) {
        ArrayList<DataTypeaheadDocs> dataList = new ArrayList<>();
        for(DataTypeaheadDocs result : (ArrayList<DataTypeaheadDocs>)(ArrayList)objects){
            dataList.add(result);
        }
        return dataList;
    }

    /**
     * Same unwrapping for product search rows; toObjectList below is its reverse.
     */
    public ArrayList<DataProductSearch> toProductSearchData(ArrayList<Object> objects) {
        ArrayList<DataProductSearch> dataList = new ArrayList<>();
        for(DataProductSearch result : (ArrayList<DataProductSearch>)(ArrayList)objects){
            dataList.add(result);
        }
        return dataList;
    }


    /**
     * Copies product rows into a new Object list in order.
     */
    public ArrayList<Object> toObjectList(ArrayList<DataProductSearch> successPartsSearch) {
        ArrayList<Object> dataList = new ArrayList<>();
        for(DataProductSearch par : successPartsSearch){
            dataList.add(par);
        }
        return dataList;
    }

    /**
     * A null scanSource defaults to TYPEAHEAD. Unauthorized or forbidden failures send the message
     * to networkError, and all others send the message string, not the Throwable, to
     * partsListTypeaheadError; both are logged remotely.
     */
    public void requestPartsListTypeahead(String query, ScanSource scanSource) {
        final ScanSource source = scanSource == null ? ScanSource.TYPEAHEAD : scanSource;
        ServiceLocator.get(SearchApi.class)
                .typeaheadPartModels(query, ServiceLocator.get(RelayState.class)
                        .toggleLabel(true), source.toString())
                .subscribeOn(IoScheduler.get())
                .observeOn(MainScheduler.get())
                .subscribe(new Subscriber<PartsTypeaheadResponse>() {
                    @Override
                    public void onNext(PartsTypeaheadResponse partsTypeaheadResponse) {
                        partsListTypeahead.onNext(partsTypeaheadResponse);
                        logger.log("SearchController", 'v', "onSuccess/requestPartsListTypeahead");
                    }

                    @Override
                    public void onCompleted() {
                        logger.log("SearchController", 'v', "onCompleted/requestPartsListTypeahead");
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(HttpErrors.isUnauthorizedOrForbidden(e)){
                            networkError.onNext(e.getMessage());
                            logger.logRemote("SearchController", 'e', e.getMessage(), true);
                        } else {
                            partsListTypeaheadError.onNext(e.getMessage());
                            logger.logRemote("SearchController", 'e', e.getMessage(), true);
                        }
                    }
                });
    }

    /**
     * A null scanSource defaults to TYPEAHEAD; success pushes the typeahead documents and failure
     * pushes the Throwable.
     */
    public void requestDocumentsTypeahead(String query, ScanSource scanSource) {
        final ScanSource source = scanSource == null ? ScanSource.TYPEAHEAD : scanSource;
        ServiceLocator.get(SearchApi.class)
                .searchDocumentsTypeahead(query, source.toString())
                .subscribeOn(IoScheduler.get())
                .observeOn(MainScheduler.get())
                .subscribe(new Subscriber<SuccessTypeaheadDocuments>() {
                    @Override
                    public void onNext(SuccessTypeaheadDocuments successTypeaheadDocuments) {
                        documentsTypeahead.onNext(successTypeaheadDocuments);
                        logger.log("SearchController", 'v', "onSuccess/requestDocumentsTypeahead");
                    }

                    @Override
                    public void onCompleted() {
                        logger.log("SearchController", 'v', "onComplete/requestDocumentsTypeahead");
                    }

                    @Override
                    public void onError(Throwable e) {
                        documentsTypeaheadError.onNext(e);
                        logger.logRemote("SearchController", 'e', e.getMessage(), true);
                    }
                });
    }

    /**
     * A null scanSource defaults to STANDARD; success and failure go to the documents search pair.
     */
    public void requestDocumentsSearch(String query, ScanSource scanSource) {
        final ScanSource source = scanSource == null ? ScanSource.STANDARD : scanSource;
        ServiceLocator.get(SearchApi.class)
                .searchDocuments(query, source.toString())
                .subscribeOn(IoScheduler.get())
                .observeOn(MainScheduler.get())
                .subscribe(new Subscriber<SuccessSearchDocuments>() {
                    @Override
                    public void onNext(SuccessSearchDocuments successSearchDocuments) {
                        documentsSearch.onNext(successSearchDocuments);
                        logger.log("SearchController", 'v', "onSuccess/requestDocumentsSearch");
                    }

                    @Override
                    public void onCompleted() {
                        logger.log("SearchController", 'v', "onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        documentsSearchError.onNext(e);
                        logger.logRemote("SearchController", 'e', e.getMessage(), true);
                    }
                });
    }

    /**
     * Single.create runs subscribeSearch once per subscriber, so each subscription starts its own
     * entitlement request.
     */
    @Override
    public Single<WarrantyResponse> search(final Map<String, String> searchParams) {
        return Single
                .create(emitter -> subscribeSearch(searchParams, emitter));
    }

    /**
     * All four subjects are subscribed before searchEntitlement starts the request, so whatever it
     * pushes reaches this emitter. The subscriptions are released once this search ends or is
     * disposed.
     */
    private void subscribeSearch(Map searchParams, SingleEmitter<WarrantyResponse> emitter) throws Throwable {
        CompositeSubscription subscriptions = new CompositeSubscription();
        // The cancellable is set before any subscription is added, so disposing at any later point
        // releases all of them.
        emitter.setCancellable(subscriptions::unsubscribe);
        // A WarrantyResponse completes the Single as its success value.
        subscriptions.add(entitlement
                .subscribe(emitter::onSuccess,
                        throwable -> emitter.onError(throwable)));
        // The NOT_FOUND and generic strings become the error message.
        subscriptions.add(entitlementError
                .subscribe(object -> failSearchWithMessage(emitter, object),
                        throwable -> emitter.onError(throwable)));
        subscriptions.add(entitlementNotFound
                .subscribe(object -> failWithErrorText(emitter, object),
                        throwable -> emitter.onError(throwable)));

        // Parsed error responses with details fail the Single with a PartsErrorException that
        // carries their messages.
        subscriptions.add(entitlementHttpError
                .subscribe(object -> failWithResponse(emitter, object),
                        throwable -> emitter.onError(throwable)));
        searchEntitlement(searchParams);
    }

    /**
     * Same flow as search, but through EmailValidationObservable and its Emitter, whose HTTP-error
     * handler also accepts String messages.
     */
    @Override
    public EmailValidationObservable<WarrantyResponse> searchSingle(final Map<String, String> searchParams) {
        return EmailValidationObservable
                .create(emitter -> subscribeEntitlementSingle(searchParams, emitter));
    }

    /**
     * All four entitlement subjects are subscribed here, so every result reaches this emitter; they
     * are released once this search ends or is disposed.
     */
    private void subscribeEntitlementSingle(Map searchParams, Emitter<WarrantyResponse> emitter) throws Exception {
        CompositeSubscription subscriptions = new CompositeSubscription();
        emitter.setCancellable(subscriptions::unsubscribe);
        // Success passes the WarrantyResponse straight to the emitter.
        subscriptions.add(entitlement
                .subscribe(emitter::onSuccess ,
                        throwable -> emitter.onError(throwable)));
        subscriptions.add(entitlementError
                .subscribe(object -> failWithMessage(emitter, object),
                        throwable -> emitter.onError(throwable)));
        subscriptions.add(entitlementNotFound
                .subscribe(object -> failWithMessage(emitter, object),
                        throwable -> emitter.onError(throwable)));
        // failSingleWithResponse handles both ErrorResponse and String values from this subject.
        subscriptions.add(entitlementHttpError
                .subscribe(object -> failSingleWithResponse(emitter, object),
                        throwable -> emitter.onError(throwable)));
        searchEntitlement(searchParams);
    }

    /**
     * Joins entries as key=value with "&" in the map's iteration order, values percent-encoded. For
     * example, {model=A1, serial=9} gives "model=A1&serial=9", and an empty map gives "". A null
     * value is concatenated as the text "null".
     */
    public String buildQueryString(Map<String, String> map) {
        String params = "";
        for(Map.Entry mapo : map.entrySet()) {
            // The separator goes before every entry but the first, so there is never a leading or
            // trailing "&". Only values are encoded; keys are inserted as they are.
            if (!params.isEmpty()) {
                params += "&";
            }
            params += ((String) mapo.getKey() + "=" + Uri.encode((String) mapo.getValue()));
        }
        return params;
    }

    /**
     * Adds the fixed AHRI parameters to the caller's map, replacing any values it had for those
     * six keys, then decides manufactured_type, copies the selected filters and the region, and
     * returns a copy without mixMatchCoils.
     */
    public HashMap<String, Object> applyAhriDefaults(HashMap<String, Object> queryMap) {
        queryMap.put("split_units", 1);
        queryMap.put("remove_brands", "default");
        queryMap.put("search", "all_combinations_with_pim");
        queryMap.put("return_attributes", 1);
        queryMap.put("model_status", 3);
        queryMap.put("match_pim", 1);

        // system_type is read from queryMap before the filters value is copied in below, so the
        // manufactured_type choice uses the caller's value even when filters later replace it.
        String systemType = "";
        if(queryMap.get("system_type") != null){
            systemType = queryMap.get("system_type").toString();
        }
        // mixMatchCoils is read from the shared filters, not from queryMap.
        String mixMatch = "";
        if(filters.get("mixMatchCoils") != null){
            mixMatch = filters.get("mixMatchCoils").toString();
        }
        // For example, "PackagedGas" removes manufactured_type, and so does "CoolHeat" with
        // mixMatchCoils "true". "CoolHeat" without that filter, or an empty or missing
        // system_type, sets it to "Systems".
        if(!systemType.isEmpty()
                && (systemType.startsWith("Packaged")
                || ((systemType.startsWith("HeatPumpHybrid") || systemType.startsWith("CoolHeat")) && mixMatch.startsWith("true")))) {
            queryMap.remove("manufactured_type");
        } else {
            queryMap.put("manufactured_type", "Systems");
        }

        // Each filter is copied only when its key is present, so its value, even null, overwrites
        // the caller's.
        if (filters.containsKey("stock_only")) {
            queryMap.put("stock_only", filters.get("stock_only"));
        }

        if (filters.containsKey("outdoor_mpn")) {
            queryMap.put("outdoor_mpn", filters.get("outdoor_mpn"));
        }

        if (filters.containsKey("system_type")) {
            queryMap.put("system_type", filters.get("system_type"));
        }

        queryMap.put("branch_id", ServiceLocator.get(BranchRepository.class).getBranchId());
        // When the app's brand code equals CE (ignoring case), bu_region comes from RelayState;
        // otherwise it is always "CE".
        if (AppConstants.brandCode.equalsIgnoreCase(BrandCode.CE.toString())) {
            queryMap.put("bu_region", ServiceLocator.get(RelayState.class).toggleLabel(true));
        }
        else {
            queryMap.put("bu_region", "CE");
        }
        // The clone is shallow. Removing mixMatchCoils affects only the returned copy; the
        // caller's map keeps it along with every default added above.
        HashMap<String, Object> cleandMap = (HashMap<String, Object>)queryMap.clone();
        cleandMap.remove("mixMatchCoils");
        return cleandMap;
    }
}
