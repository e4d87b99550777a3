package auth.cognito

import com.google.gson.annotations.SerializedName

/**
 * Plain JSON of a Cognito password request, encrypted before it is sent.
 */
data class CognitoPasswordRequest(
    @SerializedName("email")
    val email: String,
    @SerializedName("app_id")
    val appId: String,
)
