/*
 * A contract that emits the user's vehicle type as a Single.
 */
package app.usecase

import io.reactivex.rxjava3.core.Single

interface VehicleTypeProvider {
    operator fun invoke(): Single<String>
}
