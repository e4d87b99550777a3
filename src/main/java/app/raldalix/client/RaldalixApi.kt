/*
 * Declares the case and customer operations this client exposes as RxJava types. Each call yields
 * a Single with one result, except completeCase, which reports only success or error through a
 * Completable.
 */
package app.raldalix.client

import model.CaseCreationRequest
import model.CaseCreationResponse
import model.CaseDetails
import model.CaseDocument
import model.CaseDocumentResponse
import model.CaseWithPhoneResponse
import model.Customer
import ho.SelectionItem
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

interface RaldalixApi {
    fun uploadCaseDocument(caseDocument: CaseDocument): Single<CaseDocumentResponse>
    fun createCase(createCaseRequestModel: CaseCreationRequest): Single<CaseWithPhoneResponse>
    /**
     * note is nullable, so a case can be completed without one; statusId and salesforceCaseId must
     * always be given.
     */
    fun completeCase(statusId: Int, salesforceCaseId: String, note: String?): Completable
    fun submitCaseComment(
        salesForceId: String,
        comment: String,
        caseNumber: String,
        firstName: String,
        lastName: String
    ): Single<CaseCreationResponse>

    fun uploadCaseImages(images: List<String>, salesforceCaseId: String): Single<List<SelectionItem>>
    fun searchCustomers(customers: String, page: Int, filter: String?): Single<List<Customer>>
    fun getCase(id: String): Single<CaseDetails>
}
