/*
 * A contract that emits the customer profile as a Single.
 */
package app.usecase

import app.profile.CustomerProfile
import io.reactivex.rxjava3.core.Single

interface CustomerProfileProvider {
    operator fun invoke(): Single<CustomerProfile>
}
