/*
 * Loads a payment page into a full-screen web view built in code, with a spinner shown while each
 * page loads. The token from the intent is URI-encoded and appended to the app's base address and
 * the payment page path. Navigation inside the page stays in the view until a URL matches one of
 * the return markers, which closes the screen. Back walks the page history first, and the web
 * view's state is saved and restored when the activity is recreated.
 */
package com.elvevo.presentation.webpage

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import config.AppConstants

/**
 * Shows the hosted payment page of an order: the payment gateway's page opened with the form token
 * the activity is given. When the page sends the user back (its return or
 * cancel link), the screen closes; in the standalone payment flow the whole task is closed so the
 * user lands back where the flow was started.
 */
class WebViewActivity : AppCompatActivity() {

    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar
    private var standaloneFlow = false

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before anything else so close() knows how to end the screen; when the extra is
        // absent it defaults to false, which finishes only this screen.
        standaloneFlow = intent.getBooleanExtra(EXTRA_STANDALONE_FLOW, false)

        val root = FrameLayout(this)
        webView = WebView(this)
        progressBar = ProgressBar(this)
        root.addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        root.addView(
            progressBar,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER)
        )
        setContentView(root)

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                handleUrl(request.url.toString())

            // Older devices call this overload with a plain string, and both overloads feed
            // handleUrl, so the return markers are checked either way.
            @Deprecated("Kept for API levels below 24")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = handleUrl(url)

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                progressBar.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String) {
                progressBar.visibility = View.GONE
            }
        }

        val token = intent.getStringExtra(EXTRA_URL)
        // With no token there is nothing to load, so the screen closes at once; onDestroy still
        // destroys the web view created above.
        if (token.isNullOrEmpty()) {
            finish()
            return
        }
        // A fresh start loads the page. After recreation the saved history is restored instead, so
        // the user comes back to the page they were on rather than the first one.
        if (savedInstanceState == null) webView.loadUrl(AppConstants.BASE_URL + PAYMENT_PAGE + Uri.encode(token)) else webView.restoreState(savedInstanceState)
    }

    /** The page's return and cancel links end the payment; everything else loads in place. */
    private fun handleUrl(url: String): Boolean {
        // Matching ignores case and looks at any part of the URL, so a path such as
        // .../Payment_Complete?id=7 closes the screen, and so does anything containing "/cancel".
        val lower = url.lowercase()
        if (RETURN_MARKERS.any { lower.contains(it) }) {
            close()
            // Returning true tells the web view not to load the URL itself; returning false lets
            // it load in place.
            return true
        }
        return false
    }

    private fun close() {
        if (standaloneFlow) finishAffinity() else finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the page history in the bundle that onCreate later hands to restoreState.
        webView.saveState(outState)
    }

    @Deprecated("Back walks the page history first")
    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        // Releases the web view before the activity itself goes.
        webView.destroy()
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_URL = "web_view_url"
        private const val EXTRA_STANDALONE_FLOW = "web_view_standalone_flow"
        private const val PAYMENT_PAGE = "/payment/payment?token="
        private val RETURN_MARKERS = listOf("payment_complete", "payment_cancel", "/return", "/cancel")

        /**
         * The token travels under EXTRA_URL and is read back in onCreate; isStandaloneFlow chooses
         * finishAffinity over finish when the page sends the user back.
         */
        @JvmStatic
        fun newIntent(context: Context, token: String, isStandaloneFlow: Boolean): Intent =
            Intent(context, WebViewActivity::class.java).apply {
                putExtra(EXTRA_URL, token)
                putExtra(EXTRA_STANDALONE_FLOW, isStandaloneFlow)
            }
    }
}
