package auth.model

/**
 * Holds the Cognito password fields.
 */
data class CognitoPassword(
    val encryptedResponse: String?, val unencryptedPassword: String?
)
