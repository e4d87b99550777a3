/*
 * Implements the case repository by handing each call straight to the API client with no extra
 * scheduling or mapping of its own. Method names differ between the two layers, so the pairing
 * below matters when tracing a call.
 */
package repository

import app.raldalix.client.RaldalixApi
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import model.CaseCreationRequest
import model.CaseCreationResponse
import model.CaseDetails
import model.CaseDocument
import model.CaseDocumentResponse
import model.CaseWithPhoneResponse
import model.Customer

/** The Raldalix cases kept by the back end, through its client. */
class WingmanRepositoryImpl(private val api: RaldalixApi) : WingmanRepository {

    /**
     * Despite its name, this posts a comment through submitCaseComment; creating a case is
     * createCaseWithPhone, which calls the client's createCase.
     */
    override fun createCase(salesForceId: String, comment: String, caseNumber: String, firstName: String, lastName: String): Single<CaseCreationResponse> =
        api.submitCaseComment(salesForceId, comment, caseNumber, firstName, lastName)

    override fun createCaseWithPhone(request: CaseCreationRequest): Single<CaseWithPhoneResponse> = api.createCase(request)

    override fun submitCaseDocument(caseDocument: CaseDocument): Single<CaseDocumentResponse> = api.uploadCaseDocument(caseDocument)

    override fun fetchCase(id: String): Single<CaseDetails> = api.getCase(id)

    /**
     * ignoreElement drops the client's result, so callers see only completion or error.
     */
    override fun uploadImages(images: List<String>, salesforceCaseId: String): Completable =
        api.uploadCaseImages(images, salesforceCaseId).ignoreElement()

    /**
     * Status updates go through the client's completeCase, with a null estimate passed along as
     * is.
     */
    override fun updateCaseStatus(status: Int, salesforceCaseId: String, estimate: String?): Completable =
        api.completeCase(status, salesforceCaseId, estimate)

    override fun searchCustomers(customers: String, regionId: Int, branchId: String?): Single<List<Customer>> =
        api.searchCustomers(customers, regionId, branchId)
}
