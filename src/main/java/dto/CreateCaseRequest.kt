package dto

import com.google.gson.annotations.SerializedName

/**
 * Body of the create case call.
 */
data class CreateCaseRequest(
    @SerializedName("reference_id")
    val referenceId: String?,
    @SerializedName("account_number")
    val accountNumber: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("email")
    val email: String?,
    @SerializedName("phone")
    val phone: String,
    @SerializedName("customer_name")
    val customerName: String,
    @SerializedName("case_type")
    val caseType: String?,
    @SerializedName("attachments")
    val attachments: List<String>?,
    @SerializedName("product_code")
    val productCode: String?,
    @SerializedName("priority")
    val priority: String?,
    @SerializedName("origin")
    val origin: String,
)
