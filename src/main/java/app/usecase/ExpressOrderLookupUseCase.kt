/*
 * Passes express-order lookups straight to the orders repository. It forwards the order id, items
 * flag and nullable markdown digit count unchanged and returns the repository's Single as-is.
 */
package app.usecase

import com.selveno.domain.models.orders.ExpressOrder
import io.reactivex.rxjava3.core.Single
import app.repository.ExpressOrderSource

/** Fetches an express order from the orders repository. */
class ExpressOrderLookupUseCase(
    private val ordersRepository: ExpressOrderSource,
) : ExpressOrderFetcher {
    override fun fetchExpressOrder(
        orderId: String,
        includeItems: Boolean,
        markdownDigits: Int?,
    ): Single<ExpressOrder> = ordersRepository.getExpressOrder(orderId, includeItems, markdownDigits)
}
