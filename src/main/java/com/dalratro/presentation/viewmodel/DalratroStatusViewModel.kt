package com.dalratro.presentation.viewmodel

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import network.ConnectivityService
import app.cyvora.DalratroFacade
import app.locator.ServiceLocator
import app.usecase.UserAuthenticatedUseCase
import com.dalratro.presentation.activities.DalratroPickupActivity
import com.dalratro.presentation.dialogs.QRCodeDialogFragment
import com.dalratro.presentation.fragments.DalratroOptionsFragment
import com.elvevo.presentation.paymentsummary.PaymentSummaryActivity
import com.es.CEdev.R
import com.selveno.domain.models.branchInformation.DataBranchInformation
import entities.DocksideCardOrder
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import model.DocksideProximityRequest
import model.DocksideStatus
import model.DocksideStatusRequest
import model.DocksideVehicleUpdateRequest
import java.util.Locale

/**
 * State of the home page's pickup status card: the user's pickup status at the nearest branch,
 * and the actions the card offers (options, QR codes, payment, vehicle location, reactivation).
 * One instance is shared by the cards of one activity.
 */
class DalratroStatusViewModel private constructor(
    private val activity: Activity,
    private val facade: DalratroFacade
) : DefaultLifecycleObserver {

    private val disposables = CompositeDisposable()
    private val status = MutableLiveData<DocksideStatus?>()
    private val mapAddress = MutableLiveData<String>()
    private val connectionError = MutableLiveData<Boolean>()
    private val updateResult = MutableLiveData<Boolean>()
    private val updateError = MutableLiveData<Throwable>()

    private var moduleName: String? = null
    private var nearestBranch: DataBranchInformation? = null
    private var branchId: String? = null

    fun getDalratroStatus(): LiveData<DocksideStatus?> = status

    /** Emits an address to open in the map app. */
    fun getMapAddress(): LiveData<String> = mapAddress

    /** Emits when a request could not be made for lack of a connection. */
    fun getConnectionError(): LiveData<Boolean> = connectionError

    /** Emits when the vehicle location was updated. */
    fun getUpdateResult(): LiveData<Boolean> = updateResult

    /** Emits when the vehicle location could not be updated. */
    fun getUpdateError(): LiveData<Throwable> = updateError

    fun setModuleName(name: String?) {
        moduleName = name
    }

    fun setNearestBranch(branch: DataBranchInformation) {
        nearestBranch = branch
    }

    fun setBranchId(id: String?) {
        branchId = id
    }

    /**
     * Whether the card looks up the nearest branch and the pickup status there (each time it is
     * shown): for a signed-in user; others get the card without a status.
     */
    fun needsNearestBranch(): Boolean = ServiceLocator.get(UserAuthenticatedUseCase::class.java).value()

    /** Loads the pickup status at the current branch. */
    fun loadStatus() {
        if (!ConnectivityService().isConnected(activity)) {
            connectionError.value = true
            return
        }
        val request = DocksideStatusRequest().apply { this.branchId = this@DalratroStatusViewModel.branchId }
        disposables.add(
            facade.getDalratroStatus(request)
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { status.postValue(it) },
                    { connectionError.postValue(true) }
                )
        )
    }

    fun requestRefresh() {
        loadStatus()
    }

    /** Drops requests still running. */
    fun clear() {
        disposables.clear()
    }

    /** Whether any order has been checked in, so a vehicle location can be given for it. */
    fun canUpdateVehicleLocation(orders: List<DocksideCardOrder>): Boolean =
        orders.any { it.queue.checkinId != null }

    /**
     * Orders grouped by the check-in they belong to (orders checked in together wait at the same
     * dock), in the order they came; orders not checked in form group 0.
     */
    fun groupOrdersByDalratro(status: DocksideStatus): Map<Int, List<DocksideCardOrder>> {
        val groups = LinkedHashMap<Int, MutableList<DocksideCardOrder>>()
        status.details.orders.forEach { order ->
            groups.getOrPut(order.queue.checkinId ?: 0) { ArrayList() }.add(order)
        }
        return groups
    }

    /** Opens the options (check in or cancel) for the given orders. */
    fun showOrderOptions(orders: ArrayList<DocksideCardOrder>) {
        val fragmentManager = (activity as? AppCompatActivity)?.supportFragmentManager ?: return
        val isPoOrder = orders.isNotEmpty() && orders.all { it.jobNumber.isNullOrEmpty() && it.poNumber.isNotEmpty() }
        DalratroOptionsFragment.newInstance(orders, isPoOrder, object : SingleObserver<Boolean> {
            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }

            override fun onSuccess(cancelled: Boolean) {
                if (cancelled) loadStatus()
            }

            override fun onError(e: Throwable) {
                loadStatus()
            }
        }, fragmentManager)
    }

    /** Opens the pickup check-in screen. */
    fun openOptions() {
        activity.startActivity(DalratroPickupActivity.createIntent(activity))
    }

    /** Shows the QR code the branch scans to hand over an order that is ready. */
    fun openOrderQrCode(orderNumber: String, poNumber: String?, model: Any?) {
        val fragmentManager = (activity as? AppCompatActivity)?.supportFragmentManager ?: return
        QRCodeDialogFragment.create(orderNumber, poNumber ?: "", model?.toString() ?: "", fragmentManager)
    }

    /** Opens the payment of an order. */
    fun payOrder(order: DocksideCardOrder) {
        activity.startActivity(PaymentSummaryActivity.newIntent(activity, order.orderNumber, true))
    }

    /** Sends the vehicle's type and location for the given check-ins. */
    fun updateVehicleLocation(vehicleType: String?, vehicleLocation: String?, checkinIds: List<Int>) {
        val request = DocksideVehicleUpdateRequest().apply {
            this.vehicleType = vehicleType
            this.vehicleLocation = vehicleLocation
            this.checkinIds = checkinIds
        }
        disposables.add(
            facade.updateVehicleLocation(request)
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { updateResult.postValue(true) },
                    { updateError.postValue(it) }
                )
        )
    }

    /** The title of a status, e.g. "Picking" for "picking"; unknown names are shown as given. */
    fun getStatusTitle(statusName: String?): String {
        val key = statusName?.trim()?.lowercase(Locale.ROOT) ?: return ""
        return when (key) {
            "received" -> activity.getString(R.string.dalratro_status_received)
            "picking", "in progress" -> activity.getString(R.string.dalratro_status_picking)
            "ready", "ready to load" -> activity.getString(R.string.dalratro_status_ready)
            "loaded", "complete", "completed" -> activity.getString(R.string.dalratro_status_loaded)
            else -> statusName
        }
    }

    /** Whether the user is already at the branch (within check-in range). */
    fun isAtDock(): Boolean {
        val distance = nearestBranch?.distance ?: return false
        return distance <= AT_DOCK_MILES
    }

    /** The distance to the branch in whole miles ("" when unknown), e.g. "1" or "12". */
    fun getDistanceString(): String {
        val distance = nearestBranch?.distance ?: return ""
        return Math.max(1L, Math.round(distance)).toString()
    }

    /** "1st", "2nd", "3rd", "4th"...; "" when there is no position. */
    fun getQueuePositionText(queuePosition: Int?): String {
        val position = queuePosition ?: return ""
        val suffix = if (position % 100 in 11..13) "th" else when (position % 10) {
            1 -> "st"
            2 -> "nd"
            3 -> "rd"
            else -> "th"
        }
        return "$position$suffix"
    }

    /** The branch to send a reactivation for. */
    fun getReactivationId(): String? = branchId ?: nearestBranch?.branchId

    /**
     * Reactivates the user's pickups at the branch (tells it the user is nearby again), then
     * reloads the status.
     */
    fun reactivate(branchId: String?) {
        val request = DocksideProximityRequest().apply { this.branchId = branchId }
        disposables.add(
            facade.updateProximity(request)
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { activity.runOnUiThread { loadStatus() } },
                    { connectionError.postValue(true) }
                )
        )
    }

    override fun onDestroy(owner: LifecycleOwner) {
        disposables.dispose()
        if (instance === this) instance = null
    }

    companion object {
        /** Within this distance, in miles, the user counts as at the branch. */
        private const val AT_DOCK_MILES = 0.25

        private var instance: DalratroStatusViewModel? = null

        /** The instance of the given activity; a new activity gets a new instance. */
        @JvmStatic
        fun getInstance(context: Activity): DalratroStatusViewModel {
            instance?.let { if (it.activity === context) return it }
            return DalratroStatusViewModel(context, ServiceLocator.get(DalratroFacade::class.java))
                .also { instance = it }
        }
    }
}
