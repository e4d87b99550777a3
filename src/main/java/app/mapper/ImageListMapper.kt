/*
 * Builds an image upload request for a case from base64 strings and drops the blank ones. It
 * returns null when the case id is blank or no image is left; for example, ["", " "] gives null.
 */
package app.mapper

import dto.ImageItemDto
import dto.ImageRequestDto

class ImageListMapper {

    fun toUploadRequest(
        images: List<String>,
        salesforceCaseId: String
    ): ImageRequestDto? {

        if (salesforceCaseId.isBlank() || images.isEmpty()) return null

        val imageList = images
            .filter { it.isNotBlank() }
            .map { base64 ->
                ImageItemDto(
                    imageBase64 = base64
                )
            }
        if (imageList.isEmpty()) return null
        return ImageRequestDto(
            image = imageList.toList(),
            salesforceCaseId = salesforceCaseId
        )
    }
}
