package app.auth.model

import com.google.gson.annotations.SerializedName
import dto.DwtData

/**
 * Response of the auth0_get_dwt call; data is null when the server sent no payload.
 */
data class Auth0DwtResponse(
    @SerializedName("data")
    val data: DwtData?,
)
