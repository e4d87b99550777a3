package dto

import com.google.gson.annotations.SerializedName

/**
 * Body of the payment summary call: the payment summary id read from the QR code, with the
 * region code appended after a comma when one is required.
 */
data class PaymentSummaryRequestBody(
    @SerializedName("payment_summary_id")
    val paymentSummaryId: String,
)
