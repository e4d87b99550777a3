package app.usecase

import io.reactivex.rxjava3.core.Single

/** Determines whether the user is an e-commerce user who is not web-only. */
interface OrderChannelUseCase {
    /**
     * invoke is asynchronous, and value gives the answer synchronously.
     */
    operator fun invoke(): Single<Boolean>
    fun value(): Boolean
}
