package dto

import com.google.gson.annotations.SerializedName

/**
 * One image of an image upload, Base64 encoded.
 */
data class ImageItemDto(
    @SerializedName("image_base64")
    val imageBase64: String,
)
