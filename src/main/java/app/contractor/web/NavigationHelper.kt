package app.contractor.web

import android.app.Activity
import app.dalratro.data.DalratroSessionManager
import app.repository.RelayState
import org.koin.java.KoinJavaComponent
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import ui.AppNavigator
import res.StringIds

object NavigationHelper {

    object NavigatorImpl {
        fun openAccountScreen(activity: Activity) {
            // AppNavigator is looked up from the locator on every call rather than cached.
            val appNavigator: AppNavigator = KoinJavaComponent.get(AppNavigator::class.java)
            val intent = appNavigator.authenticationPageIntent(activity)
            activity.startActivity(intent)
        }

        fun openAccountOrLoginPrompt(activity: Activity) {
            val relayState: RelayState = KoinJavaComponent.get(RelayState::class.java)
            // Logged-out users see a login-required dialog and are not navigated anywhere.
            if (relayState.isLoggedIn(activity)) {
                openAccountScreen(activity)
            } else {
                DialogHelper.showDialog(activity, StringIds.loginRequiredTitle, StringIds.loginRequiredMessage)
            }
        }
    }

    @JvmStatic
    fun openAccount(activity: Activity) {
        NavigatorImpl.openAccountScreen(activity)
    }

    @JvmStatic
    fun openAccountOrPrompt(activity: Activity) {
        NavigatorImpl.openAccountOrLoginPrompt(activity)
    }

    private val refreshRunning = AtomicBoolean(false)

    /**
     * Runs when the "session expired, sign in again" dialog closes (the session was cleared
     * before it showed): opens the sign-in screen.
     */
    @JvmStatic
    fun handleSessionDialog(activity: Activity) {
        NavigatorImpl.openAccountScreen(activity)
    }

    /**
     * Starts a session refresh: a fresh token is fetched in the background and kept as the
     * session token. The outcome arrives on RelayState.refreshResult (true) or
     * RelayState.refreshError (the failure); a refused refresh (not a network failure) marks the
     * session as needing a new sign-in (RelayState.profile.reloginRequired). While one refresh
     * runs, another call only waits for its outcome.
     */
    @JvmStatic
    fun prepareRefresh(activity: Activity) {
        val relayState: RelayState = KoinJavaComponent.get(RelayState::class.java)
        if (!refreshRunning.compareAndSet(false, true)) {
            return
        }
        val sessionManager: DalratroSessionManager = KoinJavaComponent.get(DalratroSessionManager::class.java)
        sessionManager.getToken()
            .subscribeOn(Schedulers.io())
            .subscribe({ token ->
                refreshRunning.set(false)
                relayState.setSessionToken(token)
                relayState.profile.reloginRequired = false
                relayState.refreshResult.onNext(true)
            }, { error ->
                refreshRunning.set(false)
                relayState.profile.reloginRequired = error !is IOException
                relayState.refreshError.onNext(error)
            })
    }
}
