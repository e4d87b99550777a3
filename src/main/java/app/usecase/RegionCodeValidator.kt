package app.usecase

class RegionCodeValidator(
    private val getRegionCodeUseCase: RegionCodeProvider
) : RegionCodeValidity {
    override operator fun invoke(): Boolean {
        // The provider is called once; the result is reused for all checks.
        val regionCode = getRegionCodeUseCase()
        // a missing region code counts as valid; blank or "-1" does not
        return regionCode == null || (regionCode.isNotBlank() && regionCode != "-1")
    }
}
