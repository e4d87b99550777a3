/*
 * Declares setting a case's integer status, with an optional estimate string.
 */
package app.raldalix

import io.reactivex.rxjava3.core.Completable

interface CaseStatusUpdater {
    fun updateCaseStatus(status: Int, salesforceCaseId: String, estimate: String?): Completable
}
