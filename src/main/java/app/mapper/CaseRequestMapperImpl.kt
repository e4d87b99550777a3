/*
 * Copies each field of a CaseCreationRequest one to one into the CreateCaseRequest field of the
 * same name, with no checks, defaults or conversions. A field added to either class has to be
 * copied here too, because nothing else maps it.
 */
package app.mapper

import dto.CreateCaseRequest
import model.CaseCreationRequest

class CaseRequestMapperImpl : CaseRequestMapper {
    override fun map(createCaseRequestModel: CaseCreationRequest): CreateCaseRequest {
        return CreateCaseRequest(
            referenceId = createCaseRequestModel.referenceId,
            accountNumber = createCaseRequestModel.accountNumber,
            description = createCaseRequestModel.description,
            email = createCaseRequestModel.email,
            phone = createCaseRequestModel.phone,
            customerName = createCaseRequestModel.customerName,
            caseType = createCaseRequestModel.caseType,
            attachments = createCaseRequestModel.attachments,
            productCode = createCaseRequestModel.productCode,
            priority = createCaseRequestModel.priority,
            origin = createCaseRequestModel.origin
        )
    }
}
