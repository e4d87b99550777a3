/*
 * Declares product search: a facet search model, plus a search by string parameters returned
 * either as an RxJava Single or as an EmailValidationObservable.
 */
package app.repository

import io.reactivex.rxjava3.core.Single
import facets.FacetProductSearchModel
import warranty.model.WarrantyResponse
import app.reactive.EmailValidationObservable

interface SearchSource {
    fun getSearchRepository(): FacetProductSearchModel

    fun search(params: Map<String, String>): Single<WarrantyResponse>

    fun searchSingle(params: Map<String, String>): EmailValidationObservable<WarrantyResponse>
}
