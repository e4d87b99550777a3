package usecase

import preferences.AppPreferences

/**
 * The QR code entered in the debug panel, which stands in for a scanned one; null when none is
 * set.
 */
class GetPaymentQrCodeInDebugPanelUseCase(private val preferences: AppPreferences) {

    operator fun invoke(): String? = preferences.getDebugShowQrCode()
}
