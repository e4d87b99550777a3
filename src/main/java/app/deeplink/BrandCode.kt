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
    PP
}
