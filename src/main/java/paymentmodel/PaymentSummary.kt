package paymentmodel

/**
 * A payment summary read from a payment QR code: the orders to be paid and the customer's payment
 * information.
 */
data class PaymentSummary(
    val orders: List<OrderInfo>,
    val customerInfo: CustomerInfo,
) {
    /**
     * Payment information of the customer; paymentAmount is the total to pay.
     */
    data class CustomerInfo(
        val paymentAmount: Float,
    )
}
