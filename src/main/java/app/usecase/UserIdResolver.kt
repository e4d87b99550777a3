/*
 * Returns the repository's user id directly; it is non-null by type.
 */
package app.usecase

import app.repository.UserRepository

class UserIdResolver(
    private val userRepository: UserRepository
) : UserIdProvider {
    override operator fun invoke(): String = userRepository.getUserId()
}
