/*
 * Forwards quick list calls to QuickListVisibilityBase: reading its fixed visibility value and
 * hiding the quick list menu item.
 */
package app.contractor.web

import android.content.Context
import android.view.MenuItem

object MenuItemBadgeHelper {

    @JvmStatic
    fun quickListVisibility(): Int = QuickListVisibilityBase.visibility()

    @JvmStatic
    fun hideQuickList(context: Context, quickList: MenuItem) = QuickListVisibilityBase.hideQuickList(context, quickList)
}
