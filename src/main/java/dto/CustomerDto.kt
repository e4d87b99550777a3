package dto

import com.google.gson.annotations.SerializedName

/**
 * Customer information as sent by the server; the contact's meta holds its email, phone flag
 * and items.
 */
data class CustomerDto(
    @SerializedName("contact")
    val contact: Contact?,
) {
    /**
     * The customer's contact.
     */
    data class Contact(
        @SerializedName("meta")
        val meta: Meta?,
    )

    /**
     * Contact details: email, whether the contact is by phone, and related items.
     */
    data class Meta(
        @SerializedName("email")
        val email: String?,
        @SerializedName("flag")
        val flag: Boolean?,
        @SerializedName("items")
        val items: List<String>?,
    )
}
