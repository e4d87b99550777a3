package dto

import com.google.gson.annotations.SerializedName

/**
 * Payload of a DWT response: the Cognito password either encrypted with the local key or in
 * plain form. Either may be null.
 */
data class DwtData(
    @SerializedName("encrypted_response")
    val encryptedResponse: String?,
    @SerializedName("unencrypted_password")
    val unencryptedPassword: String?,
)
