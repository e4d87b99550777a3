/*
 * Builds a hosted-payment-page request from the merchant username, the customer's id and email,
 * and a list of JSON settings, then reduces the API response to its form token or fails the
 * Single. submitPayment fails at once, so the only useful result here is the token.
 */
package payment.authorize

import app.payment.PaymentGatewayApi
import com.elvevo.data.remote.xom.request.GetHostedPaymentPageRequest
import io.reactivex.rxjava3.core.Single
import model.MerchantCredentials
import paymentmodel.PaymentSummary
import service.AuthorizeService

/**
 * The payment gateway through its API: the hosted payment page's form token. Card payments are
 * made on that page, so none is submitted from the app.
 */
class AuthorizeServiceImpl(private val api: PaymentGatewayApi) : AuthorizeService {

    override fun requestToken(merchantCredentials: MerchantCredentials, userId: String, userEmail: String, option: Boolean): Single<String> {
        // The credit card option goes into every request; each setting's value is a JSON string,
        // not a nested object.
        val settings = mutableListOf(GetHostedPaymentPageRequest.Setting("hostedPaymentPaymentOptions", "{\"showCreditCard\": true}"))
        // With option true the request carries two settings, adding addPaymentProfile; with false,
        // only the card option.
        if (option) {
            settings += GetHostedPaymentPageRequest.Setting("hostedPaymentCustomerOptions", "{\"addPaymentProfile\": true}")
        }
        val request = GetHostedPaymentPageRequest(
            GetHostedPaymentPageRequest.Body(
                GetHostedPaymentPageRequest.MerchantAuthentication(merchantCredentials.username),
                GetHostedPaymentPageRequest.TransactionRequest(GetHostedPaymentPageRequest.Customer(userId, userEmail)),
                GetHostedPaymentPageRequest.Settings(settings)
            )
        )
        return api.getHostedPaymentPage(request).map { response ->
            val body = response.body()
            val token = body?.token
            // The Single fails on any of three conditions: an unsuccessful HTTP response, a
            // missing or empty token, or a resultCode other than "Ok". The error carries the
            // gateway's first message text when present.
            if (!response.isSuccessful || token.isNullOrEmpty() || body.messages?.resultCode != "Ok") {
                throw IllegalStateException(body?.messages?.message?.firstOrNull()?.text ?: "No payment page token")
            }
            token
        }
    }

    /**
     * All parameters are ignored; the returned Single emits its error to each subscriber.
     */
    override fun submitPayment(
        merchantCredentials: MerchantCredentials,
        paymentSummary: PaymentSummary,
        opaqueDataDescriptor: String?,
        opaqueDataValue: String?,
        cardHolderName: String?,
        amount: String?
    ): Single<String> = Single.error(UnsupportedOperationException("Payments are made on the hosted payment page"))
}
