/*
 * A concrete MobileLoginWebViewClient that adds no behavior of its own.
 */
package app.contractor.web

import android.content.Context
import app.contractor.EntitlementPopUpController

class CommerceMobileLoginWebViewClient(appContext: Context, loader: EntitlementPopUpController) : MobileLoginWebViewClient(appContext, loader)
