package dto

import com.google.gson.annotations.SerializedName

/**
 * The guest token payload inside a guest token response.
 */
data class GuestTokenPayload(
    @SerializedName("access_token")
    val accessToken: String?,
    @SerializedName("token_type")
    val tokenType: String?,
    @SerializedName("scope")
    val scope: String?,
    @SerializedName("expires_in")
    val expiresIn: String?,
)
