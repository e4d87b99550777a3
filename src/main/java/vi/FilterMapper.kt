package vi

import facets.FacetProductSearchModel

/**
 * Converts between the stored facet model of a product search, the filter screen's
 * [FilterType]s and the facet filter strings the search takes.
 */
object FilterMapper {

    /**
     * The filters of the stored facet model; facets without values are left out.
     *
     * @param keepSelection whether values selected in the model start selected
     */
    @JvmStatic
    fun toFilterTypes(model: FacetProductSearchModel, keepSelection: Boolean): ArrayList<FilterType> {
        val types = ArrayList<FilterType>()
        model.facets?.forEach { facet ->
            val key = facet.name ?: return@forEach
            val options = facet.values.orEmpty()
                .filter { !it.value.isNullOrEmpty() }
                .map { FilterOption(it.value!!, it.count, keepSelection && it.selected) }
            if (options.isNotEmpty()) {
                types.add(FilterType(key, facet.label ?: key, options))
            }
        }
        return types
    }

    /** The selected values by facet key, then by value; facets with nothing selected are left out. */
    @JvmStatic
    fun toFilterMap(types: List<FilterType>): HashMap<String, HashMap<String, FilterOption>> {
        val map = HashMap<String, HashMap<String, FilterOption>>()
        types.forEach { type ->
            val selected = type.selectedOptions()
            if (selected.isNotEmpty()) {
                map[type.key] = HashMap(selected.associateBy { it.value })
            }
        }
        return map
    }

    /** One "key:value" filter per selected value; empty for no selection. */
    @JvmStatic
    fun toFacetFilters(filters: HashMap<String, HashMap<String, FilterOption>>?): List<String> =
        filters.orEmpty().flatMap { (key, options) -> options.keys.sorted().map { "$key:$it" } }

    /** The query the filters apply to; empty when none is stored. */
    @JvmStatic
    fun buildSearchKey(storedQuery: String?): String = storedQuery?.trim().orEmpty()
}
