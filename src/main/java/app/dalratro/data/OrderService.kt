package app.dalratro.data

import androidx.appcompat.app.AppCompatActivity
import io.reactivex.rxjava3.core.Single
import session.Credentials

/**
 * Two ways to get Credentials: from an activity, or by numbers.
 */
interface OrderService {
    fun fetchOrder(activity: AppCompatActivity): Single<Credentials>
    fun fetchOrderByNumbers(orderNumber: String, phoneNumber: String): Single<Credentials>
}
