package app.dalratro.data

import androidx.appcompat.app.AppCompatActivity
import io.reactivex.rxjava3.core.Single
import session.Credentials

/**
 * Two ways to get Credentials: from an activity, or by user name and password.
 */
interface OrderService {
    fun login(activity: AppCompatActivity): Single<Credentials>
    fun loginUsingUserNameAndPassword(username: String, password: String): Single<Credentials>
}
