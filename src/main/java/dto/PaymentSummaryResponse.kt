package dto

/**
 * Response of the payment summary call (getpaymentqr).
 */
class PaymentSummaryResponse
