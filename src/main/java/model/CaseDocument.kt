package model

/**
 * A document attached to a case: where it is and its file extension (for example "pdf").
 */
data class CaseDocument(
    val url: String,
    val extension: String,
)
