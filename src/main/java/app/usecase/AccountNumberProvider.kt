package app.usecase

/** Returns an account number, or null when none is available. */
interface AccountNumberProvider {
    /**
     * Order: primary, then secondary, then first listed account; null if none.
     */
    operator fun invoke(): String?
}
