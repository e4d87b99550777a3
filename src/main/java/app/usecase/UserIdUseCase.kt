package app.usecase

import io.reactivex.rxjava3.core.Single

/** Provides a user identifier on demand. */
interface UserIdUseCase {
    /**
     * invoke is asynchronous, while value returns the identifier synchronously.
     */
    operator fun invoke(): Single<String>
    fun value(): String
}
