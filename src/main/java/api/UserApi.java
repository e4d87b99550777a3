/*
 * Retrofit endpoints for user records: app user info, settings, preferred branch, feedback,
 * customer info, launch counting, log posting and email validation. The user id is a String in
 * some methods and an int in others. Paths with a leading slash resolve from the host root, the
 * others beneath the base URL's path.
 */
package api;

import com.selveno.domain.models.userInfo.ApplicationInfo;
import com.selveno.domain.models.userInfo.CustomerInfo;
import com.selveno.domain.models.userInfo.Feedback;
import com.selveno.domain.models.userInfo.UserInfo;
import com.selveno.domain.models.userInfo.UserInfoSettings;

import java.util.HashMap;

import email.EmailRequest;
import email.EmailValidationResult;

import launch.LaunchCountResponse;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface UserApi {

    @GET("apps/contractor_assist/v1/userinfo/{user_id}")
    rx.Observable<ApplicationInfo> getApplicationInfo(@Path("user_id") String userId, @Query("app_id") String appId);

    /**
     * All device and app fields travel as query parameters with no body; the two booleans are
     * primitives and always sent, while null strings are dropped.
     */
    @POST("apps/contractor_assist/v1/userinfo")
    rx.Observable<Object> createUserInfo(@Query("app_id") String appId, @Query("app_language") String appLanuguage,
                                          @Query("app_version") String appVersion, @Query("device_type") String device_type,
                                          @Query("device_os") String device_os, @Query("gps_enabled") boolean gps_enabled,
                                          @Query("push_enabled") boolean push_enabled, @Query("username") String username);

    /**
     * Takes the same query fields as createUserInfo plus user_id, sent as a PUT to the same path.
     */
    @PUT("apps/contractor_assist/v1/userinfo")
    rx.Observable<Object> updateUserInfo(@Query("app_id") String appId, @Query("app_language") String appLanuguage,
                                          @Query("app_version") String appVersion, @Query("device_type") String deviceType,
                                          @Query("device_os") String device_os, @Query("gps_enabled") boolean gps_enabled,
                                          @Query("push_enabled") boolean push_enabled, @Query("username") String username,
                                          @Query("user_id") String userId);

    /**
     * userId is a primitive int, so user_id is always present in the query.
     */
    @PUT("apps/contractor_assist/v1/userinfo/preferred_branch")
    rx.Observable<UserInfo> updatePreferredBranch(@Query("app_id") String appId, @Query("branch_id") String branchId, @Query("user_id") int userId);

    @POST("apps/contractor_assist/v1/userinfo/feedback")
    rx.Observable<Object> submitFeedback(@Body Feedback feedback);

    @GET("/apps/contractor_assist/v1/userinfo/{user_id}/settings")
    rx.Observable<UserInfoSettings> getUserSettings(@Path("user_id") int userId, @Query("app_id") String appId);

    /**
     * Only language and market are sent as settings, both as query parameters; a null one is
     * omitted.
     */
    @PUT("/apps/contractor_assist/v1/userinfo/{user_id}/settings")
    rx.Observable<Object> updateUserSettings(@Path("user_id") int userId, @Query("app_id") String appId,
                                              @Query("app_language") String appLanguage, @Query("app_market") String appMarket);

    @GET("/api/v1/ecommerce/customer")
    rx.Observable<CustomerInfo> getCustomerInfo(@QueryMap HashMap<String, Object> searchCriteria);

    /**
     * Sends no body; the user id in the path and app_id in the query make up the whole request.
     */
    @PUT("apps/contractor_assist/v1/userinfo/{user_id}/launch-count/increment")
    rx.Observable<LaunchCountResponse> incrementLaunchCount(@Path("user_id") String userId, @Query("app_id") String appId);

    /**
     * Level, area and message are query parameters of a POST with no body, so Retrofit URL-encodes
     * the message into the request URL.
     */
    @POST("/apps/contractor_assist/v1/log")
    rx.Observable<Object> postLog(@Query("level") String level, @Query("area") String area, @Query("message") String message);

    @POST("/api/v1/notification/validations/email")
    rx.Observable<EmailValidationResult> validateEmail(@Body EmailRequest emailRequest);

}
