package model

/**
 * A support case to create: the contact's details, the case text and the app it comes from. The
 * case request fields (description, email, phone, customer name, origin) are read from these.
 */
data class CaseCreationRequest(
    val contactEmail: String?,
    val comment: String,
    val appName: String,
    val firstName: String,
    val lastName: String,
    val accountNumber: String,
    val accountName: String,
    val phoneNumber: String,
    val appVersion: String?,
    val buildNumber: String?,
    val userIsoCountryCode: String?,
    val referenceId: String? = null,
    val caseType: String? = null,
    val attachments: List<String>? = null,
    val productCode: String? = null,
    val priority: String? = null,
    val serialNumber: String? = null,
    val modelNumber: String? = null,
) {
    val description: String
        get() = comment

    val email: String?
        get() = contactEmail

    val phone: String
        get() = phoneNumber

    val customerName: String
        get() = listOf(firstName, lastName).filter { it.isNotBlank() }.joinToString(" ")

    val origin: String
        get() = appName
}
