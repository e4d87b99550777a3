/*
 * The screen calls load first: it puts the branch into branchData at once, then fetches that
 * branch's orders on an io thread and posts them as list rows built by toModels. The screen edits
 * those rows (ticking orders, typing vehicle details) and passes them back to checkIn, which reads
 * the branch id from branchData. So load must run before checkIn, or the request goes out without
 * a branch id. Failures of the two calls go to separate LiveData holders, loadError and
 * checkInError.
 */
package viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.cyvora.DalratroFacade
import app.dalratro.models.DalratroItemType
import app.dalratro.models.DalratroPickupModel
import com.es.CEdev.R
import com.selveno.domain.models.branchInformation.DataBranchInformation
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import model.DocksideCheckInRequest
import model.DocksidePickUpRequest

/**
 * Backs the pickup check-in screen: loads the pickup branch and the user's orders waiting there,
 * and checks the ticked orders in with the vehicle details.
 */
class DocksidePickupViewModel(private val facade: DalratroFacade) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val branchData = MutableLiveData<DataBranchInformation>()
    private val modelsData = MutableLiveData<List<DalratroPickupModel>>()
    private val loadErrorData = MutableLiveData<Throwable>()
    private val checkInResultData = MutableLiveData<Boolean>()
    private val checkInErrorData = MutableLiveData<Throwable>()

    /** The branch the orders are picked up at. */
    val branch: LiveData<DataBranchInformation> = branchData

    /** The rows of the pickup list: status header, one row per order, vehicle details. */
    val pickupModels: LiveData<List<DalratroPickupModel>> = modelsData

    val loadError: LiveData<Throwable> = loadErrorData

    /** True once the check-in was accepted. */
    val checkInResult: LiveData<Boolean> = checkInResultData

    val checkInError: LiveData<Throwable> = checkInErrorData

    fun load() {
        // The branch is read at once and set with setValue, so load must be called on the main
        // thread.
        val pickupBranch = facade.getBranchInformation()
        branchData.value = pickupBranch
        val request = DocksidePickUpRequest().apply { branchId = pickupBranch.branchId }
        disposables.add(
            facade.getDalratroOrders(request)
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { response -> modelsData.postValue(toModels(response.orders.orEmpty())) },
                    { loadErrorData.postValue(it) }
                )
        )
    }

    /**
     * Checks in the ticked orders, with the vehicle details typed into the list.
     */
    fun checkIn(models: List<DalratroPickupModel>) {
        // Only order rows that hold an order, are ticked and have a number count; e.g. three order
        // rows, two ticked, one of those without a number, give one id.
        val orderIds = models
            .filter { it.itemType() == DalratroItemType.DALRATRO_PICKUP_ORDER }
            .mapNotNull { it.expressOrder }
            .filter { it.isSelected }
            .mapNotNull { it.orderNumber }
        // The status header has the same item type, so the vehicle details row is told apart by
        // its state; without it the vehicle fields go out null.
        val details = models.firstOrNull {
            it.itemType() == DalratroItemType.DALRATRO_ADDITIONAL_ORDER &&
                it.state == R.string.dalratro_pickup_vehicle_details_header_title
        }
        val request = DocksideCheckInRequest().apply {
            // Null when load has not set a branch yet.
            this.branchId = branchData.value?.branchId
            this.orderIds = orderIds
            this.vehicleType = details?.vehicleType
            this.vehicleLocation = details?.vehicleLocation
        }
        // Any success posts true; nothing from the response is read.
        disposables.add(
            facade.checkInDalratro(request)
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { checkInResultData.postValue(true) },
                    { checkInErrorData.postValue(it) }
                )
        )
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    companion object {
        /** Status header, the orders, then the vehicle details row. */
        @JvmStatic
        fun toModels(orders: List<com.selveno.domain.models.orders.ExpressOrder>): List<DalratroPickupModel> {
            // Two orders give four rows: the header, both orders, then the vehicle details.
            val models = ArrayList<DalratroPickupModel>()
            models.add(DalratroPickupModel(DalratroItemType.DALRATRO_ADDITIONAL_ORDER, R.string.dalratro_pickup_status_header_title))
            orders.forEach { order ->
                models.add(DalratroPickupModel(DalratroItemType.DALRATRO_PICKUP_ORDER, 0, expressOrder = order))
            }
            models.add(DalratroPickupModel(DalratroItemType.DALRATRO_ADDITIONAL_ORDER, R.string.dalratro_pickup_vehicle_details_header_title))
            return models
        }
    }
}
