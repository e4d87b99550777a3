/*
 * Makes a menu item visible and logs a verbose entry naming the item's title and the configured
 * business unit, through the Logger taken from the service locator.
 */
package app.contractor.web

import android.content.Context
import android.view.MenuItem
import logging.Logger
import app.locator.ServiceLocator
import config.AppConstants

object CommonMenuItemVisibilityBase {

    private val TAG = CommonMenuItemVisibilityBase::class.java.simpleName

    @JvmStatic
    fun makeVisible(context: Context, item: MenuItem) {
        ServiceLocator.get(Logger::class.java).log(TAG, 'v', "${item.title} is made visible for " + AppConstants.BUSINESS_UNIT)
        item.isVisible =
                true
    }
}
