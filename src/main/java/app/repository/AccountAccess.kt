package app.repository

/**
 * The cart permission of the account in use: only an e-commerce account can add to the cart.
 */
class AccountAccess(
    @JvmField val canAddToCart: Boolean,
)
