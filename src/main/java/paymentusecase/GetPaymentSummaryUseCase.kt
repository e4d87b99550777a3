package paymentusecase

import io.reactivex.rxjava3.core.Single
import paymentmodel.PaymentSummary
import service.PaymentService

/**
 * The payment summary (orders and amount) behind a scanned QR code.
 */
class GetPaymentSummaryUseCase(private val paymentService: PaymentService) {

    /** The summary of the id read from the QR code (with ",region" appended where required). */
    fun getPaymentSummary(paymentSummaryId: String): Single<PaymentSummary> =
        paymentService.getPaymentSummary(paymentSummaryId)
}
