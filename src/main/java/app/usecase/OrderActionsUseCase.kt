package app.usecase

import io.reactivex.rxjava3.core.Single
import notification.NotificationSubscriptionResponse

/** Loads the notification settings used for order actions. */
interface OrderActionsUseCase {
    /**
     * Emits the subscription response once, as a Single.
     */
    operator fun invoke(): Single<NotificationSubscriptionResponse>
}
