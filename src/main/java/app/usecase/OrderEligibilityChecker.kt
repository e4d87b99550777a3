package app.usecase

import checkout.OrderCheckoutState

/** Determines whether an order qualifies. */
interface OrderEligibilityChecker {
    /**
     * Accepts null, so callers may pass an absent checkout state.
     */
    fun isEligible(orderCheckoutState: OrderCheckoutState?): Boolean
}
