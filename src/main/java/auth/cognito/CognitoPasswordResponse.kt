package auth.cognito

import com.google.gson.annotations.SerializedName

/**
 * Decrypted JSON of a Cognito password response.
 */
data class CognitoPasswordResponse(
    @SerializedName("password")
    val password: String?,
)
