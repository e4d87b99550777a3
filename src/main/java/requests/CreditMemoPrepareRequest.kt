package requests

import com.google.gson.annotations.SerializedName

/**
 * Body of a credit memo preparation: the claim and the vendor.
 */
data class CreditMemoPrepareRequest(
    @SerializedName("claim")
    val claim: SalesOrderValidateRequest,
    @SerializedName("vendor")
    val vendor: String,
)
