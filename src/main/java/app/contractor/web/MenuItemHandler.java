/*
 * Sends every menu item to MenuItemVisibility, which hides it.
 */
package app.contractor.web;

import android.content.Context;
import android.view.MenuItem;

public class MenuItemHandler {

    public static void handleMenuItem(Context context, MenuItem menuItem) {
        MenuItemVisibility.hideItem(context, menuItem);
    }
}
