/*
 * Asynchronously obtains an order number string for a QR payment request.
 */
package app.usecase

import checkout.CreateQrPaymentRequest
import io.reactivex.rxjava3.core.Single

interface OrderNumberUseCase {
    fun getOrderNumber(req: CreateQrPaymentRequest): Single<String>
}
