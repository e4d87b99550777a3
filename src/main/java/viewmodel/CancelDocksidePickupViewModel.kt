package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.cyvora.DalratroApi
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import model.CancelDocksideOrdersRequest

/**
 * Cancels the pickup of a set of orders and reports whether the server accepted it.
 */
class CancelDocksidePickupViewModel(private val api: DalratroApi) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val cancelResult = MutableLiveData<Boolean>()
    private val cancelError = MutableLiveData<Throwable>()

    /** True when the cancellation was accepted, false when the server refused it. */
    fun cancelResult(): LiveData<Boolean> = cancelResult

    /** The cause when the request could not be made. */
    fun cancelError(): LiveData<Throwable> = cancelError

    fun cancelPickup(orderIds: ArrayList<String>) {
        val request = CancelDocksideOrdersRequest().apply { this.orderIds = orderIds }
        disposables.add(
            api.cancelDalratroOrder(request)
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { response -> cancelResult.postValue(response.isSuccessful) },
                    { error -> cancelError.postValue(error) }
                )
        )
    }

    /** Drops any request still running. */
    fun clear() {
        disposables.clear()
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }
}
