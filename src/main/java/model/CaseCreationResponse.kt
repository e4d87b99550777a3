package model

/**
 * Result of creating a case or case comment: the reference id the server gave it.
 */
data class CaseCreationResponse(
    val referenceId: String,
)
