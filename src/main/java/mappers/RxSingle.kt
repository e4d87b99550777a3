package mappers

import facets.FacetProductSearchModel
import vi.FilterMapper

/**
 * Facet filters ("efq" values) of the options selected in the stored facet model, in the same
 * form the filter screen sends them; empty when there is no model.
 */
fun toArray(model: FacetProductSearchModel?): Array<String> {
    if (model == null) {
        return emptyArray()
    }
    val selected = FilterMapper.toFilterMap(FilterMapper.toFilterTypes(model, true))
    return FilterMapper.toFacetFilters(if (selected.isEmpty()) null else selected).toTypedArray()
}
