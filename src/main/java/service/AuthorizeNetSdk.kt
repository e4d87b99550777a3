package service

import app.payment.CardInformation
import io.reactivex.rxjava3.core.Single
import model.MerchantCredentials

/**
 * The Authorize.net SDK: turns card data into a one-time payment token.
 */
interface AuthorizeNetSdk {

    /** The token (opaque data value) for the card, under the merchant's credentials. */
    fun getTokenWithRequest(merchantCredentials: MerchantCredentials, cardInformation: CardInformation): Single<String>
}
