/*
 * Retrofit endpoints for customer stock lists, inventory jobs and ROR requests. List calls read
 * and update inventory lists and their items, job calls save, update, read and combine pending
 * jobs, and ROR calls create, fetch, update and export requests. Returns mix RxJava 1 Single and
 * Observable, and every path starts with a slash, so it resolves from the host root.
 */
package api;

import com.selveno.domain.models.stock.InventoryListItemRequest;
import com.selveno.domain.models.stock.InventoryListItemResponse;
import com.selveno.domain.models.stock.RorCompletedDataResult;
import com.selveno.domain.models.stock.RorFromStockRequest;
import com.selveno.domain.models.stock.RorRequest;
import com.selveno.domain.models.stock.RorRequestItems;
import com.selveno.domain.models.stock.RorRequestItemsResponse;
import com.selveno.domain.models.stock.RorResponse;
import com.selveno.domain.models.stock.inventoryListItem.InventoryListItemResult;
import com.selveno.domain.models.stock.scanAndStockTruck.AvailableShoppingListResult;
import com.selveno.domain.models.stock.scanAndStockTruck.CombineListsFromJobsResults;
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJob;
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJobResult;
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJobsListResult;
import com.selveno.domain.models.stock.stockCardList.ShoppingListDetailsResult;
import com.selveno.domain.models.stock.stockCardList.StockListResult;

import java.util.HashMap;

import inventory.InventoryUpdate;
import inventory.RorExportRequest;
import inventory.RorRequestStatus;
import inventory.ScanSummary;
import inventory.UpdateResponse;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface StockApi {

    /**
     * Both query values are boxed Integers, so a null list_id or version is omitted from the
     * request.
     */
    @GET("/api/v1/ecommerce/customer/inventory-request")
    rx.Single<AvailableShoppingListResult> getAvailableShoppingLists(@Query("list_id") Integer list_id, @Query("version") Integer version);

    @GET("/api/v1/ecommerce/customer/inventory-list")
    rx.Observable<StockListResult> getStockList(@QueryMap HashMap<String, Object> searchCriteria);

    /**
     * include_manual_pick is a primitive and is always sent as true or false.
     */
    @GET("/api/v1/ecommerce/customer/inventory-list/{list_id}/item")
    rx.Observable<InventoryListItemResult> getInventoryItem(@Path("list_id") int listId, @Query("include_manual_pick") boolean include_manual_pick);

    @PUT("/api/v1/ecom/customer/inventory-list/manual-pick")
    rx.Observable<UpdateResponse> updateInventoryItemCount(@Body InventoryUpdate model);

    /**
     * Returns an RxJava 1 Single, which emits the whole job list once or an error.
     */
    @GET("/api/v1/ecom/customer/inventory-list/{list_id}/outstanding_jobs")
    rx.Single<PendingJobsListResult> getOutstandingJobs(@Path("list_id") int listId);

    @POST("/api/v1/ecom/customer/inventory-job")
    rx.Observable<PendingJobResult> savePendingJob(@Body PendingJob postModel);

    /**
     * Uses the same PendingJob body model as savePendingJob, with the id of an existing job in the
     * path.
     */
    @PUT("/api/v1/ecom/customer/inventory-job/{job_id}")
    rx.Observable<PendingJobResult> updatePendingJob(@Path("job_id") Integer jobId, @Body PendingJob postModel);

    /**
     * Sends no body; the list id in the path alone selects the list.
     */
    @POST("/api/v1/ecom/customer/inventory-list/{list_id}/combine-jobs")
    rx.Observable<CombineListsFromJobsResults> combineListsFromJobs(@Path("list_id") int listId);

    /**
     * The ROR id goes in the path while customer, location and supplier go as query parameters; a
     * null locationId or other null value is omitted.
     */
    @GET("/api/v1/dmi/ror/{supplier_ror_id}")
    rx.Observable<RorCompletedDataResult> getRorByRorId(@Path("supplier_ror_id") String rorId, @Query("customer_company_id") String customerId, @Query("location_id") Integer locationId, @Query("supplier_code") String supplierId);

    /**
     * All three identifiers are path segments, and Retrofit rejects a null path value when it
     * builds the request.
     */
    @GET("/api/v1/dmi/ror/{ror_id}/{list_id}/details/{supplier_id}")
    rx.Observable<ShoppingListDetailsResult> getShoppingListDetails(@Path("ror_id") String rorId, @Path("list_id") int listId, @Path("supplier_id") String supplierId);

    @GET("/api/v1/ecom/customer/inventory-job/{job_id}/list-items")
    rx.Observable<PendingJobResult> getPendingJobByJobId(@Path("job_id") int jobId);

    /**
     * Posts the ScanSummary body for the job in the path and returns the same combined-list model
     * as combineListsFromJobs.
     */
    @POST("/api/v1/ecom/customer/inventory-job/{job_id}/items")
    rx.Observable<CombineListsFromJobsResults> submitManualEntryResults(@Path("job_id") int jobId, @Body ScanSummary postModel);//send ScanSummary object

    /**
     * Both ROR request updates address the request by id in the path; this status reply is
     * untyped.
     */
    @PUT("/api/v1/dmi/ror/request/{request_id}/request-status")
    rx.Observable<Object> updateRorRequestStatus(@Path("request_id") String requestId, @Body RorRequestStatus rorRequestStatus);

    @PUT("/api/v1/dmi/ror/request/{request_id}/items")
    rx.Observable<RorRequestItemsResponse> updateRorRequestItems(@Path("request_id") String requestId, @Body RorRequestItems items);

    @POST("/api/v1/dmi/ror/export")
    rx.Observable<Object> exportRor(@Body RorExportRequest exportRequest);

    /**
     * createRor and createRorFromStock post to the same URL and differ only in the body type they
     * serialize.
     */
    @POST("/api/v1/dmi/ror")
    rx.Observable<RorResponse> createRor(@Body RorRequest rorRequest);

    @POST("/api/v1/dmi/ror")
    rx.Observable<RorResponse> createRorFromStock(@Body RorFromStockRequest rorFromStockRequest);

    /**
     * Both the list id and the list item id are path segments, and the item request travels as the
     * body.
     */
    @PUT("/api/v1/ecommerce/customer/inventory-list/{list_id}/item/{list_item_id}")
    rx.Observable<InventoryListItemResponse> updateInventoryListItemBinInfo(@Path("list_id") int listId, @Path("list_item_id") int listItemId, @Body InventoryListItemRequest inventoryListItemRequest);
}
