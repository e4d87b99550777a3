/*
 * Runs the web-only check on the io scheduler and posts its answer or its failure to LiveData. It
 * uses postValue because results arrive off the main thread. Subscriptions go into one composite:
 * clear drops pending checks and leaves the view model usable, while onCleared disposes it for
 * good.
 */
package v2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.usecase.ValidationStateSource
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Finds out whether the user only has a web account (and so cannot use in-app ordering).
 */
class UserWebOnlyViewModel(
    private val isUserWebOnly: ValidationStateSource
) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val userWebOnly = MutableLiveData<Boolean>()
    private val error = MutableLiveData<Throwable>()

    fun getUserWebOnly(): LiveData<Boolean> = userWebOnly

    fun getError(): LiveData<Throwable> = error

    fun checkUserWebOnly() {
        disposables.add(
            isUserWebOnly()
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { userWebOnly.postValue(it) },
                    { error.postValue(it) }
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
}
