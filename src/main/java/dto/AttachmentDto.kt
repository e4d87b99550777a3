package dto

import com.google.gson.annotations.SerializedName

/**
 * An attachment as sent by the server; image is null when it has none.
 */
data class AttachmentDto(
    @SerializedName("image")
    val image: String?,
)
