package app.auth.model

import com.google.gson.annotations.SerializedName

/**
 * Body of the auth0_get_dwt request: the user's email, the app id and the encrypted Cognito
 * password request.
 */
data class CognitoPasswordRequestBody(
    @SerializedName("email")
    val email: String,
    @SerializedName("app_id")
    val branch: String,
    @SerializedName("encrypted_request")
    val encryptedRequest: String,
)
