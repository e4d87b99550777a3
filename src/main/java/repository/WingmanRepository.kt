package repository

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import model.CaseCreationRequest
import model.CaseCreationResponse
import model.CaseDetails
import model.CaseDocument
import model.CaseDocumentResponse
import model.CaseWithPhoneResponse
import model.Customer

/**
 * Raldalix (video chat support) cases: creating them, their documents, images, comments and
 * status, and the customer search behind them.
 */
interface WingmanRepository {

    /** Adds a comment to the case (salesForceId); the user's name goes with it. */
    fun createCase(
        salesForceId: String,
        comment: String,
        caseNumber: String,
        firstName: String,
        lastName: String
    ): Single<CaseCreationResponse>

    fun createCaseWithPhone(request: CaseCreationRequest): Single<CaseWithPhoneResponse>

    fun submitCaseDocument(caseDocument: CaseDocument): Single<CaseDocumentResponse>

    fun fetchCase(id: String): Single<CaseDetails>

    fun uploadImages(images: List<String>, salesforceCaseId: String): Completable

    /** Sets the case's status, with the estimate when given. */
    fun updateCaseStatus(status: Int, salesforceCaseId: String, estimate: String?): Completable

    fun searchCustomers(customers: String, regionId: Int, branchId: String?): Single<List<Customer>>
}
