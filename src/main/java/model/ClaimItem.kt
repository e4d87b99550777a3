package model

/**
 * One field the claims can be searched by: its name, position, title and the search order type
 * sent for it.
 */
data class ClaimItem(
    val name: String,
    val index: String,
    val title: String,
    val orderType: String,
)
