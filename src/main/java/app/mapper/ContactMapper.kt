/*
 * Declares turning optional customer data into a contact response that may be null.
 */
package app.mapper

import dto.CustomerDto
import model.CaseWithPhoneResponse

interface ContactMapper {
    fun map(customerInfo: CustomerDto?): CaseWithPhoneResponse?
}
