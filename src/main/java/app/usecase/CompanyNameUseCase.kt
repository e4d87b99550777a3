/*
 * Wraps the repository's company name in a Single; a null name becomes an error Single, since a
 * Single cannot emit null.
 */
package app.usecase

import app.repository.UserRepository
import io.reactivex.rxjava3.core.Single

class CompanyNameUseCase(
    private val userRepository: UserRepository
) : CompanyNameProvider {
    override operator fun invoke(): Single<String> =
        userRepository.getCompanyName()
            ?.let { Single.just(it) }
            ?: Single.error(Throwable("The company name was null"))
}
