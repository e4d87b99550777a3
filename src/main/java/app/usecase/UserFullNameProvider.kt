/*
 * Produces the stored first and last names joined by one space, for both synchronous callers and
 * Single-based callers.
 */
package app.usecase

import app.repository.UserRepository
import io.reactivex.rxjava3.core.Single

class UserFullNameProvider(
    private val userRepository: UserRepository,
    private val isUserAuthenticatedUseCase: UserAuthenticatedUseCase,
) : UserEmailLookupUseCase {

    /**
     * A null value() becomes an error Single; the value is computed when invoke is called, not on
     * subscription.
     */
    override fun invoke(): Single<String> =
        value()?.let { email ->
            Single.just(email)
        } ?: Single.error(Throwable("User's First name or last name is either null or empty."))

    /**
     * If either name is null or empty, the result falls back to the session id, but only for an
     * authenticated user with a non-empty id; otherwise it is null. For example, "Ann" with an
     * empty last name and no session gives null.
     */
    override fun value(): String? =
        if (userRepository.getFirstName().isNullOrEmpty() || userRepository.getLastName().isNullOrEmpty()) {
            if (isUserAuthenticatedUseCase.value() && !userRepository.sessionId.isNullOrEmpty()) {
                userRepository.sessionId!!
            } else {
                null
            }
        } else {
            "${userRepository.getFirstName()} ${userRepository.getLastName()}"
        }
}
