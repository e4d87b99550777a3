package app.profile

import com.google.gson.annotations.SerializedName

/**
 * The signed-in customer's profile as used to prefill forms.
 */
data class CustomerProfile(
    @SerializedName("first_name")
    val firstName: String?,
    @SerializedName("last_name")
    val lastName: String?,
)
