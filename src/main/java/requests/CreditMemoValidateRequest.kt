package requests

import com.google.gson.annotations.SerializedName

/**
 * Body of a credit memo validation: the claim and the vendor.
 */
data class CreditMemoValidateRequest(
    @SerializedName("claim")
    val claim: SalesOrderValidateRequest,
    @SerializedName("vendor")
    val vendor: String,
)
