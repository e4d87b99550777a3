/*
 * Hosts a WebViewFragment on a screen with refresh, forward and share menu items, and keeps its
 * own URL history from the fragment's URL stream. Each onResume builds a new fragment from the
 * intent extras and the latest URL in that history. When the fragment attaches, it gets a fresh
 * URL subject to which the history handler subscribes. Back moves the current page into
 * backHistory and loads the page before it, while forward reloads the page most recently left that
 * way. Every close goes through finish, which resets the web view manager.
 */
package com.selveno.presentation.activity;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.es.CE.R;
import com.es.CEdev.base.BaseActivity;
import com.es.CEdev.listeners.FragmentLifecycleListener;
import com.es.CEdev.managers.ProgressIndicator;
import com.es.CEdev.utils.AppServices;
import com.selveno.presentation.coreFragments.WebViewFragment;

import api.ValidationListener;
import subjects.Subject;

import rx.Subscription;

import java.util.ArrayList;

public class WebViewActivity extends BaseActivity implements FragmentLifecycleListener, ValidationListener {

	private static String TAG = "WebViewActivity";
	private Context context;
	private MenuItem refreshMenuItem;
	private MenuItem forwardMenuItem;
	private MenuItem shareMenuItem;
	private ArrayList<String> backHistory;
	private ArrayList<String> forwardHistory;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private WebViewFragment webViewFragment;
	private String currentUrl;

	private Subscription urlSubscription;

	/**
	 * forwardHistory lists loaded pages oldest first, and its last entry is the page on screen.
	 * backHistory holds pages left with back, most recent last. A URL equal to the last entry is
	 * not appended again, so a page reported twice is listed once.
	 */
	private rx.functions.Action1 urlHistoryHandler = new rx.functions.Action1() {
		@Override
		public void call(Object event) {
			String url = (String) event;
				if (!url.equals(getPreviousUrl())) {
					forwardHistory.add(url);
				}
		}
	};

	private MenuItem.OnMenuItemClickListener refreshClickListener = new MenuItem.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// getOriginalUrl is the URL first requested for the current page, before any
			// redirects, so refresh restarts from that request.
			webViewFragment.webView.loadUrl(webViewFragment.webView.getOriginalUrl());
			return false;
		}
	};

	private MenuItem.OnMenuItemClickListener forwardClickListener = new MenuItem.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(MenuItem item) {

			// Takes the most recent page left with back, and does nothing when none is left.
			// Example: forwardHistory [A, B] after back becomes [A] with backHistory [B]; forward
			// then loads B, which is appended again once reported.
			String requestedUrl = popForwardUrl();
			if (requestedUrl != null) {
				webViewFragment.webView.loadUrl(requestedUrl);
			}

			return false;
		}
	};

	private MenuItem.OnMenuItemClickListener shareClickListener = new MenuItem.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(MenuItem item) {

			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			// Shares the URL currently shown, through a system chooser with an empty title.
			sharingIntent.putExtra(Intent.EXTRA_TEXT, webViewFragment.webView.getUrl());
			sharingIntent.setType("text/plain");
			Intent chooserIntent = Intent.createChooser(sharingIntent, "");
			context.startActivity(chooserIntent);

			return false;
		}
	};

	@Override
	protected int getToolbarId() {
		return R.id.default_toolbar;
	}

	@Override
	public void onFragmentAttached(String tag)
	{
		// urlSubject is reassigned on every attach, so urlSubscription refers to the current
		// fragment. onStop ends it, and the next onResume builds a new fragment.
		if (urlSubscription != null) {
			urlSubscription.unsubscribe();
		}
		webViewFragment.urlSubject = Subject.create();
		urlSubscription = webViewFragment.urlSubject.subscribe(urlHistoryHandler);
	}

	/** The fragment reports itself resumed (attached) with onFailure. */
	@Override
	public void onFailure(String tag) {
		onFragmentAttached(tag);
	}

	@Override
	public void onSuccess(String tag) {
	}

	@Override
	public void onFragmentDetached(String tag) {

	}

	@Override
	public void onLoadingChanged(Boolean animateOut) {

	}

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		// Kept for the share listener and for finish.
		context = this;
		currentActivity = this;

		forwardHistory = new ArrayList<>();
		backHistory = new ArrayList<>();

		actionToolbar = (Toolbar) findViewById(getToolbarId());
		setupToolbar(actionToolbar);
		configureToolbar(false);

		// Up is shown with a cancel icon, and onOptionsItemSelected closes the screen when it is
		// tapped.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.cancel_white);

		// Replaces the shared progress indicator with one bound to this activity.
		AppServices.getInstance().setProgressIndicator(new ProgressIndicator(this));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				// Up closes the screen. Every selection returns false, so the other items rely on
				// their own click listeners.
				finish();
		}

		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.options_webview_menu, menu);

		refreshMenuItem = menu.findItem(R.id.i_refresh);
		refreshMenuItem.setOnMenuItemClickListener(refreshClickListener);

		forwardMenuItem = menu.findItem(R.id.i_forward);
		forwardMenuItem.setOnMenuItemClickListener(forwardClickListener);

		shareMenuItem = menu.findItem(R.id.i_share);
		shareMenuItem.setOnMenuItemClickListener(shareClickListener);

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		// On the first resume webViewFragment is null and currentUrl stays null. Later resumes
		// reopen the last page in forwardHistory.
		if (webViewFragment != null) {
			currentUrl = getPreviousUrl();
		}
		fragmentManager = getFragmentManager();
		showWebViewFragment();
	}

	/**
	 * Returns the last forwardHistory entry, which is the page on screen, or null when the list is
	 * empty.
	 */
	private String getPreviousUrl() {

		String previousUrl = null;
		if (forwardHistory != null && forwardHistory.size() > 0) {
			int lastItemIndex = forwardHistory.size() - 1;
			previousUrl = forwardHistory.get(lastItemIndex);
		}
		return previousUrl;
	}

	/**
	 * Moves the last forwardHistory entry to the end of backHistory, and does nothing when
	 * forwardHistory is empty.
	 */
	private void moveToForwardHistory() {

		if (forwardHistory != null && forwardHistory.size() > 0) {
			int lastItemIndex = forwardHistory.size() - 1;
			backHistory.add(forwardHistory.get(lastItemIndex));
			forwardHistory.remove(lastItemIndex);
		}
	}

	/**
	 * Removes and returns the last backHistory entry, so pages come back in reverse order of
	 * leaving, or returns null when none remain.
	 */
	private String popForwardUrl() {

		if (backHistory != null && backHistory.size() > 0) {
			int lastItemIndex = backHistory.size() - 1;
			String url = backHistory.get(lastItemIndex);
			backHistory.remove(lastItemIndex);
			return url;
		} else {
			return null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// Ends URL tracking, so pages loaded while stopped are not recorded in the history.
		if (urlSubscription != null) {
			urlSubscription.unsubscribe();
		}
	}

	@SuppressLint("CommitTransaction")
	private void showWebViewFragment() {

		// The url set after the arguments carries the restored page into the new fragment.
		webViewFragment = new WebViewFragment();
		webViewFragment.setArguments(getIntent().getExtras());
		webViewFragment.url = currentUrl;
		webViewFragment.hostListener = this;
		fragmentTransaction = fragmentManager.beginTransaction();
		showFragment(fragmentTransaction, webViewFragment, true, "WebViewFragment", R.id.frame_body);
	}

	@Override
	public void onBackPressed() {

		// With two or more entries, the current page moves to backHistory and the one before it
		// loads. If that load reports its URL again, the last-entry check keeps it from being listed
		// twice. With one entry, it is moved and the screen closes; with none (no page finished
		// loading yet), the screen closes too.
		if (forwardHistory.size() > 1) {
			// Example: forwardHistory [A, B, C] becomes [A, B], C goes to backHistory, and B
			// loads.
			moveToForwardHistory();

			String requestedUrl = getPreviousUrl();
			webViewFragment.webView.loadUrl(requestedUrl);

			return;

		} else {
			moveToForwardHistory();
			finish();
		}
	}

	@Override
	public void finish() {
		// The reset runs before super.finish on every close, including Up and back.
		AppServices.getInstance().getWebViewManager(context).reset();
		super.finish();
	}

}
