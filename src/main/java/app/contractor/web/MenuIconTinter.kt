/*
 * Delegates makeVisible to CommonMenuItemVisibilityBase, which shows the item and logs that it
 * did.
 */
package app.contractor.web

import android.content.Context
import android.view.MenuItem

object MenuIconTinter {

    @JvmStatic
    fun makeVisible(context: Context, item: MenuItem) = CommonMenuItemVisibilityBase.makeVisible(context, item)
}
