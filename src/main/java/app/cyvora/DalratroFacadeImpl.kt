/*
 * Passes dock-pickup calls straight to the API and keeps the pickup's local keys in one private
 * preferences file. Status, check-in and order fetches return the API's Single untouched.
 * Proximity and vehicle updates turn the raw HTTP response into a Completable through
 * completeIfSuccessful. The session token, session id, branch and order keys are written with
 * apply, so they change in memory at once and reach disk later. Notification settings go to
 * AppPreferences, not to that file.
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
import preferences.AppPreferences
import response.DocksideOrdersResponse
import retrofit2.HttpException
import retrofit2.Response

/**
 * The dock-pickup calls over [DalratroApi]; the session, branch and order keys are kept in the
 * pickup's shared preferences, the pickup branch is the nearest one the status card found.
 */
class DalratroFacadeImpl(
    private val context: Context,
    private val api: DalratroApi,
    private val preferences: AppPreferences
) : DalratroFacade {

    /**
     * Every save, clear and reset method goes through this file named "dalratro", so a key written
     * by one is seen by the others whichever Context is passed.
     */
    private fun store(context: Context) = context.getSharedPreferences("dalratro", Context.MODE_PRIVATE)

    override fun checkInDalratro(request: DocksideCheckInRequest): Single<DocksideOrdersResponse> =
        api.checkInDalratro(request)

    override fun saveSessionToken(context: Context, sessionToken: String) =
        store(context).edit().putString("session_token", sessionToken).apply()

    override fun getDalratroStatus(request: DocksideStatusRequest): Single<DocksideStatus> =
        api.getDalratroStatus(request)

    override fun saveNotificationSettings(settings: NotificationSettings) =
        preferences.saveNotificationSettings(settings)

    override fun clearSessionToken(context: Context, sessionToken: String) {
        // Removes the token only while it is still the stored one. Clearing an older token after a
        // newer one was saved leaves the newer one in place, and nothing is removed when no token
        // is stored.
        if (store(context).getString("session_token", null) == sessionToken) {
            store(context).edit().remove("session_token").apply()
        }
    }

    override fun saveSessionId(context: Context, sessionId: String) =
        store(context).edit().putString("session_id", sessionId).apply()

    override fun saveBranchSelection(context: Context, branchId: String) =
        store(context).edit().putString("branch_id", branchId).apply()

    /** The pickup branch: the nearest branch found for the status card, else the user's branch. */
    override fun getBranchInformation(): DataBranchInformation =
        preferences.getDalratroNearestBranch(context) ?: preferences.getMyBranch(context) ?: DataBranchInformation()

    /** The back end takes no order submission for a pickup; orders are checked in instead. */
    override fun submitDalratroOrder(
        sessionId: String,
        csuid: String,
        orderNumber: Int?,
        dalratroOrderLineItem: List<OrderLineItem>,
        orderNotes: String
    ): Completable = Completable.error(UnsupportedOperationException("Pickup orders are checked in, not submitted"))

    /**
     * A response with an error status still arrives as a value of the Single, so it is mapped here
     * into a failed Completable.
     */
    override fun updateProximity(request: DocksideProximityRequest): Completable =
        api.updateProximity(request).flatMapCompletable { completeIfSuccessful(it) }

    override fun updateVehicleLocation(request: DocksideVehicleUpdateRequest): Completable =
        api.updateVehicleLocation(request).flatMapCompletable { completeIfSuccessful(it) }

    override fun getDalratroOrders(request: DocksidePickUpRequest): Single<DocksideOrdersResponse> =
        api.getDalratroOrders(request)

    /**
     * orderKey is the preference key itself; removing a key that was never saved changes nothing.
     */
    override fun resetDalratroOrders(context: Context, orderKey: String) =
        store(context).edit().remove(orderKey).apply()

    /**
     * Completes for any 2xx code. For example, 204 completes, while 409 fails with an
     * HttpException that carries that response.
     */
    private fun completeIfSuccessful(response: Response<*>): Completable =
        if (response.isSuccessful) Completable.complete() else Completable.error(HttpException(response))
}
