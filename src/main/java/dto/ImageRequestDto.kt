package dto

import com.google.gson.annotations.SerializedName

/**
 * Body of an image upload for a case: the images and the Salesforce id of the case.
 */
data class ImageRequestDto(
    @SerializedName("image")
    val image: List<ImageItemDto>,
    @SerializedName("salesforce_case_id")
    val salesforceCaseId: String,
)
