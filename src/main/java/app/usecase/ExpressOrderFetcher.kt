/*
 * Declares fetching one express order by number, with an end-order flag and an optional invoice
 * type.
 */
package app.usecase

import com.selveno.domain.models.orders.ExpressOrder
import io.reactivex.rxjava3.core.Single

interface ExpressOrderFetcher {
    fun fetchExpressOrder(
        orderNumber: String,
        endOrder: Boolean,
        invoiceType: Int?
    ): Single<ExpressOrder>
}
