/*
 * Turns card details and merchant credentials into a one-time payment token through the SDK's
 * encryption transaction, exposed as an RxJava Single. getTokenWithRequest builds a transaction
 * object from the card data produced by cardDataMapper and the authentication produced by
 * prepareMerchantAuthentication. It hands that object to acceptApiClient, and the callback either
 * completes the Single with the returned data value or fails it. The Context is needed because the
 * client key is read from a string resource.
 */
package app.payment

import android.content.Context
import io.reactivex.rxjava3.core.Single
import payments.R
import rl.a_2
import service.AuthorizeNetSdk

/**
 *  it's using Authorize.net SDK to call for Tokenisation:
 *  For getting one-time token AuthorizeNet is using Transaction Encryption SDK
 */
class AuthorizeNetSdkImpl(
    private val context: Context,
    // TODO use Sandbox only for testing, should have this implementation in /debug instead
    private val acceptApiClient: a_2 = a_2.a_3(context, a_2.b_2.SANDBOX)
        .e(5_000)
        .d()
) : AuthorizeNetSdk {

    /**
     * Single.create runs its block on each subscription, so every subscriber sends its own
     * request, and the Single ends only when one of the two callbacks below runs.
     */
    override fun getTokenWithRequest(merchantCredentials: MerchantCredentials, cardInformation: CardInformation): Single<String> =
        Single.create { emitter ->
            acceptApiClient.getTokenWithRequest(
                TransactionObject.createTransactionObject(TransactionType.SDK_TRANSACTION_ENCRYPTION)
                    .cardData(cardDataMapper(cardInformation))
                    .merchantAuthentication(prepareMerchantAuthentication(merchantCredentials))
                    .build(),
                object : EncryptTransactionCallback {
                    // Only the text of the first error message is kept, wrapped in a plain
                    // Throwable, so the rest of the error response is not available downstream.
                    override fun onErrorReceived(error: ErrorTransactionResponse) {
                        // TODO do error handling according to SDK documentation
                        emitter.onError(Throwable(error.firstErrorMessage.messageText))
                    }

                    override fun onEncryptionFinished(response: EncryptTransactionResponse) {
                        // The response's dataValue is the token string emitted to the subscriber.
                        emitter.onSuccess(response.dataValue)
                    }
                })
        }

    /**
     * Month and year go through toString with no padding, so an expMonth of 5 is sent as "5", not
     * "05".
     */
    private fun cardDataMapper(cardInformation: CardInformation): CardData =
        cardInformation.let { card ->
            CardData
                .Builder(card.cardNumber, card.expMonth.toString(), card.expYear.toString())
                .apply {
                    // These are optional values
                    card.cvvCode?.let { cvvCode -> cvvCode(cvvCode) }
                    // Each optional setter is called only for a non-null value, so a null field
                    // leaves that builder property unset instead of sending an empty value.
                    card.zipCode?.let { zipCode -> zipCode(zipCode) }
                    card.cardHolderName?.let { cardHolderName -> cardHolderName(cardHolderName) }
                }
                .build()
        }

    /**
     * Pairs the merchant's username with the client key read from resources.
     */
    private fun prepareMerchantAuthentication(merchantCredentials: MerchantCredentials): ClientKeyBasedMerchantAuthentication =
        ClientKeyBasedMerchantAuthentication.createMerchantAuthentication(
            merchantCredentials.username,
            context.getString(R.string.authorize_net_client_key)
        )
}
