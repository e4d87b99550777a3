package analytics

import com.selveno.domain.models.orders.ExpressOrder

/**
 * Records what the user does with an express order.
 */
object Tracker {

    /**
     * Records [action] on [order] as an analytics event; the [label] (when not blank) and whether
     * an order was at hand go along as the event's label and category.
     */
    @JvmStatic
    fun track(order: ExpressOrder?, action: String, label: String) {
        Analytics.logEvent(null, action, label, if (order != null) "express order" else "no order")
    }
}
