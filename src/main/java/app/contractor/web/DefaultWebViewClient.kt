/*
 * A concrete BaseWebViewClient that keeps the base loader and URL behavior unchanged.
 */
package app.contractor.web

import android.content.Context
import app.contractor.EntitlementPopUpController

class DefaultWebViewClient(appContext: Context, loader: EntitlementPopUpController) : BaseWebViewClient(appContext, loader)
