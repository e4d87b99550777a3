/*
 * Retrofit endpoints for branch lookup: a list query by coordinates, optionally narrowed by branch
 * id or extra options, and a single-branch fetch by id.
 */
package api;

import java.util.HashMap;

import com.es.CEdev.models.branch.BranchDetails;
import app.branch.BranchInfo;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface BranchApi {

    @GET("/api/v1.1/branch")
    rx.Observable<BranchInfo> getBranches(@Query("branch_id") String code, @Query("latitude") double latitude, @Query("longitude") double longitude);

    /**
     * Latitude and longitude are primitives and so always sent; each entry of options becomes one
     * more query parameter on the same branch list URL.
     */
    @GET("/api/v1.1/branch")
    rx.Observable<BranchInfo> getNearbyBranches(@Query("latitude") double latitude, @Query("longitude") double longitude,
                                                 @QueryMap HashMap<String, Object> options);

    @GET("/api/v1.1/branch/{branch_id}")
    rx.Observable<BranchDetails> getBranchById(@Path("branch_id") String branchId);

}
