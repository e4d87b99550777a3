package com.elvevo.presentation.qrscan

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import usecase.GetPaymentQrCodeInDebugPanelUseCase
import usecase.IsQrCodeValidForPaymentsUseCase

/**
 * ViewModel for managing QR code scanning and validation.
 *
 * @property isQrCodeValidForPaymentsUseCase Use case for validating QR codes.
 * @property getPaymentQrCodeInDebugPanelUseCase Use case for debug QR code functionality.
 */
class ScanQrViewModel(
    private val isQrCodeValidForPaymentsUseCase: IsQrCodeValidForPaymentsUseCase,
    private val getPaymentQrCodeInDebugPanelUseCase: GetPaymentQrCodeInDebugPanelUseCase
) : ViewModel(),
    LifecycleObserver {

    // Live data for the QR code result
    var qrCodeResult: MutableLiveData<String> = MutableLiveData<String>()
    // Live data for toggling the torch
    var torchToggle: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    // Live data for the torch state
    var torchState: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    /**
     * Checks if the provided QR code is valid.
     *
     * @param qrCode The QR code to validate.
     * @return True if the QR code is valid, false otherwise.
     */
    fun isQrCodeValid(qrCode: String): Boolean {
        // Only validates; navigating on the result is left to the caller.
        return isQrCodeValidForPaymentsUseCase.isValid(qrCode)
    }

    /**
     * Loads the debug QR code from the debug panel on resume.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun loadDebugPanelQrCode() {
        // Runs on each resume of the observing lifecycle. Null or blank codes are ignored; a
        // non-blank one is posted and triggers navigation to the payment summary. Observers that
        // attach later still receive the last posted code.
        val debugQrCode: String? = getPaymentQrCodeInDebugPanelUseCase.invoke()
        if (!debugQrCode.isNullOrBlank()) {
            qrCodeResult.postValue(debugQrCode)
        }
    }

}
