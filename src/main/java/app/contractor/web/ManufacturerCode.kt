/*
 * Enumerates manufacturer codes, each paired with a display label string.
 */
package app.contractor.web

enum class ManufacturerCode(val label: String) {
    CE("CE"),
    BK("Baker"),
    EC("ECM"),
    FCS("FCS"),
    GM("Gemaire"),
    HC("HC"),
    HM("Homans"),
    PP("PP"),
}
