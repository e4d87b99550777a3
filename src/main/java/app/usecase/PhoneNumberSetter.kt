/*
 * A contract for storing the user's phone number.
 */
package app.usecase

interface PhoneNumberSetter {
    fun setPhoneNumber(phoneNumber: String)
}
