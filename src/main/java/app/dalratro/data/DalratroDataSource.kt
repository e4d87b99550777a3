package app.dalratro.data

import auth.model.CognitoPassword
import auth.model.GuestTokenData
import io.reactivex.rxjava3.core.Single

interface DalratroDataSource {
    fun observeSelectedBranch(): Single<String>

    fun observeSettings(): Single<GuestTokenData>

    /**
     * All arguments required; marketId has no counterpart in DalratroRepository.createOrder.
     */
    fun createOrder(marketId: String, email: String, phone: String, vehicleType: String): Single<CognitoPassword>
}
