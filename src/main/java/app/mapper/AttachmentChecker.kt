/*
 * True only when the attachment and its image are both non-null.
 */
package app.mapper

import dto.AttachmentDto

class AttachmentChecker {
    fun hasImage(attachmentDto: AttachmentDto?): Boolean {
        return attachmentDto?.image != null
    }
}
