package requests

import com.google.gson.annotations.SerializedName

/**
 * Body of a new order verification: the claim to verify and the vendor.
 */
data class NewOrderVerificationRequest(
    @SerializedName("sales_order_validate_request")
    val salesOrderValidateRequest: SalesOrderValidateRequest,
    @SerializedName("vendor")
    val vendor: String,
)
