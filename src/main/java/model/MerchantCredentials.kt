package model

/**
 * Merchant credentials used to authenticate payment requests; the username is the API login id.
 */
data class MerchantCredentials(
    val username: String,
)
