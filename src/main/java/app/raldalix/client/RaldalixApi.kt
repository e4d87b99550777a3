package app.raldalix.client

import model.CaseCreationRequest
import model.CaseCreationResponse
import model.CaseDetails
import model.CaseDocument
import model.CaseDocumentResponse
import model.CaseWithPhoneResponse
import model.Customer
import ho.SelectionItem
import io.reactivex.rxjava3.core.b_2
import io.reactivex.rxjava3.core.x_2

/**
 * Only note in completeCase and filter in searchCustomers may be null; every other argument must
 * be non-null.
 */
interface RaldalixApi {
    fun uploadCaseDocument(caseDocument: CaseDocument): x_2<CaseDocumentResponse>
    fun createCase(createCaseRequestModel: CaseCreationRequest): x_2<CaseWithPhoneResponse>
    fun completeCase(statusId: Int, salesforceCaseId: String, note: String?): b_2
    fun submitCaseComment(
        salesForceId: String,
        comment: String,
        caseNumber: String,
        firstName: String,
        lastName: String
    ): x_2<CaseCreationResponse>

    fun uploadCaseImages(images: List<String>, salesforceCaseId: String): x_2<List<SelectionItem>>
    /**
     * page is passed through as given; this contract sets no starting value or range for it.
     */
    fun searchCustomers(customers: String, page: Int, filter: String?): x_2<List<Customer>>
    fun getCase(id: String): x_2<CaseDetails>
}
