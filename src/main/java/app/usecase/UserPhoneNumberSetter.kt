/*
 * Passes the phone number unchanged to the repository's setPhoneNumber.
 */
package app.usecase

import app.repository.UserRepository

class UserPhoneNumberSetter(
    private val userRepository: UserRepository
) : PhoneNumberSetter {
    override fun setPhoneNumber(phoneNumber: String) {
        userRepository.setPhoneNumber(phoneNumber)
    }
}
