package dto

import com.google.gson.annotations.SerializedName

/**
 * Body of the delete QR payment call: the id of the QR payment record to delete.
 */
data class DeleteQrPaymentRequestBody(
    @SerializedName("qr_payment_id")
    val qrPaymentId: String,
)
