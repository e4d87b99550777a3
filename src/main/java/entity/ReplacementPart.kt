package entity

import com.google.gson.annotations.SerializedName

/**
 * A replacement part of a sales order that can be picked for a warranty claim.
 */
data class ReplacementPart(
    @SerializedName("part_number")
    val partNumber: String? = null,
    @SerializedName("description")
    val description: String? = null,
) {
    /** What identifies the part in a list: its part number. */
    fun id(): String? = partNumber
}
