package app.deeplink

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.contractor.web.BuildEnvironment
import app.contractor.web.ManufacturerCode
import app.locator.ServiceLocator
import landing.LandingType
import logging.Logger
import ui.AppNavigator

/**
 * Default implementation of [DeepLinkHandler] that resolves and opens
 * app-specific deeplink schemes.
 *
 * Constructs a deeplink URI from the incoming [Uri] query parameters
 * and attempts to open it via an [Intent]. If opening it fails, falls
 * back to the Home deeplink or to the app's Home screen.
 */
class DeepLinkRouter : DeepLinkHandler {

    /**
     * Unknown codes give an empty brand, and an empty brand later sends the failure path to
     * openHome.
     */
    private fun resolveBrand(code: String): String = when (code) {
        ManufacturerCode.CE.label -> BrandCode.CE.toString()
        ManufacturerCode.BK.label -> BrandCode.BK.toString()
        ManufacturerCode.EC.label -> BrandCode.EC.toString()
        ManufacturerCode.FCS.label -> BrandCode.FCS.toString()
        ManufacturerCode.GM.label -> BrandCode.GM.toString()
        ManufacturerCode.HC.label -> BrandCode.HC.toString()
        ManufacturerCode.HM.label -> BrandCode.HM.toString()
        ManufacturerCode.PP.label -> BrandCode.PP.toString()
        else -> ""
    }

    /**
     * Returns an empty suffix when the code contains the release label, ignoring case, and Dev
     * otherwise.
     */
    private fun isProduction(icetCode: String): String = when (icetCode.contains(BuildEnvironment.RELEASE.toString(), ignoreCase = true)) {
        true -> ""
        false -> "Dev"
    }

    /**
     * The intent carries only data, so whatever activity handles the scheme opens it. If none
     * does, startActivity throws and route catches it. A null context opens nothing.
     */
    private fun openUri(url: String, context: Context?) {
        val navigationIntent = Intent()
        navigationIntent.data = Uri.parse(url)
        context?.startActivity(navigationIntent)
    }

    private fun openHome(context: Context?) {
        context?.let {
            val intent = ServiceLocator.get(AppNavigator::class.java).homePageIntent(it.applicationContext)
            // LandingType.HOME travels under landingTypeKey inside a bundle stored as bundleKey.
            val bundle = Bundle().apply {
                putSerializable("landingTypeKey", LandingType.HOME)
            }
            intent.apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) // Clears the activities above the target
                putExtra("bundleKey", bundle)
            }
            it.startActivity(intent)
        }
    }

    private fun logInvalidDeepLink(uri: Uri?) {
        ServiceLocator.get(Logger::class.java).log(
            Logger.TAG,
            "DeepLinkRouterResolver route",
            "Deeplink buCode and/or environment are empty. $uri",
            true
        )
    }

    /**
     * Parses [uri] query parameters to build and open a deeplink
     * scheme, falling back to the Home deeplink or the Home screen
     * if it cannot be opened.
     */
    override fun route(context: Context?, uri: Uri?) {
        if (context != null && uri != null) {
            val location = uri.getQueryParameter("location") ?: ""
            val parameter = uri.getQueryParameter("q") ?: ""

            val buCode = resolveBrand("CE")
            val brandCode = buCode
            val production: String = isProduction("release")
            val url = "Launch$brandCode$production://$location?q=$parameter"

            try {
                openUri(url, context)
            } catch (e: Exception) {
                when {
                    // The Home deeplink is tried only when brand and suffix are both non-blank. A
                    // release code yields an empty suffix, so that case goes to the Home screen.
                    brandCode.isNotBlank() && production.isNotBlank() -> {
                        openUri("Launch$brandCode$production://Home", context)
                    }
                    else -> {
                        logInvalidDeepLink(uri)
                        openHome(context)
                    }
                }
            }
            return
        }
        // Reached only when context or uri is null, and nothing is opened.
        logInvalidDeepLink(uri)
    }
}
