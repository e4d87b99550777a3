package app.payment

import app.contractor.web.ManufacturerCode
import app.deeplink.BrandCode

/**
 * The merchant name of a brand code on payment descriptions: the brand's display label
 * (ManufacturerCode); null for a code that names no brand.
 */
fun BrandCode.Companion.merchantNameFor(brandCode: String): String? =
    lookup(brandCode)?.let { brand -> ManufacturerCode.values().firstOrNull { it.name == brand.name }?.label }
