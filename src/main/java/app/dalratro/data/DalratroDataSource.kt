package app.dalratro.data

import auth.model.CognitoPassword
import auth.model.GuestTokenData
import io.reactivex.rxjava3.core.x_2

interface DalratroDataSource {
    fun observeSelectedBranch(): x_2<String>

    fun observeSettings(): x_2<GuestTokenData>

    /**
     * All arguments required; marketId has no counterpart in DalratroRepository.createOrder.
     */
    fun createOrder(marketId: String, email: String, phone: String, vehicleType: String): x_2<CognitoPassword>
}
