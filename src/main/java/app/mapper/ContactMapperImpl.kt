/*
 * Reads the customer's contact meta and builds a response only when its email is non-blank. A
 * missing flag counts as false, and missing items stay null.
 */
package app.mapper

import dto.CustomerDto
import model.CaseWithPhoneResponse

class ContactMapperImpl : ContactMapper {
    override fun map(customerInfo: CustomerDto?): CaseWithPhoneResponse? {
        val meta = customerInfo?.contact?.meta
        val email = meta?.email
        if (email.isNullOrBlank()) return null
        return CaseWithPhoneResponse(
            email = email,
            isPhone = meta?.flag ?: false,
            items = meta?.items
        )
    }
}
