package vi

/**
 * One product search filter (a facet), e.g. "Brand", with its values.
 *
 * @param key the facet field sent to the search
 * @param title the name shown to the user
 */
data class FilterType(
    val key: String,
    val title: String,
    val options: List<FilterOption>
) {
    /** The values the user picked. */
    fun selectedOptions(): List<FilterOption> = options.filter { it.isSelected }
}
