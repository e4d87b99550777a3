package app.deeplink

/**
 * Brand codes used to build deeplink schemes.
 */
enum class BrandCode {
    /**
     * The enum name from toString() becomes part of the scheme, for example LaunchCE.
     */
    CE,
    BK,
    EC,
    FCS,
    GM,
    HC,
    HM,
    PP;

    companion object {
        /**
         * The brand code of the given name, ignoring case; null for a name that is no brand code.
         */
        @JvmStatic
        fun lookup(code: String): BrandCode? =
            values().firstOrNull { it.name.equals(code, ignoreCase = true) }

        /**
         * Whether [code] is one of [brands]; false for a null code.
         */
        @JvmStatic
        fun isAnyOf(code: BrandCode?, brands: Array<BrandCode>): Boolean =
            code != null && code in brands
    }
}
