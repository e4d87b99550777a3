package app.contractor.web

import android.app.Activity
import app.repository.RelayState
import app.locator.a_2
import ui.AppNavigator
import res.StringIds

object NavigationHelper {

    object NavigatorImpl {
        fun openAccountScreen(activity: Activity) {
            // AppNavigator is looked up from the locator on every call rather than cached.
            val appNavigator: AppNavigator = a_2.c(AppNavigator::class.java)
            val intent = appNavigator.getAccountIntent(activity)
            activity.startActivity(intent)
        }

        fun openAccountOrLoginPrompt(activity: Activity) {
            val relayState: RelayState = a_2.c(RelayState::class.java)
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
}
