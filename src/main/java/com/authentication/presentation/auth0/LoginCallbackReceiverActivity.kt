/*
 * Handles the login callback deep link by routing on substrings of its URI. A URI containing
 * forgot-password or register opens the matching account web page, with its address built by the
 * URL resolver. Any other URI opens the home page. Every branch then finishes this activity.
 */
package com.authentication.presentation.auth0

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.koin.getKoin
import config.AppConstants
import domain.UrlResolver
import landing.LandingType
import org.koin.core.annotation.KoinInternal
import ui.AppNavigator
import app.contractor.web.DeepLinkLauncher

class LoginCallbackReceiverActivity : AppCompatActivity() {

    /**
     * Both dependencies come lazily from Koin's root scope, so they are looked up only on first
     * use.
     */
    @OptIn(KoinInternal::class) private val navigator: AppNavigator by lazy(LazyThreadSafetyMode.NONE) { getKoin().scopeRegistry.rootScope.get(AppNavigator::class, null, null) }
    @OptIn(KoinInternal::class) private val urlBuilder: UrlResolver by lazy(LazyThreadSafetyMode.NONE) { getKoin().scopeRegistry.rootScope.get(UrlResolver::class, null, null) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data: Uri? = intent.data

        // Forgot-password and register links open the matching web page, anything else goes home.
        if (data.toString().contains("forgot-password")) {
            DeepLinkLauncher.openWebViewWithUrl(this, urlBuilder.resolve(FORGOT_PASSWORD_PATH))
            finish()
        } else if (data.toString().contains("register")) {
            DeepLinkLauncher.openWebViewWithUrl(this, urlBuilder.resolve(CREATE_ACCOUNT_PATH))
            finish()
        } else navigateToHome()
    }

    private fun navigateToHome() {
        val context: Context = applicationContext
        val intent = navigator.homePageIntent(context)
        val bundle = Bundle()
        bundle.putSerializable("landingTypeKey", LandingType.HOME)
        // If home is already in the task, the activities above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("bundleKey", bundle)
        startActivity(intent)
        finish()
    }

    companion object {
        private val FORGOT_PASSWORD_PATH = AppConstants.PATH_PREFIX + "/customer/account/forgotpassword/"
        private val CREATE_ACCOUNT_PATH = AppConstants.PATH_PREFIX + "/customer/account/create/"
    }
}
