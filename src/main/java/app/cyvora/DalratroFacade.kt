/*
 * Gathers dockside operations behind one interface: remote check-in, status, order listing,
 * proximity and vehicle-location updates, and order submission, plus local session, branch and
 * notification-setting storage. Several methods repeat signatures from DalratroSessionRepository,
 * DalratroRepository, DalratroStore, DalratroSubmitter and DalratroProximityUpdater, so an
 * implementation can delegate to those.
 */
package app.cyvora

import android.content.Context
import com.selveno.domain.models.branchInformation.DataBranchInformation
import com.selveno.domain.models.notification.NotificationSettings
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import model.DocksideCheckInRequest
import model.DocksidePickUpRequest
import model.DocksideProximityRequest
import model.DocksideStatus
import model.DocksideStatusRequest
import model.DocksideVehicleUpdateRequest
import model.OrderLineItem
import response.DocksideOrdersResponse

interface DalratroFacade {
    fun checkInDalratro(request: DocksideCheckInRequest): Single<DocksideOrdersResponse>
    fun saveSessionToken(context: Context, sessionToken: String)
    fun getDalratroStatus(request: DocksideStatusRequest): Single<DocksideStatus>
    fun saveNotificationSettings(settings: NotificationSettings)
    fun clearSessionToken(context: Context, sessionToken: String)
    fun saveSessionId(context: Context, sessionId: String)
    fun saveBranchSelection(context: Context, branchId: String)
    fun getBranchInformation(): DataBranchInformation
    /**
     * orderNumber may be null, and the Completable reports only completion or failure.
     */
    fun submitDalratroOrder(
        sessionId: String,
        csuid: String,
        orderNumber: Int?,
        dalratroOrderLineItem: List<OrderLineItem>,
        orderNotes: String
    ): Completable
    /**
     * Unlike the API's Single<Response<...>> forms, these two return Completable, so callers see
     * only success or error and no response body.
     */
    fun updateProximity(request: DocksideProximityRequest): Completable
    fun updateVehicleLocation(request: DocksideVehicleUpdateRequest): Completable
    fun getDalratroOrders(request: DocksidePickUpRequest): Single<DocksideOrdersResponse>
    fun resetDalratroOrders(context: Context, orderKey: String)
}
