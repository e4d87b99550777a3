/*
 * Declares express order access: fetching one order as a Single, with or without details and with
 * an optional store id; fetching notification subscriptions for a request; and turning accounts
 * into integer ids.
 */
package app.repository

import com.selveno.domain.models.orders.ExpressOrder
import com.selveno.domain.models.userInfo.Account
import io.reactivex.rxjava3.core.Single
import app.notifications.NotificationRequest
import notification.NotificationSubscriptionResponse

interface ExpressOrderSource {
    fun getExpressOrder(
        orderId: String,
        withDetails: Boolean,
        storeId: Int?
    ): Single<ExpressOrder>

    fun fetchOrders(request: NotificationRequest): Single<NotificationSubscriptionResponse>

    fun getAccountIds(accounts: List<Account>): List<Int>
}
