/*
 * Declares the Retrofit endpoints for the dockside flow: status, check-in, proximity, order
 * listing, vehicle location and cancellation, each a POST with a request body whose reply comes
 * back as an RxJava Single. Calls typed Single<Response<...>> deliver HTTP error codes as a
 * Response instead of failing. The others fail the Single on a non-2xx reply.
 */
package app.cyvora

import io.reactivex.rxjava3.core.Single
import model.CancelDocksideOrdersRequest
import model.DocksideCheckInRequest
import model.DocksidePickUpRequest
import model.DocksideProximityRequest
import model.DocksideStatus
import model.DocksideStatusRequest
import model.DocksideVehicleUpdateRequest
import model.VehiclePosition
import response.DocksideOrdersResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface DalratroApi {

    @POST("apps/contractor_assist/v1/order/docksidecheckinstatus")
    fun getDalratroStatus(
        @Body dalratroStatusRequest: DocksideStatusRequest?,
    ): Single<DocksideStatus>

    /**
     * Paths starting with '/' resolve from the host root and drop any path in the base URL; the
     * paths without it resolve relative to the base URL.
     */
    @POST("/apps/contractor_assist/v1/order/docksidecheckin")
    fun checkInDalratro(
        @Body dalratroCheckInRequest: DocksideCheckInRequest?
    ): Single<DocksideOrdersResponse>

    @POST("apps/contractor_assist/v1/order/docksideproximity")
    fun updateProximity(
        @Body dalratroProximityRequest: DocksideProximityRequest?
    ): Single<Response<Void>>

    @POST("/apps/contractor_assist/v1/order/getdocksideorders")
    fun getDalratroOrders(
        @Body dalratroPickUpGetRequest: DocksidePickUpRequest?,
    ): Single<DocksideOrdersResponse>

    @POST("apps/contractor_assist/v1/order/docksidevehiclelocation")
    fun updateVehicleLocation(
        @Body dalratroVehicleUpdateRequest: DocksideVehicleUpdateRequest?,
    ): Single<Response<VehiclePosition>>

    @POST("/apps/contractor_assist/v1/order/docksideordercancel")
    fun cancelDalratroOrder(
        @Body cancelDalratroOrdersRequest: CancelDocksideOrdersRequest?,
    ): Single<Response<Void>>
}
