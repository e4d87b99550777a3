package entity

import com.google.gson.annotations.SerializedName

/**
 * A failed part listed in a unit's claim results: its number, description and quantity, and
 * whether the user ticked it.
 */
data class FailedPart(
    @SerializedName("part_number")
    val partNumber: String? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("quantity")
    val quantity: Int? = null,
) {
    /** Whether the part is ticked for the claim; not part of equality. */
    @Transient
    var isSelected: Boolean = false

    /** What identifies the part in a list: its part number. */
    fun id(): String? = partNumber
}
