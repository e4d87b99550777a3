/*
 * Builds a notification-subscription request for the current user and passes it to the orders
 * repository's fetchOrders. Both branches send the same request except for the first field.
 */
package app.usecase

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.kotlin.Singles
import notification.NotificationSubscriptionRequestBody
import notification.NotificationSubscriptionResponse
import app.repository.ExpressOrderSource

/** Loads notification settings for the user, using a guest identifier when not authenticated. */
class OrderActionsUseCaseImpl(
    private val ordersRepository: ExpressOrderSource,
    private val getUserIdUseCase: UserIdUseCase,
    private val getUserEmailUseCase: UserEmailUseCase,
    private val isUserAuthenticatedUseCase: UserAuthenticatedUseCase,
    private val getRegionCodeUseCase: RegionCodeProvider,
) : OrderActionsUseCase {

    override fun invoke(): Single<NotificationSubscriptionResponse> {
        // zip emits only after both sources succeed; an error from either fails the result. The
        // user id is fetched even when the authenticated branch ignores it.
        val singleSource = Singles.zip(
            isUserAuthenticatedUseCase(),
            getUserIdUseCase(),
        )

        // flatMap starts the repository call only after the pair arrives, and its Single becomes
        // the returned one.
        return singleSource
            .flatMap { (isAuth, userId) ->
                if (isAuth) {
                    // The email comes from value() at the moment this branch runs, not when invoke
                    // was called; the region code is also read here, in both branches.
                    ordersRepository.fetchOrders(
                        NotificationSubscriptionRequestBody(
                            getUserEmailUseCase.value(),
                            "",
                            "OrderActions",
                            "CE",
                            getRegionCodeUseCase(),
                        ),
                    )
                } else {
                    // Unauthenticated users are identified by prefixing the zipped id, e.g. id
                    // "abc" becomes "Guest: abc".
                    ordersRepository.fetchOrders(
                        NotificationSubscriptionRequestBody(
                            "Guest: $userId",
                            "",
                            "OrderActions",
                            "CE",
                            getRegionCodeUseCase(),
                        ),
                    )
                }
            }
    }
}
