/*
 * Opens the account login page by joining the configured base URL with the login path and passing
 * it to Analytics.openWebPage.
 */
package app.contractor.web

import analytics.Analytics
import android.content.Context
import config.AppConstants

class AccountLoginNavigator {
    fun openLoginPage(context: Context) {
        val fullUrl: String = AppConstants.baseUrl + "/customer/account/login/"
        Analytics.openWebPage(context, fullUrl, "/customer/account/login/?referer=", "Account")
    }
}
