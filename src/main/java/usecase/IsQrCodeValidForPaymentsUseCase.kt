package usecase

/**
 * Whether a scanned QR code is a payment code: comma-separated fields, at least three and none of
 * them blank (the third is the QR payment record's id).
 */
class IsQrCodeValidForPaymentsUseCase {

    fun isValid(qrCode: String): Boolean {
        val fields = qrCode.split(",")
        return fields.size >= 3 && fields.none { it.isBlank() }
    }
}
