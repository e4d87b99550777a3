/*
 * Hides the quick list menu item, then logs a verbose note naming the configured business unit
 * through the Logger from the service locator.
 */
package app.contractor.web

import android.content.Context
import android.view.MenuItem
import logging.Logger
import app.locator.ServiceLocator
import config.AppConstants

object QuickListVisibilityBase {

    private val TAG = QuickListVisibilityBase::class.java.simpleName

    // Fixed default value; no quick list visibility is tracked here
    @JvmStatic
    fun visibility(): Int = -1

    @JvmStatic
    fun hideQuickList(context: Context, quickList: MenuItem) {
        quickList.isVisible = false
        ServiceLocator.get(Logger::class.java).log(TAG, 'v', "QuickList is not needed for " + AppConstants.BUSINESS_UNIT)
    }
}
