package ho

/**
 * One selectable entry: its display name, its code and whether it is checked.
 */
data class SelectionItem(
    val name: String,
    val code: String?,
    val checked: Boolean?,
)
