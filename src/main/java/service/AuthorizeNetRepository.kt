package service

import checkout.CreateQrPaymentRequest
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import model.CreateQrPaymentResponseModel
import model.MerchantCredentials
import model.PaymentSummaryResponseModel
import paymentmodel.PaymentSummary

/**
 * QR payments with Authorize.net: the payment summary of a QR code, creating and processing the
 * QR payment, hosted form tokens and card payments.
 */
interface AuthorizeNetRepository {

    fun createQrPayment(createQrPaymentRequestModel: CreateQrPaymentRequest): Single<CreateQrPaymentResponseModel>

    fun getPaymentSummary(orderId: String): Single<PaymentSummaryResponseModel>

    fun processQrPayment(qrPaymentId: String): Completable

    fun requestToken(merchantCredentials: MerchantCredentials, userId: String, userEmail: String): Single<String>

    /** Like [requestToken], with the keep-card-on-file option. */
    fun requestTokenWithOption(merchantCredentials: MerchantCredentials, userId: String, userEmail: String): Single<String>

    fun submitPayment(
        merchantCredentials: MerchantCredentials,
        paymentSummary: PaymentSummary,
        opaqueDataDescriptor: String?,
        opaqueDataValue: String?,
        cardHolderName: String?,
        amount: String?,
    ): Single<String>
}
