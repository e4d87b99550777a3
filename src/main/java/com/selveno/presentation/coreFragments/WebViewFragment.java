/*
 * Hosts a WebView for a store or other web page, taking the URL from fragment arguments, a launch
 * deep link or saved state. On a fresh view, store URLs can be rewritten to pass through a
 * redirect or login path that carries the original URL in Base64, after which tracking and store
 * parameters are added. Loading waits for onResume: pages on the app's own domain load after an
 * auth header is fetched off the main thread, and other pages load at once. While the fragment is
 * resumed, page URLs reported by the web client go through redirectCallback to urlSubject, and
 * onPause stops that flow and cancels pending header loads.
 */
package com.selveno.presentation.coreFragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.util.Pair;

import logging.Logger;

import app.repository.SessionPreferences;

import app.locator.ServiceLocator;

import com.es.CEdev.framework.BaseFragment;
import com.es.CEdev.utils.DateUtils;
import com.selveno.presentation.activity.landingpage.HomePageActivity;

import model.AccountType;
import app.deeplink.BrandCode;

import api.ValidationListener;

import network.ConnectivityService;

import app.usecase.LogoutHandler;
import app.usecase.PathResolver;
import app.usecase.UserAuthenticatedUseCase;

import io.reactivex.rxjava3.core.Single;

import app.contractor.web.BaseWebViewClient;
import app.contractor.web.Utility;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import n3.LayoutIds;
import n3.ViewIds;

import callbacks.ActionCallback;

import rx.Subscription;

import app.contractor.AnalyticsController;
import app.contractor.ContractorAssistController;

import schedulers.IoSchedulers;

import mainthread.MainSchedulers;

import subjects.Subject;

import disposables.DisposableBag;

import um.EmailValidationWrapper;
import um.OptionalFactory;

import functions.Consumer;
import functions.Function;

public class WebViewFragment extends BaseFragment {

    private View rootView;
    private Context context;
    /**
     * Public so a host can set it before onCreateView; arguments fill it only when it is still
     * null. It is saved under urlString.
     */
    public String url;
    /**
     * Filled by recordPageSource and used as the page source when source is empty.
     */
    private String defaultSource = "";
    private String source;
    /**
     * Must be assigned by the host before any page is reported, because emitUrl pushes into it
     * directly.
     */
    public Subject<Object> urlSubject;
    public ValidationListener hostListener;
    private Subscription subscription;
    private BaseWebViewClient webViewClient;
    public WebView webView;
    private ContractorAssistController authRepository;
    private SessionPreferences storeConfig;
    private PathResolver pathResolver;
    /**
     * Holds the pending header-loading work so that onPause can cancel it.
     */
    private DisposableBag disposables = new DisposableBag();

    // Forwards page URLs, except a reload of the current store login page for an authenticated user.
    private ActionCallback redirectCallback = new ActionCallback() {
        @Override
        public void call(Object value) {
            String url = (String) value;
            boolean isLoginUrl = WebViewFragment.this.webViewClient.isLoginUrl(WebViewFragment.this.url);
            // All four conditions must hold to drop a URL: a signed-in user, a current URL that is
            // both on a store domain and a login page, and a reported URL equal to it. For
            // example, a login page reloading itself for a signed-in user is not re-emitted, but
            // any other URL is.
            boolean ignoreRedirect = ServiceLocator.get(UserAuthenticatedUseCase.class).value() &&
                    WebViewFragment.this.storeConfig.isStoreDomain(WebViewFragment.this.url) &&
                    url.equals(WebViewFragment.this.url) &&
                    isLoginUrl;
            if (!ignoreRedirect) {
                WebViewFragment.this.emitUrl(url);
            }
        }
    };

    /**
     * Wraps the web-experience flag through OptionalFactory.of; it serves as the provider when
     * BaseWebViewClient is injected.
     */
    private static EmailValidationWrapper createFeatureFlags(boolean isWebExperience) {
        return OptionalFactory.of(isWebExperience);
    }

    /**
     * Exposed to page scripts under the name androidInterface.
     */
    private class JavascriptBridge {
        private JavascriptBridge() {
        }

        @JavascriptInterface
        public void userLogout(String str) {
            // The string argument is ignored; each call records the same fixed logout area.
            ServiceLocator.get(LogoutHandler.class).saveLogoutArea("CALLED FROM JAVA SCRIPT INTERFACE");
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentWebView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.authRepository = ServiceLocator.get(ContractorAssistController.class);
        this.storeConfig = ServiceLocator.get(SessionPreferences.class);
        this.pathResolver = ServiceLocator.get(PathResolver.class);
        // Reads the keys written by onSaveInstanceState, so a recreated fragment keeps its
        // already-rewritten URL, and the saved-state branch below does not rewrite it again.
        if (savedInstanceState != null) {
            this.source = savedInstanceState.getString("source");
            this.url = savedInstanceState.getString("urlString");
        }
    }

    @Override
    @SuppressLint({"JavascriptInterface"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String originalUrl;
        this.rootView = inflater.inflate(getLayoutId(), container, false);
        this.context = getActivity();
        this.webView = (WebView) this.rootView.findViewById(ViewIds.webView);
        WebSettings webSettings = this.webView.getSettings();
        // JavaScript must be on for page scripts to reach the androidInterface bridge.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        // With saved state, the WebView's own state is restored and the client and bridge are set
        // up again. The URL rewriting below runs only for a fresh view.
        if (savedInstanceState != null) {
            this.webView.restoreState(savedInstanceState);
            boolean isWebExperience = this.storeConfig.isStoreDomain(this.url) && BrandCode.lookup("CE") == BrandCode.CE;
            this.webViewClient = ServiceLocator.inject(BaseWebViewClient.class, null, () -> createFeatureFlags(isWebExperience)).getValue();
            this.webView.setWebViewClient(this.webViewClient);
            this.webView.setWebChromeClient(new WebChromeClient());
            this.webView.addJavascriptInterface(new JavascriptBridge(), "androidInterface");
        } else {
            // Intent data without LaunchCE falls back to the fragment arguments; with no arguments
            // nothing changes, and url keeps any value the host set.
            Uri data = getActivity().getIntent().getData();
            if (data == null || !data.toString().contains("LaunchCE")) {
                Bundle args = getArguments();
                if (args != null) {
                    // A URL set by the host before this point takes precedence over the argument.
                    if (this.url == null) {
                        this.url = args.getString("urlString", "");
                    }
                    this.source = args.getString("source", "");
                    recordPageSource();
                    // An explicit urlRedirect argument takes precedence; otherwise the store
                    // configuration supplies one for this URL, and a null result becomes empty.
                    String redirectPath = args.getString("urlRedirect", "");
                    if (redirectPath.isEmpty()) {
                        redirectPath = this.storeConfig.getRedirectPath(this.url);
                        if (redirectPath == null) {
                            redirectPath = "";
                        }
                    }
                    // When the store has a mapping for this URL, the first element of the pair
                    // replaces it.
                    Pair storeUrlConfig = this.storeConfig.getStoreUrlConfig(this.url);
                    if (storeUrlConfig != null) {
                        this.url = (String) storeUrlConfig.first;
                    }
                    String processedRedirectUrl = this.pathResolver.resolve(redirectPath);
                    if (this.storeConfig.getCartSession() == AccountType.E_COMMERCE && processedRedirectUrl != null && !processedRedirectUrl.equals("")) {
                        originalUrl = this.url;
                        this.url = originOf(this.url) + processedRedirectUrl + Utility.encodeBase64(this.url);
                    } else {
                        originalUrl = null;
                    }
                } else {
                    originalUrl = null;
                }
            } else {
                if (data.toString().contains("ECommerce")) {
                    // The text after the first value= marker, up to any later one, becomes the
                    // URL; without the marker, url keeps its current value.
                    String[] parts = data.toString().split("value=");
                    if (parts.length > 1) {
                        this.url = parts[1];
                    }
                    recordPageSource();
                    Pair storeUrlConfig = this.storeConfig.getStoreUrlConfig(this.url);
                    if (storeUrlConfig != null) {
                        this.url = (String) storeUrlConfig.first;
                    }
                    // Deep links only open pages on the store domains
                    if (this.url != null && !this.storeConfig.isStoreDomain(this.url)) {
                        // A null url makes onResume open the home page instead of loading
                        // anything.
                        this.url = null;
                    }
                    // Send store pages through the login page, which redirects back to them
                    if (this.storeConfig.getCartSession() == AccountType.E_COMMERCE &&
                            Utility.isOwnDomain(this.context, this.url) && !hasNoRewriteParam(this.url)) {
                        // A no_rewrite=true query parameter leaves the link unchanged; otherwise
                        // the Base64 of the deep-linked URL is appended after the resolved login
                        // path.
                        String origin = originOf(this.url);
                        originalUrl = this.url;
                        this.url = origin + this.pathResolver.resolve("/customer/account/login/?referer=") + Utility.encodeBase64(this.url);
                    } else {
                        originalUrl = null;
                    }
                } else {
                    // A LaunchCE link without ECommerce leaves url untouched.
                    originalUrl = null;
                }
            }
            // Follows the same rule as the saved-state branch: true only for a store-domain URL
            // when the CE brand lookup returns CE.
            boolean isWebExperience;
            if (!this.storeConfig.isStoreDomain(this.url)) {
                isWebExperience = false;
            } else if (BrandCode.lookup("CE") != BrandCode.CE) {
                isWebExperience = false;
            } else {
                isWebExperience = true;
            }
            // The client and bridge are attached here, before any load, which happens later in
            // onResume.
            this.webViewClient = ServiceLocator.inject(BaseWebViewClient.class, null, () -> createFeatureFlags(isWebExperience)).getValue();
            this.webView.setWebViewClient(this.webViewClient);
            this.webView.setWebChromeClient(new WebChromeClient());
            this.webView.addJavascriptInterface(new JavascriptBridge(), "androidInterface");
            // Tracking and store parameters are added only to a non-empty URL; originalUrl is null
            // unless one of the rewrites above ran.
            if (this.url != null && !this.url.isEmpty()) {
                String pageSource;
                // An explicit source takes precedence over the classified defaultSource.
                if (this.source != null && !this.source.isEmpty()) {
                    pageSource = this.source;
                } else {
                    pageSource = this.defaultSource;
                }
                this.url = DateUtils.buildTrackedUrl(this.url, originalUrl, this.authRepository.getAccountId(), pageSource);
                // The store id and code are read from the session preferences when the view is
                // created.
                this.url = DateUtils.buildStoreUrl(isEcommerceEnabled(), this.url,
                        ServiceLocator.get(SessionPreferences.class).getStoreId(),
                        ServiceLocator.get(SessionPreferences.class).getStoreCode());
                ServiceLocator.get(Logger.class).log("WebViewFragment", 'd', "Loading webpage: " + this.url);
            }
        }
        return this.rootView;
    }

    private boolean hasNoRewriteParam(String url) {
        // Only a value equal to true, ignoring case, counts; a missing parameter gives false.
        String noRewrite = Uri.parse(url).getQueryParameter("no_rewrite");
        return noRewrite != null && !noRewrite.isEmpty() && noRewrite.equalsIgnoreCase("true");
    }

    private boolean isEcommerceEnabled() {
        // Requires both a signed-in user and the CE brand.
        return ServiceLocator.get(UserAuthenticatedUseCase.class).value() &&
                BrandCode.lookup("CE") == BrandCode.CE;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Redirects are turned off and the page-URL subscription is dropped so that nothing
        // reaches urlSubject while paused. Clearing the disposables stops a pending header fetch
        // from loading the page after the pause.
        this.webViewClient.redirectEnabled = false;
        if (this.subscription != null) {
            this.subscription.unsubscribe();
        }
        this.disposables.clear();
        this.webViewClient.hideLoader();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no URL, the home page activity is started and the method returns before any
        // subscription, so redirectEnabled stays false.
        if (this.url == null || this.url.isEmpty()) {
            this.context.startActivity(new Intent(this.context, HomePageActivity.class));
            return;
        }
        this.webViewClient.redirectEnabled = true;
        // Subscribed anew on each resume, because onPause unsubscribes.
        this.subscription = this.webViewClient.pageUrls.subscribe(this.redirectCallback);
        if (this.hostListener != null) {
            this.hostListener.onFailure("");
        }
        logWebViewType(this.source);
        // Pages outside the app's own domain load immediately without headers; own-domain pages
        // wait for subscribeHeaders.
        if (!Utility.isOwnDomain(getActivity(), this.url)) {
            this.webView.loadUrl(this.url);
            return;
        }
        subscribeHeaders();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // The WebView state is saved together with the current URL and source; onCreate and
        // onCreateView restore them from the same bundle.
        this.webView.saveState(state);
        state.putString("source", this.source);
        state.putString("urlString", this.url);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    // Reduces a URL to its protocol and host; returns the input unchanged if it cannot be parsed.
    private String originOf(String urlString) {
        try {
            URL url = new URL(urlString);
            urlString = url.getProtocol() + "://" + url.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return urlString;
    }

    private void subscribeHeaders() {
        DisposableBag disposableBag = this.disposables;
        // Headers are built on the IO scheduler and the page loads on the main thread; keeping the
        // disposable in the bag lets onPause cancel it.
        disposableBag.add(buildAuthHeaders()
                .subscribeOn(IoSchedulers.io())
                .observeOn(MainSchedulers.mainThread())
                .subscribe(onHeadersReady(), onHeadersError()));
    }

    private Single<Map<String, String>> buildAuthHeaders() {
        Map<String, String> headers = new ArrayMap<>();
        // Connectivity is read once, when the header request is built, and passed to the token
        // lookup.
        boolean isConnected = new ConnectivityService().isConnected(this.context);
        // Without an auth header, the map stays empty and is emitted at once.
        if (this.storeConfig.usesAuthHeader()) {
            return this.authRepository.getAuthToken(isConnected).map(new Function<String, Map<String, String>>() {
                @Override
                public Map<String, String> apply(String authToken) {
                    // The token is stored under Authorization as returned, with no prefix added.
                    headers.put("Authorization", authToken);
                    return headers;
                }
            });
        }
        return Single.just(headers);
    }

    private Consumer<Map<String, String>> onHeadersReady() {
        WebViewFragment fragment = this;
        return headers -> fragment.loadUrlWithHeaders(headers);
    }

    private Consumer<Throwable> onHeadersError() {
        return throwable -> logLoadError(throwable);
    }

    private void loadUrlWithHeaders(Map<String, String> headers) throws Throwable {
        // The load is skipped when the fragment is detached or its activity is finishing or
        // destroyed, because the headers can arrive after the screen is gone.
        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            this.webView.loadUrl(this.url, headers);
        }
    }

    private static void logLoadError(Throwable throwable) throws Throwable {
        // Only the throwable's localized message is logged, and the page is not loaded.
        ServiceLocator.get(Logger.class).log("WebViewFragment", 'e', "onUrlWithExtraHeadersNotLoaded: " + throwable.getLocalizedMessage());
    }

    private void recordPageSource() {
        // The classification uses the current url and source, so callers set url first; the result
        // becomes the fallback page source and is sent as an analytics event.
        this.defaultSource = Utility.classifySource(this.url, this.source);
        ServiceLocator.get(AnalyticsController.class).trackEvent("Web View", this.defaultSource);
    }

    private void logWebViewType(String source) {
        if (!"Banner".equalsIgnoreCase(source) && !"card webview".equalsIgnoreCase(source) && !"Cart".equalsIgnoreCase(source)
                && !"shop webview".equalsIgnoreCase(source) && !"privacy webview".equalsIgnoreCase(source)) {
            "terms webview".equalsIgnoreCase(source);
        }
    }

    private void emitUrl(String url) {
        this.urlSubject.onNext(url);
    }
}
