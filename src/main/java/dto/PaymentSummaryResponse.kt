package dto

import com.google.gson.JsonObject

/**
 * Response of the payment summary call (getpaymentqr): the summary under "data", as the
 * summary mapper reads it.
 */
class PaymentSummaryResponse(val data: JsonObject?)
