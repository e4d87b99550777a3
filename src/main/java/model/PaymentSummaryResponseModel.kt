package model

/**
 * The payment summary read from the payment summary response is the payment summary itself.
 */
typealias PaymentSummaryResponseModel = paymentmodel.PaymentSummary
