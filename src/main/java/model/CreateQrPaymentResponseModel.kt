package model

/**
 * Domain result of creating a QR payment, mapped from the API response.
 */
class CreateQrPaymentResponseModel
