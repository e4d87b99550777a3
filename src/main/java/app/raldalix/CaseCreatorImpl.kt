/*
 * Implements CaseCreator by passing every argument, in the same order, straight to
 * WingmanRepository.createCase. It returns that Single unchanged, with no checks here.
 */
package app.raldalix

import io.reactivex.rxjava3.core.Single
import model.CaseCreationResponse
import repository.WingmanRepository

class CaseCreatorImpl(
    private val raldalixRepository: WingmanRepository
) : CaseCreator {

    override fun createCase(
        salesForceId: String,
        comment: String,
        caseNumber: String,
        firstName: String,
        lastName: String
    ): Single<CaseCreationResponse> =
        raldalixRepository.createCase(salesForceId, comment, caseNumber, firstName, lastName)
}
