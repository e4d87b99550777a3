/*
 * Runs sign-in for the authentication screen and reports each outcome through its LiveData fields.
 * The regular flow runs the authenticate-user use case, moves its result onto the main thread and
 * maps an error to either a cancel or a failure signal. The passwordless flow builds an e_2 from
 * the Auth0 account, the auth parameters and a callback. That callback saves credentials on
 * success and otherwise posts a cancel or an error. Rx subscriptions are collected so onCleared
 * can drop them.
 */
package com.authentication.presentation.auth0

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.auth0.android.authentication.AuthenticationException
import domain.AuthenticateUserUseCase
import domain.SaveCredentialsUseCase
import logging.CustomLoggingHandler
import res.Strings
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.kotlin.addTo
import z.e_2

class AuthenticationViewModel(
    private val context: Context,
    private val account: com.auth0.android.Auth0,
    private val authenticateUserUseCase: AuthenticateUserUseCase,
    private val saveCredentialsUseCase: SaveCredentialsUseCase,
    private val logger: CustomLoggingHandler
) : ViewModel(), LifecycleObserver {

    private val disposables = io.reactivex.rxjava3.disposables.CompositeDisposable()

    val userAuthenticated = MutableLiveData<Boolean>()
    val userNotAuthenticated = MutableLiveData<Throwable>()
    val userCanceled = MutableLiveData<Boolean>()
    val passwordlessLockResponse = MutableLiveData<Boolean>()
    val passwordlessLockCancelled = MutableLiveData<Boolean>()
    val passwordlessLockError = MutableLiveData<Throwable>()

    /**
     * Filled once in init and passed into the lock chain by c.
     */
    private val authParams: MutableMap<String, String> = HashMap()

    init {
        authParams["audience"] = context.getString(Strings.AUTH0_AUDIENCE)
        authParams["scope"] = "openid profile email offline_access"
    }

    fun createPasswordlessLock(activity: AppCompatActivity): e_2 {
        val lock = e_2.e(account, object :
            z.a_2() {
            override fun b(error: AuthenticationException) {
                if (error.isCanceled) {
                    logger.sendLog(CustomLoggingHandler.DEBUG, TAG, "getPasswordlessLock/onCanceled.")
                    // postValue can be called from any thread; if several posts land before the
                    // main thread runs, observers see only the last one.
                    passwordlessLockCancelled.postValue(true)
                } else {
                    logger.sendLog(CustomLoggingHandler.ERROR, TAG, "getPasswordlessLock/onError. There was an error launching PasswordlessLock. " + error.message)
                    passwordlessLockError.postValue(error)
                }
            }

            override fun d(credentials: com.auth0.android.result.Credentials) {
                logger.sendLog(CustomLoggingHandler.DEBUG, TAG, "getPasswordlessLock/onAuthentication.")
                // The save call returns before success is posted, so the activity finishes only
                // after credentials were handed to the use case.
                saveCredentialsUseCase(credentials)
                passwordlessLockResponse.postValue(true)
            }
        }).c(authParams).b(true).a(activity)
        // Let the user close the lock screen.
        lock.c().D(true)

        return lock
    }

    fun authenticate(activity: AppCompatActivity) {
        val disposable = authenticateUserUseCase(activity)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::setUserAuthenticated, this::handleAuthError)

        // Kept in the composite so onCleared can cancel a pending sign-in before it writes to this
        // view model.
        disposable.addTo(disposables)
    }

    private fun setUserAuthenticated() {
        userAuthenticated.value = true
    }

    private fun handleAuthError(e: Throwable?) {
        // A message containing a0.authentication_canceled sets userCanceled. A null error has no
        // message, so the comparison with true fails and userNotAuthenticated gets null, which
        // still shows the error dialog.
        val authenticationCanceled = e?.message?.contains("a0.authentication_canceled") == true

        if (authenticationCanceled) userCanceled.value = true
        else userNotAuthenticated.value = e
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    companion object {
        private val TAG = AuthenticationViewModel::class.java.simpleName
    }
}
