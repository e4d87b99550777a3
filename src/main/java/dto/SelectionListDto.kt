package dto

import com.google.gson.annotations.SerializedName

/**
 * A list of selectable entries as sent by the server; entries without a name are dropped when
 * mapped.
 */
data class SelectionListDto(
    @SerializedName("items")
    val items: List<Item>?,
) {
    /**
     * One entry of a selection list.
     */
    data class Item(
        @SerializedName("name")
        val name: String?,
        @SerializedName("code")
        val code: String?,
        @SerializedName("checked")
        val checked: Boolean?,
    )
}
