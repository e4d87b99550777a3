/*
 * Declares creating a case from an id, comment, case number and first and last name, with the
 * result delivered through a Single.
 */
package app.raldalix

import io.reactivex.rxjava3.core.Single
import model.CaseCreationResponse

interface CaseCreator {
    fun createCase(
        salesForceId: String,
        comment: String,
        caseNumber: String,
        firstName: String,
        lastName: String
    ): Single<CaseCreationResponse>
}
