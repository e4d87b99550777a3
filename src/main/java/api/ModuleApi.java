/*
 * One Retrofit GET for module layout data, with each params entry sent as its own query parameter.
 */
package api;

import com.selveno.domain.models.genericLayout.SuccessGenericLayout;

import java.util.HashMap;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface ModuleApi {

    @GET("apps/contractor_assist/v1/module")
    rx.Observable<SuccessGenericLayout> getModules(@QueryMap HashMap<String, Object> params);
}
