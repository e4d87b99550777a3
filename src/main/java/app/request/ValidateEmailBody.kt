package app.request

import com.google.gson.annotations.SerializedName

/**
 * Body of an email validation request: the address and the kind of validation to run (for
 * example "full").
 */
data class ValidateEmailBody(
    @SerializedName("email")
    val email: String,
    @SerializedName("validation_type")
    val validationType: String,
)
