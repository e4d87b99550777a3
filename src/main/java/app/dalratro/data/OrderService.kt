package app.dalratro.data

import androidx.appcompat.app.AppCompatActivity
import io.reactivex.rxjava3.core.x_2
import session.Credentials

/**
 * Two ways to get Credentials: from an activity, or by numbers.
 */
interface OrderService {
    fun fetchOrder(activity: AppCompatActivity): x_2<Credentials>
    fun fetchOrderByNumbers(orderNumber: String, phoneNumber: String): x_2<Credentials>
}
