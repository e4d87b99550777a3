/*
 * Reports whether the context's configuration is in night mode by masking uiMode with
 * UI_MODE_NIGHT_MASK; a null context or missing configuration gives false.
 */
package app.contractor.web

import android.content.Context
import android.content.res.Configuration

class ConnectivityChecker {

    companion object {

        @JvmStatic
        fun isNightMode(context: Context?): Boolean {
            val currentNightMode = context?.resources?.configuration?.uiMode
            return currentNightMode != null && currentNightMode.and(Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        }
    }
}
