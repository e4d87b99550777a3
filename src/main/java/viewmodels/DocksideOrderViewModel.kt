package viewmodels

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.usecase.ExpressOrderFetcher
import app.usecase.UserRoleUseCase
import com.selveno.domain.models.orders.ExpressOrder
import entities.DocksideCardOrder
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import preferences.AppPreferences
import viewmodel.CheckIsUserAllowedToCheckInViewModel

/**
 * Backs the pickup options: loads an order's details and tells whether the user can check in
 * right away (near the pickup branch and allowed to).
 */
class DocksideOrderViewModel(
    private val context: Context,
    private val expressOrderFetcher: ExpressOrderFetcher,
    private val userRoleUseCase: UserRoleUseCase,
    private val preferences: AppPreferences
) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val expressOrderData = MutableLiveData<ExpressOrder>()
    private val expressOrderErrorData = MutableLiveData<Throwable>()

    val expressOrder: LiveData<ExpressOrder> = expressOrderData
    val expressOrderError: LiveData<Throwable> = expressOrderErrorData

    /** Whether the last known distance to the pickup branch is within check-in range. */
    fun isWithinBranchRange(): Boolean {
        val distance = preferences.getDalratroNearestBranch(context)?.distance ?: return false
        return distance <= MAX_DISTANCE_MILES
    }

    fun isAllowedToCheckIn(): Boolean =
        CheckIsUserAllowedToCheckInViewModel.isAllowed(userRoleUseCase())

    /**
     * Loads the full order behind a pickup card.
     *
     * @param poOrder whether the card was listed by PO number rather than order number
     */
    fun getExpressOrder(order: DocksideCardOrder, poOrder: Boolean) {
        val orderNumber = if (poOrder && order.orderNumber.isNullOrEmpty()) order.poNumber else order.orderNumber
        disposables.add(
            expressOrderFetcher.fetchExpressOrder(orderNumber, true, null)
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { expressOrderData.postValue(it) },
                    { expressOrderErrorData.postValue(it) }
                )
        )
    }

    fun clear() {
        disposables.clear()
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    companion object {
        /** The check-in radius, in miles (a quarter mile). */
        const val MAX_DISTANCE_MILES = 0.25
    }
}
