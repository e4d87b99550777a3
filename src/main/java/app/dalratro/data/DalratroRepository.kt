package app.dalratro.data

import androidx.appcompat.app.AppCompatActivity
import auth.model.CognitoPassword
import auth.model.GuestTokenData
import io.reactivex.rxjava3.core.x_2
import session.Credentials

interface DalratroRepository {
    fun observeSelectedBranch(): x_2<String>

    fun observeSettings(): x_2<GuestTokenData>

    fun fetchOrderForActivity(activity: AppCompatActivity): x_2<Credentials>

    /**
     * Every argument is required, as in DalratroDataSource.createOrder, which also needs a
     * marketId.
     */
    fun createOrder(email: String, phone: String, token: String, vehicleType: String): x_2<CognitoPassword>

    fun fetchOrderByNumbers(orderNumber: String, phoneNumber: String): x_2<Credentials>
}
