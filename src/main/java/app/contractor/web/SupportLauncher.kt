/*
 * Opens the current commerce URL with the login path through Analytics.openWebPage, passing an
 * empty string as the last argument.
 */
package app.contractor.web

import analytics.Analytics
import android.content.Context

class SupportLauncher {

    companion object {

        @JvmStatic
        fun launch(context: Context) {
            Analytics.openWebPage(context, CommerceUrls.currentCommerceUrl(), CommerceUrls.loginPath(), "")
        }
    }
}
