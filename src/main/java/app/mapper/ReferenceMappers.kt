/*
 * Wraps a reference id in a creation response, or returns null when there is no id.
 */
package app.mapper

import dto.ReferenceDto
import model.CaseCreationResponse

fun ReferenceDto.toReference(): CaseCreationResponse? {
    return referenceId?.let {
        CaseCreationResponse(it)
    }
}
