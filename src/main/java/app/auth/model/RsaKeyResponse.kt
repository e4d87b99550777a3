package app.auth.model

import com.google.gson.annotations.SerializedName

/**
 * Response of the rsa_pk call holding the server's public RSA key.
 */
data class RsaKeyResponse(
    @SerializedName("pk")
    val pk: String?,
)
