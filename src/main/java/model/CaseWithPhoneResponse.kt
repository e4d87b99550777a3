package model

/**
 * Result of creating a case with a phone contact: the contact email, whether the contact is by
 * phone, and the items the server returned with it.
 */
data class CaseWithPhoneResponse(
    val email: String,
    val isPhone: Boolean,
    val items: List<String>?,
    /** The Salesforce id of the created case; images are uploaded to it. */
    val caseId: String? = null,
)
