/*
 * Loads the customer profile only after the repository's authentication check emits true. A false
 * result becomes an error Single.
 */
package app.usecase

import app.profile.CustomerProfile
import app.repository.UserRepository
import io.reactivex.rxjava3.core.Single

class CustomerProfileUseCase(
    private val userRepository: UserRepository
) : CustomerProfileProvider {
    override operator fun invoke(): Single<CustomerProfile> =
        userRepository.isUserAuthenticated().flatMap { isUserAuthenticated ->
            if (isUserAuthenticated) {
                userRepository.getCustomerProfile()
            } else {
                Single.error(Throwable("User is not authenticated"))
            }
        }
}
