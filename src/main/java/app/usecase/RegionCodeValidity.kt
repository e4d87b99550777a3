package app.usecase

/** True when the region code is absent or a valid code. */
interface RegionCodeValidity {
    /**
     * With ECommerceRegionCodeProvider, non-CE brands always pass because their code is null.
     */
    operator fun invoke(): Boolean
}
