/*
 * Submits one dockside order with its line items and notes; orderNumber may be null, and only
 * completion or failure is reported.
 */
package app.cyvora

import io.reactivex.rxjava3.core.Completable
import model.OrderLineItem

interface DalratroSubmitter {
    fun submitDalratroOrder(
        sessionId: String,
        csuid: String,
        orderNumber: Int?,
        dalratroOrderLineItem: List<OrderLineItem>,
        orderNotes: String
    ): Completable
}
