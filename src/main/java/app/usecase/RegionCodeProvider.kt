package app.usecase

/** Returns the region code, or null when there is none. */
interface RegionCodeProvider {
    /**
     * Null is a meaningful answer; RegionCodeValidator treats it as valid.
     */
    operator fun invoke(): String?
}
