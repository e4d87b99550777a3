/*
 * Declares the conversion of a case creation model into a CreateCaseRequest.
 */
package app.mapper

import dto.CreateCaseRequest
import model.CaseCreationRequest

interface CaseRequestMapper {
    fun map(createCaseRequestModel: CaseCreationRequest): CreateCaseRequest

}
