package common

import app.contractor.web.Utility

/**
 * The phone number for display, for example "(407) 555-0123"; numbers that are not ten digits
 * stay as they are.
 */
fun formatPhoneNumber(phoneNumber: String?): String {
    if (phoneNumber.isNullOrBlank()) return ""
    val digits = phoneNumber.filter { it.isDigit() }
    val national = if (digits.length == 11 && digits.startsWith("1")) digits.substring(1) else digits
    return if (national.length == 10) Utility.formatPhone(national) else phoneNumber
}
