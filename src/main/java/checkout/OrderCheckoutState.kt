package checkout

/**
 * Checkout state of an order: whether it was placed on the web and whether it is ready to be
 * paid.
 */
interface OrderCheckoutState {
    fun isWebOrder(): Boolean

    fun isPaymentReady(): Boolean
}
