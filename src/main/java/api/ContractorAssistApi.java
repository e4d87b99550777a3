/*
 * Retrofit endpoints for the contractor app's giveaway features: user info, prizes, profile,
 * leaderboard and bonus entries, each as an RxJava 1 Observable. All paths begin with a slash, so
 * Retrofit resolves them from the host root rather than beneath any path in the base URL.
 */
package api;

import giveaway.BonusEntry;
import giveaway.ContractorProfile;
import giveaway.ContractorUserInfo;
import giveaway.GiveawayProfile;
import giveaway.Leaderboard;
import giveaway.PrizeList;
import responses.StatusResponse;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ContractorAssistApi {

    @GET("/apps/contractor_assist/v1/userinfo/{user_id}")
    rx.Observable<ContractorUserInfo> getUserInfoById(@Path("user_id") String userId, @Query("app_id") String appId);

    @GET("/apps/contractor_assist/v1/prize?include_all_prizes=true")
    rx.Observable<PrizeList> getPrizes();

    @GET("/apps/contractor_assist/v1/profile?service_provider=DG")
    rx.Observable<ContractorProfile> getDgProfile();

    /**
     * A null top or date leaves that parameter out of the request, since Retrofit skips null query
     * values.
     */
    @GET("/apps/contractor_assist/v1/game/leaderboard")
    rx.Observable<Leaderboard> getLeaderboard(@Query("top") Integer top, @Query("preview_date") String date);

    @POST("/apps/contractor_assist/v1/bonus_entry")
    rx.Observable<StatusResponse> postBonusEntry(@Body BonusEntry bonus);

    @PUT("/apps/contractor_assist/v1/userinfo/")
    rx.Observable<ContractorUserInfo> updateUserInfo(@Query("preview_date") String date, @Body GiveawayProfile profileInfo);
}
