/*
 * Implements CaseStatusUpdater by forwarding the status, the case id and the possibly null
 * estimate unchanged to the repository's updateCaseStatus.
 */
package app.raldalix

import io.reactivex.rxjava3.core.Completable
import repository.WingmanRepository

class CaseStatusUpdaterImpl(private val raldalixRepository: WingmanRepository) : CaseStatusUpdater {

    override fun updateCaseStatus(
        status: Int,
        salesforceCaseId: String,
        estimate: String?
    ): Completable =
        raldalixRepository.updateCaseStatus(status, salesforceCaseId, estimate)

}
