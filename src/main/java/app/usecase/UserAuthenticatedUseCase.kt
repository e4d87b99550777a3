package app.usecase

import io.reactivex.rxjava3.core.Single

/** Determines whether the current user is authenticated. */
interface UserAuthenticatedUseCase {
    /**
     * invoke emits asynchronously, while value answers without subscribing.
     */
    operator fun invoke(): Single<Boolean>
    fun value(): Boolean
}
