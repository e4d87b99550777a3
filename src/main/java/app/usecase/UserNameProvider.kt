package app.usecase

import app.repository.UserRepository

class UserNameProvider(private val userRepository: UserRepository) : AssistIdentifiers {
    /**
     * Null and empty names both yield an empty string, never null.
     */
    override fun getPrimaryToken(): String =
        if (!userRepository.getFirstName().isNullOrEmpty()) userRepository.getFirstName()!! else ""

    override fun getSecondaryToken(): String =
        if (!userRepository.getLastName().isNullOrEmpty()) userRepository.getLastName()!! else ""
}
