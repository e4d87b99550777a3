package paymentusecase

import io.reactivex.rxjava3.schedulers.Schedulers
import logging.CustomLoggingHandler
import service.PaymentService

/**
 * Removes the record of an abandoned QR payment; the request runs in the background and its
 * outcome is only logged.
 */
class DeleteQrPayUseCase(
    private val paymentService: PaymentService,
    private val logger: CustomLoggingHandler
) {

    operator fun invoke(qrPaymentId: String) {
        paymentService.deleteQrPayRecord(qrPaymentId)
            .subscribeOn(Schedulers.io())
            .subscribe(
                { logger.sendLog(CustomLoggingHandler.VERBOSE, TAG, "QR payment $qrPaymentId removed") },
                { logger.sendLog(CustomLoggingHandler.ERROR, TAG, "QR payment $qrPaymentId not removed: ${it.message}") }
            )
    }

    private companion object {
        const val TAG = "DeleteQrPayUseCase"
    }
}
