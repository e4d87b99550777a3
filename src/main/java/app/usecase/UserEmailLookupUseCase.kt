/*
 * invoke lacks the operator modifier, so callers must call it by name; value may be null.
 */
package app.usecase

import io.reactivex.rxjava3.core.Single

interface UserEmailLookupUseCase {
    fun invoke(): Single<String>
    fun value(): String?
}
