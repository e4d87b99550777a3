package dto

/**
 * Response of the create QR payment call (/api/v1/qr/create).
 */
class CreateQrPaymentResponse
