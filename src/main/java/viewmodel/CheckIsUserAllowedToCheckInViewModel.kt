package viewmodel

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.contractor.web.CommerceUrls
import app.repository.UserRepository
import app.usecase.UserRoleUseCase
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Locale

/**
 * Decides whether the signed-in user may check in for a pickup: users without a role on the
 * account ("N/A") or with a view-only role may not.
 */
class CheckIsUserAllowedToCheckInViewModel(
    private val userRepository: UserRepository,
    private val userRoleUseCase: UserRoleUseCase
) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val allowedResult = MutableLiveData<Boolean>()
    private val error = MutableLiveData<Throwable>()
    private var started = false

    val firstName: String
        get() = userRepository.getFirstName() ?: ""

    val lastName: String
        get() = userRepository.getLastName() ?: ""

    /** The name shown to the user: the first name, or the role when there is no name. */
    val userName: String
        get() = firstName.ifEmpty { userRoleUseCase() }

    /** Where the user can ask for check-in rights: the shop's account page. */
    val redirectUrl: String
        get() = CommerceUrls.currentCommerceUrl()

    fun allowedResult(): LiveData<Boolean> = allowedResult

    fun error(): LiveData<Throwable> = error

    /** Runs the first check for the screen hosted by activity. */
    fun init(activity: Activity) {
        check()
    }

    /**
     * Checks again when the screen comes back, e.g. after the user changed accounts; its first
     * showing is init's check (a second answer would reach a screen its first one removed).
     */
    fun resume() {
        if (started) check() else started = true
    }

    private fun check() {
        disposables.add(
            Single.fromCallable { isAllowed(userRoleUseCase()) }
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { allowedResult.postValue(it) },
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

    companion object {
        private val NOT_ALLOWED_ROLES = setOf("n/a", "viewer", "view only", "readonly", "read only")

        /** A role may check in unless it is missing or view-only. */
        @JvmStatic
        fun isAllowed(role: String?): Boolean =
            !role.isNullOrBlank() && role.trim().lowercase(Locale.ROOT) !in NOT_ALLOWED_ROLES
    }
}
