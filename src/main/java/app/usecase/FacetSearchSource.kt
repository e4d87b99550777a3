/*
 * Gives access to the stored facet product search model, either reactively or directly.
 */
package app.usecase

import facets.FacetProductSearchModel
import io.reactivex.rxjava3.core.Single

/** Facet product search accessor. */
interface FacetSearchSource {
    operator fun invoke(): Single<FacetProductSearchModel>
    fun value(): FacetProductSearchModel?
}
