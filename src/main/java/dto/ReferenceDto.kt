package dto

import com.google.gson.annotations.SerializedName

/**
 * Reference returned by the server for a created case or comment.
 */
data class ReferenceDto(
    @SerializedName("reference_id")
    val referenceId: String?,
)
