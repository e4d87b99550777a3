package service

import domain.CreateQrPaymentRequestModel
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import model.CreateQrPaymentResponseModel
import model.PaymentSummaryResponseModel

/**
 * The QR payments service of the back end: the payment summary behind a scanned QR code,
 * creating a QR payment and removing its record.
 */
interface PaymentService {

    /** The orders and amount of the payment summary (its id as read from the QR code). */
    fun getPaymentSummary(paymentSummaryId: String): Single<PaymentSummaryResponseModel>

    fun createQrPayment(createQrPaymentRequestModel: CreateQrPaymentRequestModel): Single<CreateQrPaymentResponseModel>

    /** Removes the QR payment record. */
    fun deleteQrPayRecord(qrPaymentId: String): Completable

    /** Marks the QR payment as processed: once paid, its record is removed. */
    fun processQrPayment(qrPaymentId: String): Completable = deleteQrPayRecord(qrPaymentId)
}
