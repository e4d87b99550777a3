package domain

/**
 * Domain request to create a QR payment; mapped to the API body before it is sent.
 */
class CreateQrPaymentRequestModel
