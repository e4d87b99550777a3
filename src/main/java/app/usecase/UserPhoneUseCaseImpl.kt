/*
 * Reads the phone number from the user repository in two forms.
 */
package app.usecase

import io.reactivex.rxjava3.core.Single
import app.repository.UserRepository

/** Retrieves the customer's phone number if available. */
class UserPhoneUseCaseImpl(
    private val userRepository: UserRepository,
) : UserPhoneUseCase {
    /**
     * getPhone runs when invoke is called, not on subscription; a null phone becomes an error
     * Single.
     */
    override fun invoke(): Single<String> = userRepository.getPhone()
        ?.let { Single.just(it) }
        ?: Single.error(Throwable("The customer's phone number was null"))

    /**
     * A null phone becomes "", so callers cannot tell a missing number from an empty one.
     */
    override fun value(): String = userRepository.getPhone() ?: ""
}
