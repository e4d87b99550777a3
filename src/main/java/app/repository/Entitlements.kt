package app.repository

/**
 * What the session's customer may do with a product: order it (an e-commerce account) or, as a
 * guest, sign in to get pricing.
 */
class Entitlements(
    @JvmField val canOrder: Boolean,
    @JvmField val canRequestPricing: Boolean,
)
