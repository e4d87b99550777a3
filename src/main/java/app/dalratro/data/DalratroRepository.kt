package app.dalratro.data

import androidx.appcompat.app.AppCompatActivity
import auth.model.CognitoPassword
import auth.model.GuestTokenData
import io.reactivex.rxjava3.core.Single
import session.Credentials

interface DalratroRepository {
    fun observeSelectedBranch(): Single<String>

    fun observeSettings(): Single<GuestTokenData>

    fun fetchOrderForActivity(activity: AppCompatActivity): Single<Credentials>

    /**
     * Every argument is required, as in DalratroDataSource.createOrder, which also needs a
     * marketId.
     */
    fun createOrder(email: String, phone: String, token: String, vehicleType: String): Single<CognitoPassword>

    fun fetchOrderByNumbers(orderNumber: String, phoneNumber: String): Single<Credentials>
}
