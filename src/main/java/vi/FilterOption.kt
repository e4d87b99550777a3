package vi

/**
 * One value of a product search filter (a facet value), e.g. brand "Acme" with 12 products.
 */
data class FilterOption(
    val value: String,
    val count: Int = 0,
    var isSelected: Boolean = false
)
