/*
 * Returns the stored first and last names, turning a null or empty name into an empty string, so
 * callers never receive null.
 */
package app.usecase

import app.repository.UserRepository

class UserNameProvider(private val userRepository: UserRepository) : AssistIdentifiers {
    override fun getFirstName(): String =
        if (!userRepository.getFirstName().isNullOrEmpty()) userRepository.getFirstName()!! else ""

    override fun getLastName(): String =
        if (!userRepository.getLastName().isNullOrEmpty()) userRepository.getLastName()!! else ""
}
