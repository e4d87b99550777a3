/*
 * Base WebView client that shows a waiting indicator through the loader when a page starts loading
 * or a link is followed, and dismisses it when a page finishes. Each finished, non-null page URL
 * is also published on pageUrls for subscribers. showLoader does nothing while the loader is
 * already waiting or redirectEnabled is false, so repeated start and redirect events do not open a
 * second indicator. Subclasses can override hideLoader and isLoginUrl.
 */
package app.contractor.web

import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.contractor.EntitlementPopUpController
import com.selveno.domain.ApplicationContractorAssistBase
import subjects.Subject2

abstract class BaseWebViewClient(private val appContext: Context, private val loader: EntitlementPopUpController) : WebViewClient() {

    /**
     * Set to false to keep start and redirect events from showing the loader; hiding is not
     * affected.
     */
    @JvmField
    var redirectEnabled = true
    @JvmField
    val pageUrls = Subject2.create<String>()

    protected fun isLoaderHidden(): Boolean = !loader.isWaiting

    open fun hideLoader() {
        loader.dismissCurrentWaiting()
    }
    protected fun showLoader() {
        if (!loader.isWaiting && redirectEnabled) {
            // The activity comes from the application object, so the application context must be
            // an ApplicationContractorAssistBase or this cast throws.
            loader.showWaiting((appContext.applicationContext as ApplicationContractorAssistBase).currentActivity())
        }
    }


    override fun onPageFinished(view: WebView?, url: String?) {

        super.onPageFinished(view, url)
        if (url != null) {
            pageUrls.onNext(url)
        }
        hideLoader()
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        showLoader()
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {

        // The default handling runs only when a handler is supplied; with a null handler the
        // method does nothing.
        if (handler != null)
            super.onReceivedSslError(view, handler, error)
    }
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        showLoader()
        return super.shouldOverrideUrlLoading(view, request)
    }
    open fun isLoginUrl(url: String): Boolean = url.contains("/customer/account/login/")
}
