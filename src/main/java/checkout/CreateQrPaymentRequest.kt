package checkout

/**
 * A QR payment request made at checkout is the domain request to create a QR payment.
 */
typealias CreateQrPaymentRequest = domain.CreateQrPaymentRequestModel
