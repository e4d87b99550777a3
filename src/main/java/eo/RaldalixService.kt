/*
 * Declares Retrofit endpoints for support cases and customer search. Every path starts with a
 * slash, so Retrofit resolves it from the host of the base URL and drops any path the base URL
 * carries. The case calls after createCase address a case by its Salesforce id in the path.
 */
package eo

import ho.SelectionItem
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import model.CaseCreationRequest
import model.CaseCreationResponse
import model.CaseDetails
import model.CaseDocument
import model.CaseDocumentResponse
import model.CaseWithPhoneResponse
import model.Customer
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The Raldalix (video chat support) service of the contractor-assist back end. Each call is sent
 * when its Single or Completable is subscribed.
 */
interface RaldalixService {

    @POST("/apps/contractor_assist/v1/raldalix/case/document")
    fun uploadCaseDocument(@Body caseDocument: CaseDocument): Single<CaseDocumentResponse>

    @POST("/apps/contractor_assist/v1/raldalix/case")
    fun createCase(@Body createCaseRequestModel: CaseCreationRequest): Single<CaseWithPhoneResponse>

    /**
     * Status and note travel as query parameters, and Retrofit leaves out a null note. The
     * Completable carries no response body.
     */
    @PUT("/apps/contractor_assist/v1/raldalix/case/{salesforce_case_id}/status")
    fun completeCase(
        @Query("status_id") statusId: Int,
        @Path("salesforce_case_id") salesforceCaseId: String,
        @Query("note") note: String?
    ): Completable

    /**
     * The comment text and the names go in the query string, not a body, so Retrofit URL-encodes
     * them and long comments lengthen the URL.
     */
    @POST("/apps/contractor_assist/v1/raldalix/case/{salesforce_id}/comment")
    fun submitCaseComment(
        @Path("salesforce_id") salesForceId: String,
        @Query("comment") comment: String,
        @Query("case_number") caseNumber: String,
        @Query("first_name") firstName: String,
        @Query("last_name") lastName: String
    ): Single<CaseCreationResponse>

    @POST("/apps/contractor_assist/v1/raldalix/case/{salesforce_case_id}/images")
    fun uploadCaseImages(
        @Body images: List<String>,
        @Path("salesforce_case_id") salesforceCaseId: String
    ): Single<List<SelectionItem>>

    /**
     * Retrofit leaves a null filter out of the query. Page is passed as given, with no bound
     * checked here.
     */
    @GET("/apps/contractor_assist/v1/raldalix/customers")
    fun searchCustomers(
        @Query("q") customers: String,
        @Query("page") page: Int,
        @Query("filter") filter: String?
    ): Single<List<Customer>>

    @GET("/apps/contractor_assist/v1/raldalix/case/{id}")
    fun getCase(@Path("id") id: String): Single<CaseDetails>
}
