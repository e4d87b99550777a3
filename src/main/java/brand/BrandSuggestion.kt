package brand

/**
 * Brand name hints for a brand input: the brand used last is put first into [hints] (once) so it
 * is offered before any other; [selectedBrand] is the brand already chosen, if any.
 */
class BrandSuggestion(
    val lastBrandNameUsed: String?,
    val hints: MutableList<String>,
    val selectedBrand: String?,
) {
    init {
        if (!lastBrandNameUsed.isNullOrBlank()) {
            hints.remove(lastBrandNameUsed)
            hints.add(0, lastBrandNameUsed)
        }
    }
}
