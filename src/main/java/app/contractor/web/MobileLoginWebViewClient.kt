/*
 * WebView client for mobile login pages. A URL counts as a login URL when it contains the mobile
 * login path. onPageFinished here replaces the base version instead of calling it.
 */
package app.contractor.web

import android.content.Context
import android.webkit.WebView
import app.contractor.EntitlementPopUpController
import app.usecase.UserAuthenticatedUseCase
import app.locator.ServiceLocator

abstract class MobileLoginWebViewClient(appContext: Context, loader: EntitlementPopUpController) : BaseWebViewClient(appContext, loader) {

    private val mobileLoginFlag : UserAuthenticatedUseCase by ServiceLocator.inject(UserAuthenticatedUseCase::class.java)

    override fun isLoginUrl(url: String): Boolean = url.contains(MOBILE_LOGIN_PATH)
    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {

        // History updates are forwarded to pageUrls only while the loader is hidden; during a
        // load, the URL arrives through onPageFinished instead.
        if (isLoaderHidden()) {
            pageUrls.onNext(url)
        }
    }
    override fun onPageFinished(view: WebView?, url: String?) {
        url?.let {
            pageUrls.onNext(it)
            // The loader stays up only when the user-authenticated flag is true and the page is a
            // mobile login page. For example, a finished .../mobilelogin page while the flag is
            // true keeps it showing, and any other combination hides it.
            if (!mobileLoginFlag.value() || !url.contains(MOBILE_LOGIN_PATH)) {
                hideLoader()
            }
        }
    }

    companion object {
        private const val MOBILE_LOGIN_PATH = "mobilelogin"
    }
}
