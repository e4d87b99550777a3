/*
 * Decides checkout eligibility from the order state and the global AppSettings.testMode flag.
 */
package app.usecase

import checkout.OrderCheckoutState
import app.settings.AppSettings

/** Checks whether an order is eligible for checkout. */
class OrderEligibilityCheckerImpl : OrderEligibilityChecker {

    override fun isEligible(orderCheckoutState: OrderCheckoutState?): Boolean {
        // A null state makes both safe calls null, so the result is false. An order passes this
        // gate only if it is a web order or is payment-ready.
        if (orderCheckoutState?.isWebOrder() != true && orderCheckoutState?.isPaymentReady() != true) {
            return false
        }
        if (AppSettings.testMode) {
            return true
        }
        // Past the gate, the result is true only when testMode is set.
        return false
    }
}
