package payment.authorize

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single as x_2
import model.CreateQrPaymentResponseModel
import model.MerchantCredentials
import paymentmodel.PaymentSummary
import model.PaymentSummaryResponseModel
import checkout.CreateQrPaymentRequest
import service.AuthorizeNetRepository
import service.AuthorizeNetSdk
import service.AuthorizeService
import service.PaymentService

/**
 * QR payment calls go to paymentService; token requests and card submission go to
 * authorizeService.
 */
class QrPaymentRepositoryImpl(
    private val authorizeService: AuthorizeService,
    private val paymentService: PaymentService,
    private val authorizeNetSdk: AuthorizeNetSdk
) : AuthorizeNetRepository {

    override fun createQrPayment(createQrPaymentRequestModel: CreateQrPaymentRequest): x_2<CreateQrPaymentResponseModel> {
        return paymentService.createQrPayment(createQrPaymentRequestModel)
    }

    override fun getPaymentSummary(orderId: String): x_2<PaymentSummaryResponseModel> {
        return paymentService.getPaymentSummary(orderId)
    }

    override fun processQrPayment(qrPaymentId: String): Completable {
        return paymentService.processQrPayment(qrPaymentId)
    }

    override fun requestToken(
        merchantCredentials: MerchantCredentials,
        userId: String,
        userEmail: String
    ): x_2<String> {
        return authorizeService.requestToken(merchantCredentials, userId, userEmail)
    }

    override fun requestTokenWithOption(
        merchantCredentials: MerchantCredentials,
        userId: String,
        userEmail: String
    ): x_2<String> {
        // Same call as requestToken, but passes true as the extra fourth argument.
        return authorizeService.requestToken(merchantCredentials, userId, userEmail, true)
    }

    override fun submitPayment(
        merchantCredentials: MerchantCredentials,
        paymentSummary: PaymentSummary,
        opaqueDataDescriptor: String?,
        opaqueDataValue: String?,
        cardHolderName: String?,
        amount: String?,
    ): x_2<String> {
        // Named arguments matter here because the four trailing parameters are all String?, so
        // swapping two by position would still compile.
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
