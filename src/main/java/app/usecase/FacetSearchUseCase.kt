/*
 * Both methods read the same repository value.
 */
package app.usecase

import app.repository.SearchSource
import facets.FacetProductSearchModel
import io.reactivex.rxjava3.core.Single

class FacetSearchUseCase(
    private val searchRepository: SearchSource
) : FacetSearchSource {

    /**
     * invoke wraps that value in a Single and turns null into an error, because a Single cannot
     * emit null.
     */
    override operator fun invoke(): Single<FacetProductSearchModel> {
        return searchRepository.getSearchRepository()
            ?.let { Single.just(it) }
            ?: Single.error(Throwable("FacetProductSearch model in shared preferences is null"))
    }

    /**
     * value returns the raw value, which may be null, for synchronous callers.
     */
    override fun value(): FacetProductSearchModel? {
        return searchRepository.getSearchRepository()
    }
}
