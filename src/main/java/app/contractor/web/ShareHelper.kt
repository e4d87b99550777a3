/*
 * Routes the user by account type. Any account other than GUEST opens the cart page, the
 * configured commerce base URL plus "/cart/", through Analytics.openWebPage with the login path
 * and the label "Cart". A guest is sent to the account screen through NavigationHelper.
 */
package app.contractor.web

import analytics.Analytics
import android.app.Activity
import android.content.Context
import model.AccountType
import config.AppConstants

class ShareHelper {

    companion object {

        @JvmStatic
        fun navigate(activity: Activity, userType: AccountType) {
            if (userType != AccountType.GUEST) {
                openCartLogin(activity)
            }
            else {
                openAccountPage(activity)
            }
        }

        private fun openAccountPage(activity: Activity) {
            NavigationHelper.openAccount(activity)
        }

        private fun openCartLogin(context: Context) {
            Analytics.openWebPage(context, AppConstants.BU_SPECIFIC_CURRENT_COMMERCE_URL + "/cart/", "/customer/account/login/?referer=", "Cart")
        }
    }
}
