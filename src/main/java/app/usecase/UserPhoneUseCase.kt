/*
 * Phone lookup, deferred through invoke and immediate through value; invoke is not an operator.
 */
package app.usecase

import io.reactivex.rxjava3.core.Single

interface UserPhoneUseCase {
    fun invoke(): Single<String>
    fun value(): String
}
