package paymentmodel

/**
 * One order of a payment summary: its number, the id of the customer it belongs to, and its PO
 * and job numbers when it has them.
 */
data class OrderInfo(
    val orderNumber: String,
    val orderId: Int?,
    val poNumber: String?,
    val jobNumber: String?,
)
