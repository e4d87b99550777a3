/*
 * One Retrofit GET for the contractor profile; every options entry is sent as a query parameter.
 */
package api;

import com.selveno.domain.models.brands.BrandsResult;

import java.util.HashMap;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface ContractorProfileApi {

    @GET("apps/contractor_assist/v1/profile")
    rx.Observable<BrandsResult> getContractorProfile(@QueryMap HashMap<String, Object> options);
}
