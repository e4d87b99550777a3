package app.auth.model

import com.google.gson.annotations.SerializedName
import dto.GuestTokenPayload

/**
 * Response of the guest_token call. The token fields are read through from [data], so they are
 * all null when the payload is missing.
 */
data class GuestTokenResponse(
    @SerializedName("data")
    val data: GuestTokenPayload?,
) {
    val accessToken: String?
        get() = data?.accessToken

    val tokenType: String?
        get() = data?.tokenType

    val scope: String?
        get() = data?.scope

    val expiresIn: String?
        get() = data?.expiresIn
}
