package app.repository

/**
 * Settings of the session that screens read together: whether prices can be requested.
 */
class SessionSettings(
    @JvmField val pricingEnabled: Boolean,
)
