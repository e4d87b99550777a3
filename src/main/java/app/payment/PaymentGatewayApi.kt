package app.payment

import com.elvevo.data.remote.xom.request.CreateCustomerProfileRequest
import com.elvevo.data.remote.xom.request.GetHostedPaymentPageRequest
import com.elvevo.data.remote.xom.response.CreateCustomerProfileResponse
import com.elvevo.data.remote.xom.response.HostedPaymentPageResponse
import io.reactivex.rxjava3.core.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The interface that declares the API requests used for payments
 */
interface PaymentGatewayApi {

    /**
     * Create customer profile
     */
    @POST("/xml/v1/request.api")
    fun createCustomerProfile(
        @Body createCustomerProfileRequest: CreateCustomerProfileRequest
    ): Single<Response<CreateCustomerProfileResponse>>

    /**
     * Get Hosted Payment Form
     */
    @POST("/xml/v1/request.api")
    fun getHostedPaymentPage(
        @Body getHostedPaymentPageRequest: GetHostedPaymentPageRequest
    ):Single<Response<HostedPaymentPageResponse>>
}
