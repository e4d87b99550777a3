package requests

import com.google.gson.annotations.SerializedName

/**
 * Body of a sales order creation: the claims to order for and the vendor.
 */
data class SalesOrderCreateRequest(
    @SerializedName("claims")
    val claims: List<SalesOrderValidateRequest>,
    @SerializedName("vendor")
    val vendor: String,
)
