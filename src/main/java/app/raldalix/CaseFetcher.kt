/*
 * Declares looking up CaseDetails by a string id through a Single.
 */
package app.raldalix

import io.reactivex.rxjava3.core.Single
import model.CaseDetails

interface CaseFetcher {
    fun fetchCase(id: String): Single<CaseDetails>
}
