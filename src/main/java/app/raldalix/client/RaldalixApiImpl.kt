package app.raldalix.client

import eo.RaldalixService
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

/**
 * Each method hands its arguments to RaldalixService unchanged and returns that service's result as
 * is. No validation, caching or thread choice happens here.
 */
class RaldalixApiImpl(
    private val raldalixService: RaldalixService
) : RaldalixApi {
    override fun uploadCaseDocument(caseDocument: CaseDocument): Single<CaseDocumentResponse> {
        return raldalixService.uploadCaseDocument(caseDocument)
    }

    override fun createCase(createCaseRequestModel: CaseCreationRequest): Single<CaseWithPhoneResponse> {
        return raldalixService.createCase(createCaseRequestModel)
    }

    override fun completeCase(statusId: Int, salesforceCaseId: String, note: String?): Completable {
        return raldalixService.completeCase(statusId, salesforceCaseId, note)
    }

    override fun submitCaseComment(
        salesForceId: String,
        comment: String,
        caseNumber: String,
        firstName: String,
        lastName: String
    ): Single<CaseCreationResponse> {
        // All five arguments are Strings, so a swapped order would still compile but send the
        // wrong fields. Keep this order matched to RaldalixService.submitCaseComment.
        return raldalixService.submitCaseComment(
            salesForceId,
            comment,
            caseNumber,
            firstName,
            lastName
        )
    }

    override fun uploadCaseImages(
        images: List<String>,
        salesforceCaseId: String
    ): Single<List<SelectionItem>> {
        return raldalixService.uploadCaseImages(images, salesforceCaseId)
    }

    override fun searchCustomers(customers: String, page: Int, filter: String?): Single<List<Customer>> {
        // A null filter is forwarded as null, and page is not range-checked here.
        return raldalixService.searchCustomers(customers, page, filter)
    }

    override fun getCase(id: String): Single<CaseDetails> {
        return raldalixService.getCase(id)
    }

}
