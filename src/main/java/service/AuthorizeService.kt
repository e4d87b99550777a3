package service

import io.reactivex.rxjava3.core.Single
import model.MerchantCredentials
import paymentmodel.PaymentSummary

/**
 * The Authorize.net payment gateway: hosted payment form tokens and card payments.
 */
interface AuthorizeService {

    /**
     * A token for the hosted payment form of the user (id and email), under the merchant's
     * credentials; with option, the form also offers to keep the card on file.
     */
    fun requestToken(
        merchantCredentials: MerchantCredentials,
        userId: String,
        userEmail: String,
        option: Boolean = false
    ): Single<String>

    /** Pays the summary's amount with the card token; answers the transaction id. */
    fun submitPayment(
        merchantCredentials: MerchantCredentials,
        paymentSummary: PaymentSummary,
        opaqueDataDescriptor: String?,
        opaqueDataValue: String?,
        cardHolderName: String?,
        amount: String?
    ): Single<String>
}
