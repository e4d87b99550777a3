package com.es.CEdev.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.es.CEdev.listeners.FragmentLifecycleListener;

/**
 * A web page in the app. The page is initialUrl when set, else the "urlString" argument. Every
 * page that finishes loading is published on urlLoaded, and the listener hears about attach,
 * detach and loading.
 */
public class WebViewFragment extends Fragment {

    /** Addresses of the pages that finished loading; the host may replace it when attached. */
    public g.h.a_2<Object> urlLoaded = g.h.a_2.e();
    public WebView webView;
    /** Page to open instead of the "urlString" argument, for example after the screen returned. */
    public String initialUrl;
    public FragmentLifecycleListener listener;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (listener != null) {
                    listener.onLoadingChanged(true);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (listener != null) {
                    listener.onLoadingChanged(false);
                }
                if (url != null) {
                    urlLoaded.a_(url);
                }
            }
        });
        return webView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host subscribes to urlLoaded when told the fragment is attached, so it is told
        // before the first page can finish.
        if (listener != null) {
            listener.onFragmentAttached(getTag());
        }
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
            return;
        }
        String url = initialUrl;
        if (url == null || url.isEmpty()) {
            url = getArguments() != null ? getArguments().getString("urlString", "") : "";
        }
        if (!url.isEmpty()) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        if (listener != null) {
            listener.onFragmentDetached(getTag());
        }
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroyView();
    }
}
