/*
 * Runs the e-commerce check off the main thread and hands its answer or its failure to observers
 * through two LiveData holders; the screen calls load and observes both, and clear or onCleared
 * drop a check still running.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.usecase.UserECommerceUseCase
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Finds out whether the signed-in user has an e-commerce account.
 */
class CheckIsUserEcommerceViewModel(
    private val isUserECommerce: UserECommerceUseCase
) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val ecommerceResult = MutableLiveData<Boolean>()
    private val error = MutableLiveData<Throwable>()

    fun ecommerceResult(): LiveData<Boolean> = ecommerceResult

    fun error(): LiveData<Throwable> = error

    fun load() {
        // Each call adds a new subscription, so calling load twice runs two checks and posts both
        // answers; posting is used because they may arrive off the main thread.
        disposables.add(
            isUserECommerce()
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { ecommerceResult.postValue(it) },
                    { error.postValue(it) }
                )
        )
    }

    fun clear() {
        disposables.clear()
    }

    override fun onCleared() {
        // Unlike clear, dispose also makes the container dispose anything added later.
        disposables.dispose()
        super.onCleared()
    }
}
