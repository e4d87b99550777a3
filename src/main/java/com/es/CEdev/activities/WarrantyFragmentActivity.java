/*
 * Hosts the warranty entitlement flow in one frame: it opens on the search fragment and listens to
 * the event streams of the search and results fragments. It swaps in a results or service-history
 * fragment built from each event's map. onFragmentAttached subscribes resultHandler to the
 * attached fragment's stream, and onFragmentDetached ends that subscription. routeToFragment is
 * the single dispatch point for both the start screen and these events. The cart menu item opens
 * the store cart for non-guest users and records a sign-in event for guests.
 */
package com.es.CEdev.activities;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.es.CE.R;
import com.es.CEdev.base.BaseActivity;
import com.es.CEdev.enums.UserType;
import com.es.CEdev.fragments.EntitlementResultsFragment;
import com.es.CEdev.fragments.EntitlementSearchFragment;
import com.es.CEdev.fragments.warranty.details.EntitlementResultsServiceHistoryDetailFragment;
import com.es.CEdev.listeners.FragmentLifecycleListener;
import com.es.CEdev.utils.AnalyticsUtils;
import com.es.CEdev.utils.AppConfig;
import com.es.CEdev.utils.AppServices;

import java.util.Map;

public class WarrantyFragmentActivity extends BaseActivity implements FragmentLifecycleListener {

	private MenuItem cancelMenuItem;

	private FragmentManager fragmentManager;
	private Toolbar toolbar;

	private EntitlementSearchFragment searchFragment;
	private EntitlementResultsFragment resultsFragment;
	private EntitlementResultsServiceHistoryDetailFragment serviceHistoryFragment;
	private FragmentTransaction fragmentTransaction;

	private rx.Subscription searchSubscription;
	private rx.Subscription resultSubscription;

	/**
	 * Takes the Map<String, String> emitted by either fragment stream. When a map has both the
	 * "entitlementResult" and "serviceHistory" keys, the results route wins. A map with neither
	 * key changes nothing.
	 */
	private rx.functions.Action1 resultHandler = new rx.functions.Action1() {

		@Override
		public void call(Object event) {
			Map<String, String> data = (Map<String, String>) event;
			String detailManufacturer = data.get("detailManufacturerKey");
			String sentLastName = data.get("sentLastName");
			// Defaults to an empty string, so the service-history title and bundle get "" when the
			// key is absent. detailManufacturer and sentLastName stay null when their keys are
			// missing, because Map.get returns null.
			String warrantyResultSectionServiceDetail = "";
			if(data.containsKey("warrantyResultSectionServiceDetail"))
				warrantyResultSectionServiceDetail = data.get("warrantyResultSectionServiceDetail");
			if(data.containsKey("sentLastName"))
				sentLastName = data.get("sentLastName");
			if (data.containsKey("entitlementResult")) {
				// Example: {"entitlementResult": payload, "detailManufacturerKey": "M"} shows a
				// new results fragment with manufacturer "M" and a null last name.
				routeToFragment("entitlementResult", data.get("entitlementResult"), detailManufacturer, warrantyResultSectionServiceDetail, sentLastName);
			} else if (data.containsKey("serviceHistory")){
				routeToFragment("serviceHistory", data.get("serviceHistory"), detailManufacturer, warrantyResultSectionServiceDetail, sentLastName);
			}
		}
	};

	@Override
	@SuppressLint("CommitTransaction")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActivity = this;
		usesFragments = true;
		toolbar = (Toolbar) findViewById(getToolbarId());
		setupToolbar(toolbar);
		configureToolbar(true);
		logger = AppServices.getInstance().getLogger(this);
		fragmentManager = getFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		// Must run before routeToFragment, because showSearchFragment shows searchFragment and
		// onRequestPermissionsResult calls it.
		initFragments();
		// The empty strings fill arguments that the search route ignores.
		routeToFragment("entitlementSearch", "", "", "", "");
	}

	/**
	 * Matches intentValue without regard to case, and an unknown value does nothing. The
	 * entitlementResult argument carries the payload for both the results route and the
	 * service-history route.
	 */
	private void routeToFragment(String intentValue, String entitlementResult, String detailManufacturer, String warrantyResultSectionServiceDetail, String sentLastName) {
		if (intentValue.equalsIgnoreCase("entitlementSearch")) {
			showSearchFragment();
		}
		else if (intentValue.equalsIgnoreCase("entitlementResult")) {
			showResultsFragment(entitlementResult, detailManufacturer, sentLastName);
		}
		else if (intentValue.equalsIgnoreCase("serviceHistory")) {
			showServiceHistoryFragment(entitlementResult, warrantyResultSectionServiceDetail, detailManufacturer);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first grant result is checked, and an empty array leaves the search fragment
		// untouched. requestCode is not consulted, so any granted request notifies searchFragment.
		if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_DENIED) {
			searchFragment.onPermissionGranted();
		}
	}

	@SuppressLint("CommitTransaction")
	private void showSearchFragment(){
		fragmentManager = getFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		// searchFragment is the single instance from initFragments and is reused on every call.
		// The results and service-history fragments are created anew each time.
		showFragment(fragmentTransaction, searchFragment, true, "EntitlementSearchFragment", R.id.frame_body);
	}

	@SuppressLint("CommitTransaction")
	private void showResultsFragment(String entitlementResult, String detailManufacturer, String sentLastName) {
		// Each event gets a fresh fragment with its own arguments. Reassigning the field also
		// means onFragmentAttached subscribes to this newest instance.
		resultsFragment = new EntitlementResultsFragment();
		fragmentManager = getFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		Bundle bundle = new Bundle();
		// The payload is stored under "entitlementResultObject", not under the route name it
		// arrived with.
		bundle.putString("entitlementResultObject", entitlementResult);
		bundle.putString("detailManufacturerKey", detailManufacturer);
		bundle.putString("sentLastName", sentLastName);
		resultsFragment.setArguments(bundle);
		showFragment(fragmentTransaction, resultsFragment, false, "EntitlementResultsFragment", R.id.frame_body);
	}

	@SuppressLint("CommitTransaction")
	private void showServiceHistoryFragment(String entitlementResult, String warrantyResultSectionServiceDetail, String detailManufacturer) {
		// onFragmentAttached sets titles only for the search and result tags, so this call is what
		// titles the service-history screen.
		setToolbarTitle(warrantyResultSectionServiceDetail);
		serviceHistoryFragment = new EntitlementResultsServiceHistoryDetailFragment();
		fragmentManager = getFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putString("entitlementResultObject", entitlementResult);
		bundle.putString("warrantyResultSectionServiceDetail", warrantyResultSectionServiceDetail);
		bundle.putString("detailManufacturerKey", detailManufacturer);
		serviceHistoryFragment.setArguments(bundle);
		showFragment(fragmentTransaction, serviceHistoryFragment, false, "EntitlementResultsServiceHistoryDetailFragment", R.id.frame_body);
	}

	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public void onDestroy() {
		finish();
		super.onDestroy();
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.cancel_menu, menu);
		setupMenuItems(menu);
		return true;
	}

	private void setupMenuItems(Menu menu) {
		cancelMenuItem = menu.findItem(R.id.cancel_action);
		cancelMenuItem.setVisible(false);
		cartMenuItem = menu.findItem(R.id.shoppingCart);
		cartMenuItem.setVisible(true);
		// Returning false leaves the click unconsumed, so normal menu handling still runs after
		// the posted Runnable is queued.
		cartMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Guests are sent to sign in instead of the cart
						if (userManager.getUserType() != UserType.GUEST) {
							String url = AppConfig.storeUrl + "/checkout/cart/";
							openWebView(url, "/customer/account/login/referer/", "cart webview");
						} else {
							AnalyticsUtils.trackEvent(currentActivity, "signIn");
						}
					}
				});
				return false;
			}
		});
	}

	@Override
	public void onBackPressed() {
		// With an empty back stack the default back behaviour closes the screen. Otherwise the
		// latest back-stack entry is reverted instead.
		if (getFragmentManager().getBackStackEntryCount() == 0) {
			super.onBackPressed();
		} else {
			fragmentManager.popBackStack();
		}
	}

	private void initFragments() {
		searchFragment = new EntitlementSearchFragment();
		// These two instances are replaced by the show methods before they are displayed. Only
		// searchFragment is used as created here.
		resultsFragment = new EntitlementResultsFragment();
		serviceHistoryFragment = new EntitlementResultsServiceHistoryDetailFragment();
	}

	@Override
	public void onFragmentAttached(String tag) {
		if(tag.equals("entitlementSearch")) {
			// The handle is kept so onFragmentDetached can end it. A detach with this tag assumes
			// this attach came first.
			searchSubscription = searchFragment.searchResult.subscribe(resultHandler);
			setToolbarTitle(getResources().getString(R.string.entitlement_search_title));
		}
		else if(tag.equals("entitlementResult")) {
			setToolbarTitle(getResources().getString(R.string.entitlement_result_title));
			// Subscribes to whichever results fragment was created most recently by
			// showResultsFragment.
			resultSubscription = resultsFragment.resultSelected.subscribe(resultHandler);
		}
	}

	@Override
	public void onFragmentDetached(String tag) {
		if(tag.equals("entitlementSearch")) {
			searchSubscription.unsubscribe();
		}
		else if(tag.equals("entitlementResult")) {
			resultSubscription.unsubscribe();
		}
	}

	@Override
	protected int getToolbarId() {
		return R.id.default_toolbar;
	}

	@Override
	public void onLoadingChanged(Boolean loadingComplete) {

	}
}
