/*
 * Retrofit endpoints for warranty claims: fetching, importing, saving, submitting and updating
 * claims, listing defect codes and user claims, and generating transfer codes, each as an RxJava 1
 * Observable.
 */
package api;

import com.selveno.domain.models.claims.ClaimBodyPostModel;
import com.selveno.domain.models.claims.ClaimModelData;
import com.selveno.domain.models.claims.ClaimsModelData;
import com.selveno.domain.models.claims.SubmitClaimResult;
import com.selveno.domain.models.claims.WarrantyDefectCode;

import java.util.List;

import auth.ClaimRequest;

import claims.ClaimDetails;
import claims.ClaimSaveResult;
import claims.PhoneNumberKt;
import claims.TransferCodeResult;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface WarrantyApi {

    /**
     * The claim number is sent twice, as a path segment and as the claim_num query; each
     * manufacturerId element repeats the manufacturer_id parameter.
     */
    @GET("/api/warranty/claim/{claim_num}")
    rx.Observable<ClaimDetails> getClaim(@Header("X-Service-Bench-Credentials") String credentials, @Path("claim_num") String claimNum, @Query("claim_num") String claimNumParam, @Query("manufacturer_id") List<String> manufacturerId, @Query("username") String username);

    @POST("/api/warranty/claim/import/{transfer_code}")
    rx.Observable<ClaimModelData> importClaim(@Path("transfer_code") String transferCode);

    @POST("api/warranty/authenticate")
    rx.Observable<Object> authenticate(@Body ClaimRequest claimRequest);

    @POST("api/warranty/claim/save")
    rx.Observable<ClaimSaveResult> saveClaim(@Body ClaimBodyPostModel claim);

    /**
     * In this interface only getClaim and submitClaim carry the X-Service-Bench-Credentials
     * header; saveClaim and updateUserClaim send the same body model without it.
     */
    @POST("/api/warranty/claim")
    rx.Observable<SubmitClaimResult> submitClaim(@Header("X-Service-Bench-Credentials") String credentials, @Body ClaimBodyPostModel claimBody);

    @PUT("/api/warranty/claim/user_claim/{id}")
    rx.Observable<ClaimModelData> updateUserClaim(@Body ClaimBodyPostModel claim, @Path("id") Integer id);

    /**
     * Both lists expand into repeated query parameters, one per element.
     */
    @GET("api/warranty/defectcodes")
    rx.Observable<WarrantyDefectCode> getDefectCodes(@Query("manufacturer_id") List<String> manufacturerId, @Query("item_mpn") List<String> itemMpn);

    @GET("/api/warranty/claim/user_claim")
    rx.Observable<ClaimsModelData> getUserClaims(@Query("manufacturer_id") List<String> manufacturerId, @Query("user_email_address") String userEmailAddress);

    /**
     * The body is the phone number model, and the reply is parsed as a TransferCodeResult.
     */
    @POST("/api/warranty/claim/generate_transfer_code")
    rx.Observable<TransferCodeResult> generateTransferCode(@Body PhoneNumberKt phoneNumber);
}
