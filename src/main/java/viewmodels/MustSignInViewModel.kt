package viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.usecase.UserAuthenticatedUseCase
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Checks that the user is signed in before a pickup; when not, the screen asks the user to sign
 * in and [isLoading] tells it to open the sign-in screen.
 */
class MustSignInViewModel(
    private val isUserAuthenticated: UserAuthenticatedUseCase
) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val signedIn = MutableLiveData<Boolean>()
    private val validationErrorData = MutableLiveData<Throwable>()
    private val loading = MutableLiveData<Boolean>()
    private val fetchErrorData = MutableLiveData<Throwable>()

    /** Whether the user is signed in, after each check. */
    val isSignedIn: LiveData<Boolean> = signedIn

    /** A failure of a check started again after the user agreed to sign in. */
    val validationError: LiveData<Throwable> = validationErrorData

    /** Emits when the sign-in screen should be opened. */
    val isLoading: LiveData<Boolean> = loading

    /** A failure of the first check. */
    val fetchError: LiveData<Throwable> = fetchErrorData

    fun startValidation() {
        check(fetchErrorData)
    }

    /**
     * The user agreed to sign in: the sign-in screen is opened, and the check runs again once the
     * user is back.
     */
    fun retryValidation() {
        loading.postValue(true)
        check(validationErrorData)
    }

    private fun check(errors: MutableLiveData<Throwable>) {
        disposables.add(
            isUserAuthenticated()
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { authenticated ->
                        // After a retry only a completed sign-in is reported, so a user still on
                        // the sign-in screen is not asked again.
                        if (authenticated || errors === fetchErrorData) signedIn.postValue(authenticated)
                    },
                    { errors.postValue(it) }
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
