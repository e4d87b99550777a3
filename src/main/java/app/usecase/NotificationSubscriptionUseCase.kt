/*
 * Called as a function; it completes or fails without producing a value.
 */
package app.usecase

import io.reactivex.rxjava3.core.Completable

interface NotificationSubscriptionUseCase {
    operator fun invoke(): Completable
}
