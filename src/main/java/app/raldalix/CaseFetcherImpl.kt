/*
 * Implements CaseFetcher as a direct pass-through to the repository's fetchCase. It returns that
 * Single unchanged.
 */
package app.raldalix

import io.reactivex.rxjava3.core.Single
import model.CaseDetails
import repository.WingmanRepository

class CaseFetcherImpl(
    private val raldalixRepository: WingmanRepository
) : CaseFetcher {

    override fun fetchCase(id: String): Single<CaseDetails> =
        raldalixRepository.fetchCase(id)
}
