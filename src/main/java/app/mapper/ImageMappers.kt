/*
 * Maps a case document to a payload marked not valid. A "pdf" extension in any letter case becomes
 * "pdf", and any other extension becomes "image".
 */
package app.mapper

import dto.ImagePayload
import model.CaseDocument
import java.util.Locale

fun CaseDocument.toImagePayload(): ImagePayload =
    ImagePayload(
        contentType = if (extension.lowercase(Locale.getDefault()) == "pdf") extension.lowercase(Locale.getDefault()) else "image",
        url = url,
        isValid = false
    )
