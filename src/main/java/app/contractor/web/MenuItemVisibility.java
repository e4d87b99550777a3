/*
 * Hides the given menu item unconditionally and logs a verbose note that includes the build's app
 * variant constant.
 */
package app.contractor.web;

import android.content.Context;
import android.view.MenuItem;

import config.AppConstants;
import app.locator.ServiceLocator;
import logging.Logger;

public class MenuItemVisibility {
    private static final String tag = "x0";

    public static void hideItem(Context context, MenuItem menuItem) {
        menuItem.setVisible(false);
        ServiceLocator.get(Logger.class).log(tag, 'v', "Order Template is not needed for " + AppConstants.APP_VARIANT);
    }
}
