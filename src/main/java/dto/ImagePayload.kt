package dto

import com.google.gson.annotations.SerializedName

/**
 * A case document as sent for upload: its content type ("pdf" or "image"), its URL and whether it
 * has been validated.
 */
data class ImagePayload(
    @SerializedName("content_type")
    val contentType: String,
    @SerializedName("url")
    val url: String,
    @SerializedName("is_valid")
    val isValid: Boolean,
)
