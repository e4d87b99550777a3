/*
 * Wraps the repository's vehicle type in a Single and turns a null type into an error Single,
 * since a Single cannot emit null.
 */
package app.usecase

import app.repository.UserRepository
import io.reactivex.rxjava3.core.Single

class VehicleTypeUseCase(
    private val userRepository: UserRepository
) : VehicleTypeProvider {
    override operator fun invoke(): Single<String> {
        return userRepository.getVehicleType()
            ?.let { Single.just(it) }
            ?: Single.error(Throwable("The vehicle type was null"))

    }
}
