/*
 * Implements AuthorizeNetRepository by forwarding each call to a service. Creating, looking up and
 * processing QR payments go to paymentService. Token requests and payment submission go to
 * authorizeService. Results come back as the services' Single or Completable, unchanged.
 */
package payment.authorize

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import model.CreateQrPaymentResponseModel
import model.MerchantCredentials
import paymentmodel.PaymentSummary
import model.PaymentSummaryResponseModel
import checkout.CreateQrPaymentRequest
import service.AuthorizeNetRepository
import service.AuthorizeNetSdk
import service.AuthorizeService
import service.PaymentService

class QrPaymentRepositoryImpl(
    private val authorizeService: AuthorizeService,
    private val paymentService: PaymentService,
    private val authorizeNetSdk: AuthorizeNetSdk
) : AuthorizeNetRepository {

    override fun createQrPayment(createQrPaymentRequestModel: CreateQrPaymentRequest): Single<CreateQrPaymentResponseModel> {
        return paymentService.createQrPayment(createQrPaymentRequestModel)
    }

    override fun getPaymentSummary(orderId: String): Single<PaymentSummaryResponseModel> {
        return paymentService.getPaymentSummary(orderId)
    }

    /**
     * Completable signals only success or error, with no value.
     */
    override fun processQrPayment(qrPaymentId: String): Completable {
        return paymentService.processQrPayment(qrPaymentId)
    }

    override fun requestToken(
        merchantCredentials: MerchantCredentials,
        userId: String,
        userEmail: String
    ): Single<String> {
        return authorizeService.requestToken(merchantCredentials, userId, userEmail)
    }

    /**
     * Same as requestToken, except it passes true as the service's extra fourth argument.
     */
    override fun requestTokenWithOption(
        merchantCredentials: MerchantCredentials,
        userId: String,
        userEmail: String
    ): Single<String> {
        return authorizeService.requestToken(merchantCredentials, userId, userEmail, true)
    }

    override fun submitPayment(
        merchantCredentials: MerchantCredentials,
        paymentSummary: PaymentSummary,
        opaqueDataDescriptor: String?,
        opaqueDataValue: String?,
        cardHolderName: String?,
        amount: String?,
    ): Single<String> {
        // Named arguments tie each nullable string to its own parameter, so values of the same
        // type cannot be swapped by position.
        return authorizeService.submitPayment(
            merchantCredentials,
            paymentSummary,
            opaqueDataDescriptor = opaqueDataDescriptor,
            opaqueDataValue = opaqueDataValue,
            cardHolderName = cardHolderName,
            amount = amount,
        )
    }

}
