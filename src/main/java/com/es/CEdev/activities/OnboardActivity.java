/*
 * Runs a three-step onboarding pager that settles the user's branch, then opens the home screen.
 * The first page leads to a location step: if the location permission is granted, the last cached
 * fix picks a branch; if it is refused, a typed postal code is geocoded and its coordinates pick
 * one. Either way the notifications page comes next, and its button waits on relay events from
 * RelayState to update the preferred branch and fetch application settings before navigating home.
 * The field currentPage decides what each button press means. Many paired Subscription fields let
 * each callback cancel itself and its partner so that only one answer is acted on.
 */
package com.es.CEdev.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.viewpager.widget.ViewPager;

import app.repository.RelayState;

import app.locator.ServiceLocator;

import com.es.CEdev.coreFragments.componentFragments.OnboardingPageFragment;
import com.google.android.material.tabs.TabLayout;
import com.selveno.domain.models.branchInformation.DataBranchInformation;

import app.deeplink.BrandCode;
import landing.LandingType;
import types.OnboardingStep;

import helpers.PermissionChecker;
import app.contractor.web.FontLoader;
import app.contractor.web.ImageLoader;
import preferences.AppPreferences;
import app.contractor.web.LocationProvider;
import app.contractor.web.Utility;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import res.ViewIds;
import res.LayoutIds;
import res.StringIds;
import res.DrawableIds;

import callbacks.ActionCallback;

import app.home.adapter.OnboardingPagerAdapter;

import geocode.GeocodeModels;

import rx.Subscription;

import app.contractor.SearchController;
import app.contractor.BranchRepository;
import app.contractor.AirshipController;
import app.contractor.EntitlementPopUpController;
import app.contractor.ContractorAssistController;

import network.ConnectivityService;
import analytics.Analytics;
import ui.AppNavigator;
import config.AppConstants;

public class OnboardActivity extends AppCompatActivity
{
	private Activity				activity;
	EditText								zipCodeInput;
	Button									primaryButton;
	Button									secondaryButton;
	private ContractorAssistController		userService;
	private LocationProvider				locationService;
	private PermissionChecker				permissionHelper;
	private EntitlementPopUpController			reviewHelper;
	private RelayState						relayState;
	private BranchRepository				branchService;
	private Subscription					locationSubscription;
	private Subscription					branchSubscription;
	private Subscription					branchErrorSubscription;
	private Subscription					userSubscription;
	private Subscription					secondarySubscription;
	private Subscription					firstSubscription;
	private Subscription					secondSubscription;	
	private Subscription					gpsSubscription;
	private Subscription					eventSubscription;
	private OnboardingPagerAdapter			pagerAdapter;
	private TextView						errorText;
	private LinearLayout					errorLayout;
	private ImageButton						closeButton;
	private Subscription					addressSubscription;
	private Subscription					addressErrorSubscription;
	private LinearLayout					progressLayout;
	private RelativeLayout					contentLayout;
	private TextView						titleText;
	private TextView						subtitleText;
	private TabLayout						tabLayout;
	private ViewPager						viewPager;
	
	/**
	 * Set true only in onLocationGranted; requestLocationBranch attaches its listeners but starts
	 * no lookup while this is false.
	 */
	boolean 								locationGranted = false;
	
	/**
	 * Holds the code from the loaded branch info, or "-1" once a lookup is skipped or errors out;
	 * branchLoadedCallback sends it as the preferred branch.
	 */
	private String              			branchCode;
	
	/**
	 * Drives onPrimaryClick and onSecondaryClick; advances FIRST_PAGE, then SECOND_PAGE_GPS or
	 * SECOND_PAGE_ZIPCODE, then THIRD_PAGE.
	 */
	OnboardingStep							currentPage = OnboardingStep.FIRST_PAGE;	
	/**
	 * Filled from the cached GPS fix or from the postal-code geocode and left at 0.0 if neither
	 * happens; sendSessionData derives the country code from them.
	 */
	private double							longitude;
	private double							latitude;

	
	/**
	 * Expects a Boolean from the connectivity stream: true shows the progress layout and hides the
	 * content, false does the reverse.
	 */
	private ActionCallback loadingCallback = new ActionCallback()
	{
		@Override
		public void call(Object obj)
		{
			if ((boolean) obj)
			{
				progressLayout.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.GONE);
			}
			else
			{
				progressLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
			}
		}
	};	
	
	/**
	 * Fires on the user-preference answer; it cancels both its own subscription and the error one
	 * so the partner callback cannot navigate a second time.
	 */
	private ActionCallback<Object> sessionCallback = new ActionCallback<Object>()
	{
		@SuppressLint("CommitTransaction")
		@Override
		public void call(Object arg)
		{
			userSubscription.unsubscribe();
			secondarySubscription.unsubscribe();
			goToHome();
		}
	};
	
	/**
	 * Error counterpart of sessionCallback: a failed preferred-branch update still ends onboarding
	 * at home.
	 */
	private ActionCallback<Object> homeOnSessionCallback = new ActionCallback<Object>()
	{
		@SuppressLint("CommitTransaction")
		@Override
		public void call(Object arg)
		{
			userSubscription.unsubscribe();
			secondarySubscription.unsubscribe();
			
			goToHome();
		}
	};
	
	/**
	 * Runs when the load relay emits after the notifications press. It drops both relay listeners,
	 * then attaches the user listeners before calling updateUserPreferredBranch so that reply is
	 * caught. If neither branch callback has run, branchCode is still null and String.valueOf
	 * passes the text "null".
	 */
	private ActionCallback<Object> branchLoadedCallback = new ActionCallback<Object>()
	{
		@SuppressLint("CommitTransaction")
		@Override
		public void call(Object arg)
		{
			firstSubscription.unsubscribe();
			secondSubscription.unsubscribe();
			userSubscription = userService.userPreferenceSubject.subscribe(sessionCallback);
			secondarySubscription = userService.branchErrorSubject.subscribe(homeOnSessionCallback);
			userService.updateUserPreferredBranch(String.valueOf(branchCode));
			
			// Requested in parallel with the branch update; it uses the latitude and longitude
			// stored during the location step.
			sendSessionData();
		}
	};
	
	/**
	 * The state relay's path skips the branch update and settings request and goes straight home.
	 */
	private ActionCallback<Object>	branchFailedCallback		= new ActionCallback<Object>()
															{
																@SuppressLint("CommitTransaction")
																@Override
																public void call(Object arg)
																{
																	firstSubscription.unsubscribe();
																	secondSubscription.unsubscribe();
																	
																	goToHome();
																}
															};
	
	/**
	 * Handles one branch answer per request by cancelling both branch listeners; a null result
	 * leaves branchCode as it was and saves nothing.
	 */
	private ActionCallback<Object>						branchInfoCallback		= new ActionCallback<Object>()
																				{
																					@SuppressLint("CommitTransaction")
																					@Override
																					public void call(
																							Object arg)
																					{
																						branchSubscription.unsubscribe();
																						branchErrorSubscription.unsubscribe();
																						if (arg != null)
																						{
																							DataBranchInformation branchInfo = (DataBranchInformation) arg;
																							branchCode = ((DataBranchInformation) arg).branchCode;
																							branchService.saveBranchInfo(branchInfo);
																						}
																					}
																				};
																				
	/**
	 * A branch error marks the code "-1" but, unlike skipBranchLookup, does not clear the stored
	 * branch.
	 */
	private ActionCallback<Object>						branchEmptyCallback		= new ActionCallback<Object>()
																				{
																					@SuppressLint("CommitTransaction")
																					@Override
																					public void call(
																							Object arg)
																					{
																						branchSubscription.unsubscribe();
																						branchErrorSubscription.unsubscribe();
																						branchCode = "-1";
																					}
																				};
	
	private View.OnClickListener			skipClickListener		= new View.OnClickListener()
																	{
																		@Override
																		public void onClick(View view)
																		{
																			onSecondaryClick();
																		}
																	};
	
	private View.OnClickListener			nextClickListener		= new View.OnClickListener()
																	{
																		@Override
																		public void onClick(View view)
																		{
																			onPrimaryClick();
																		}
																	};
	
	/**
	 * Consumes both the down and up events of Enter so the field never handles it, and hides the
	 * keyboard on the up event only.
	 */
	private View.OnKeyListener				enterKeyListener		= new View.OnKeyListener()
																	{
																		@Override
																		public boolean onKey(View v, int keyCode, KeyEvent event)
																		{
																			if (keyCode == KeyEvent.KEYCODE_ENTER)
																			{
																				if (event.getAction() == KeyEvent.ACTION_UP)
																				{
																					InputMethodManager input = (InputMethodManager) OnboardActivity.this
																							.getSystemService(Context.INPUT_METHOD_SERVICE);
																					
																					input.hideSoftInputFromWindow(
																							zipCodeInput.getWindowToken(),
																							0);
																				}
																				// Returning true here stops Enter from reaching the
																				// EditText's own handling.
																				return true;
																			}
																			return false;
																		}
																	};
																	
	private View.OnClickListener			closeClickListener		= new View.OnClickListener()
																	{
																		@Override
																		public void onClick(View view)
																		{
																			hideErrorBanner();
																		}
																	};
																	
	private void lookupZipCode(String zipCode)
	{
		// One answer per lookup: later geocodes (the branch lookup's) must not choose a branch here.
		addressSubscription = ServiceLocator.get(SearchController.class)
				.addressLiveEvent
				.subscribe
				(
					new ActionCallback<GeocodeModels.GeocodeResponse>()
					{
						@Override
						public void call(GeocodeModels.GeocodeResponse result)
						{
							addressSubscription.unsubscribe();
							addressErrorSubscription.unsubscribe();
							// If any link from the response to the two coordinates is missing, the
							// branch is skipped instead of querying with partial data.
							if ((result == null) || (result.data == null)
									|| (result.data.location == null)
									|| (result.data.location.latitude == null)
									|| (result.data.location.longitude == null))
								skipBranchLookup();
							else
								loadBranchByCoordinates(result.data.location.latitude.doubleValue(),
										result.data.location.longitude.doubleValue());
						}
					});
					
		// A geocode failure cancels both address listeners and falls back to no branch.
		addressErrorSubscription = ServiceLocator.get(SearchController.class).addressErrorLiveEvent.subscribe(new ActionCallback<Object>()
		{
			@Override
			public void call(Object arg0)
			{
				addressSubscription.unsubscribe();
				addressErrorSubscription.unsubscribe();
				skipBranchLookup();
			}
		});
		
		// Both listeners are attached before the search starts so an immediate reply still finds
		// them.
		ServiceLocator.get(SearchController.class).searchAddressForLatLong(zipCode);
	}

	/**
	 * Subscribes the branch callbacks first, then, only when location is granted, looks up a
	 * branch from the cached fix. With no cached fix the branch is skipped rather than waiting for
	 * updates.
	 */
	private void requestLocationBranch()
	{
		// request new branch
		branchSubscription = branchService.branchInfoSubject.subscribe(branchInfoCallback);
		branchErrorSubscription = branchService.branchErrorSubject.subscribe(branchEmptyCallback);
		
		if (locationGranted)
		{
			// just in case... let's check for a cached location
			Location lastLocation = ServiceLocator.get(LocationProvider.class).getLastLocation();
			if (lastLocation != null)
			{
				latitude = lastLocation.getLatitude();
				longitude = lastLocation.getLongitude();
				
				String division = null;
				String brand = null;

				// With brandCode equal to the CE code (ignoring case), "1HOM" goes in as the
				// brand; with the HM code it goes in as the division; for any other brand both
				// stay null.
				if (AppConstants.brandCode.equalsIgnoreCase(BrandCode.CE.toString()))
				{
					brand = "1HOM";
					branchService.loadBranchByLocation(latitude, longitude, division, brand);
				}
				else if (AppConstants.brandCode.equalsIgnoreCase(BrandCode.HM.toString()))
				{
					division = "1HOM";
					branchService.loadBranchByLocation(latitude, longitude, division, brand);
				}
				else
					branchService.loadBranchByLocation(latitude, longitude, division, brand);
				
			}
			else
				skipBranchLookup();
		}
	}
	
	/**
	 * Copies the geocoded point into this activity and into the repository's own latitude and
	 * longitude fields before fetching, so later readers of either see the same point.
	 */
	private void loadBranchByCoordinates(double latitude, double longitude)
	{
		branchSubscription = branchService.branchInfoSubject.subscribe(branchInfoCallback);
		branchErrorSubscription = branchService.branchErrorSubject.subscribe(branchEmptyCallback);
		this.latitude = latitude;
		this.longitude = longitude;
		branchService.latitude = latitude;
		branchService.longitude = longitude;
		branchService.fetchBranchByCoordinates(this.latitude, this.longitude);
	}
	
	/**
	 * Resolves every service before bindViews and the pager setup, because later listeners read
	 * these fields without further lookups.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.ONBOARDING);
		
		activity = this;
		userService = ServiceLocator.get(ContractorAssistController.class);
		locationService = ServiceLocator.get(LocationProvider.class);
		permissionHelper = ServiceLocator.get(PermissionChecker.class);
		reviewHelper = ServiceLocator.get(EntitlementPopUpController.class);
		relayState = ServiceLocator.get(RelayState.class);
		branchService = ServiceLocator.get(BranchRepository.class);
		
		bindViews();
		
		pagerAdapter = new OnboardingPagerAdapter(this, getSupportFragmentManager());

		tabLayout = findViewById(ViewIds.TAB_LAYOUT);
		
		viewPager = findViewById(ViewIds.VIEW_PAGER);
		viewPager.setAdapter(pagerAdapter);
		// swiping is blocked; pages only change through the buttons
		viewPager.setOnTouchListener
		(
			new View.OnTouchListener()
			{
				@Override
				public boolean 	onTouch(View view, MotionEvent motionEvent)
				{
					// Consuming every touch disables swiping, so the pager only moves through
					// advancePage.
					return true;
				}
			}
		);
		
		tabLayout.setupWithViewPager(viewPager);
		// Records in preferences that the first permission request has been reached.
		ServiceLocator.get(AppPreferences.class).setUserFirstPermissionRequestStorage(this, true);
		
		Analytics.track("Onboarding - Intro");
	}

	/**
	 * Pairs with onResume: the connectivity subscription lives only while the activity is in the
	 * foreground.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		unsubscribeEvents();
	}

	/**
	 * Only the first result is read, and anything other than DENIED counts as granted; a null or
	 * empty result array falls back to the postal-code page.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		if (grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_DENIED)
			onLocationGranted();
		else
			showZipPage();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		subscribeToEvents();
	}

	/**
	 * Stops location updates on every stop; the two subscriptions are created together in
	 * showLocationPage, so they are cancelled only when both exist.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		
		ServiceLocator.get(LocationProvider.class).removeLocationUpdates();			
		if (locationSubscription != null && gpsSubscription != null)
		{
			locationSubscription.unsubscribe();
			gpsSubscription.unsubscribe();
		}
	}

	/**
	 * Builds the settings request from the normalized device language, the country code at the
	 * stored coordinates, and the user and app ids held by userService.
	 */
	private void sendSessionData()
	{
		String lang = ContractorAssistController.normalizeLanguage(Locale.getDefault().getLanguage());
		String countryCode = Utility.getCountryCode(this.latitude, this.longitude);
		int userIdNumber = userService.getUserIdNumber();
		String appId = userService.getAppId();

		userService.fetchApplicationSettings(userIdNumber, appId, lang, countryCode);
	}
	
	/**
	 * Clears any saved branch and marks branchCode "-1" so the later preferred-branch update
	 * carries that value.
	 */
	private void skipBranchLookup()
	{
		branchService.clearBranch();
		branchCode = "-1";
	}
	
	/**
	 * The clear-task and new-task flags replace the whole back stack, so Back from home does not
	 * return to onboarding. The landing type HOME travels inside a nested bundle under
	 * "bundleKey".
	 */
	private void goToHome()
	{
		userService.storeAppVersion();
		ServiceLocator.get(AirshipController.class).setUserTags();
		Intent intent = ServiceLocator.get(AppNavigator.class).homePageIntent(this.getBaseContext());
		Bundle bundle = new Bundle();
		bundle.putSerializable("landingTypeKey", LandingType.HOME);
		intent.putExtra("bundleKey", bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivityForResult(intent, 0);
	}
	
	/**
	 * Moves one page forward with animation; this and the pager's initial page are the only ways
	 * the visible page changes.
	 */
	private void 	advancePage()
	{
		viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
	}
	
	/**
	 * Starts location updates, marks the permission as granted, attempts the branch lookup from
	 * the cached fix and moves on to notifications, all in that order.
	 */
	private void 	onLocationGranted()
	{
		ServiceLocator.get(LocationProvider.class).requestLocationUpdates();
		locationGranted = true;
		requestLocationBranch();
		showNotificationsPage();
	}
	
	/**
	 * Each step's primary press moves forward: intro to location, location to the permission
	 * request, postal code to validation and lookup, notifications to the wait for branch relays.
	 */
	private void						onPrimaryClick()
	{
		switch (currentPage)
		{
			case FIRST_PAGE:
			{
				showLocationPage();
			}
			break;
			
			case SECOND_PAGE_GPS:
			{
				requestLocationPermission();
			}
			break;
			
			case SECOND_PAGE_ZIPCODE:
			{
				// Lookup and page change happen together, so the geocode keeps running while the
				// notifications page is shown.
				if (isValidPostalCode(zipCodeInput.getText().toString()))
				{
					lookupZipCode(zipCodeInput.getText().toString());
					showNotificationsPage();
				}
				else
					showError(getResources().getString(StringIds.INVALID_ZIP_ERROR));
			}
			break;
			
			case THIRD_PAGE:
			{			
				// The rating dialog is shown first, then the relay listeners are attached;
				// whichever relay emits first decides the route home.
				showRatingDialog();
				firstSubscription = relayState.getLoadRelay().subscribe(branchLoadedCallback);
				secondSubscription = relayState.getStateRelay().subscribe(branchFailedCallback);
				
				// Reads whether notifications are enabled off the UI thread and records the result
				// in relayState.
				new Thread(() -> applyNotificationPermission()).start();
			}
			break;
			
			// Any step not handled above ends onboarding directly.
			default:
				goToHome();
			break;
		}
	}
	
	/**
	 * An already granted permission skips the system dialog; otherwise the answer arrives in
	 * onRequestPermissionsResult.
	 */
	private void 						requestLocationPermission()
	{
		if (permissionHelper.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))
			onLocationGranted();
		else
			permissionHelper.requestPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
	}
	
	/**
	 * Skipping the intro behaves like pressing next; skipping GPS opens the postal-code page;
	 * skipping the postal code drops the branch. On THIRD_PAGE it does nothing.
	 */
	private void						onSecondaryClick()
	{
		if (currentPage.equals(OnboardingStep.FIRST_PAGE))
			showLocationPage();
		else if (currentPage.equals(OnboardingStep.SECOND_PAGE_GPS))
			showZipPage();
		else if (currentPage.equals(OnboardingStep.SECOND_PAGE_ZIPCODE))
		{
			skipBranchLookup();
			showNotificationsPage();
		}
	}
	
	private void						showLocationPage()
	{
		Analytics.track("Onboarding - Location");
		// Whenever the location provider emits, the location permission is requested again.
		locationSubscription = ServiceLocator.get(LocationProvider.class).providerSubject.subscribe
		(
			new ActionCallback<Object>()
			{
				@Override
				public void call(Object arg)
				{
					permissionHelper.requestPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
				}
			}
		);
		
		// Pager and button changes come before currentPage is set, so the step is switched only
		// after the new page is showing.
		advancePage();
		secondaryButton.setVisibility(View.VISIBLE);
		primaryButton.setText(getResources().getString(StringIds.LOCATION_BUTTON_TEXT));
		primaryButton.setContentDescription(getApplicationContext().getString(StringIds.LOCATION_DESCRIPTION));
		currentPage = OnboardingStep.SECOND_PAGE_GPS;
		// Once location settings are satisfied, location updates are started.
		gpsSubscription = ServiceLocator.get(LocationProvider.class).settingsSatisfiedSubject.subscribe
		(
			new ActionCallback<Object>()
			{
				@Override
				public void call(Object arg)
				{
					locationService.requestLocationUpdates();
				}			
			}
		);
	}
	
	/**
	 * Reached from both the GPS and the postal-code paths; each advances the pager by one, from
	 * the second page to the third.
	 */
	private void						showNotificationsPage()
	{
		Analytics.track("Onboarding - Notifications");
		advancePage();
		currentPage = OnboardingStep.THIRD_PAGE;
		zipCodeInput.setVisibility(View.GONE);
		primaryButton.setVisibility(View.VISIBLE);
		primaryButton.setText(getResources().getString(StringIds.NOTIFICATIONS_BUTTON_TEXT));
		secondaryButton.setVisibility(View.GONE);
		primaryButton.setContentDescription(getApplicationContext().getString(StringIds.NOTIFICATIONS_DESCRIPTION));
	}
	
	private void						hideErrorBanner()
	{
		errorLayout.setVisibility(TextView.GONE);	
	}
	
	/**
	 * The banner stays visible until the close button calls hideErrorBanner.
	 */
	private void 						showError(String error)
	{
		errorText.setText(error);
		errorLayout.setVisibility(TextView.VISIBLE);
	}
	
	/**
	 * Must run before anything touches the views, since the listeners and the button text setters
	 * rely on these fields.
	 */
	private void						bindViews()
	{
		zipCodeInput = findViewById(ViewIds.ZIP_INPUT);
		
		// Brands other than CE get a numeric keyboard; CE keeps the layout's input type, which can
		// accept the letter-digit form below.
		if(!AppConstants.brandCode.equals(BrandCode.CE.toString()))
			zipCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);

		zipCodeInput.setOnKeyListener(enterKeyListener);
				
		primaryButton = findViewById(ViewIds.PRIMARY_BUTTON);
		primaryButton.setOnClickListener(nextClickListener);
		primaryButton.setContentDescription(getApplicationContext().getString(StringIds.PRIMARY_BUTTON_DESCRIPTION));
		
		secondaryButton = findViewById(ViewIds.SECONDARY_BUTTON);
		secondaryButton.setOnClickListener(skipClickListener);
				
		errorText = findViewById(ViewIds.ERROR_TEXT);
		errorLayout = findViewById(ViewIds.ERROR_LAYOUT);
		
		closeButton = findViewById(ViewIds.CLOSE_BUTTON);
		closeButton.setOnClickListener(closeClickListener);
		
		progressLayout = findViewById(ViewIds.PROGRESS_LAYOUT);
		contentLayout = findViewById(ViewIds.CONTENT_LAYOUT);
		
		titleText = findViewById(ViewIds.TITLE_TEXT);
		subtitleText = findViewById(ViewIds.SUBTITLE_TEXT);
			
    	// Both headings share the regular font loaded through FontLoader.
    	titleText.setTypeface(FontLoader.getRegularFont(this));
    	subtitleText.setTypeface(FontLoader.getRegularFont(this));		
	}
	
	/**
	 * Matches five digits with an optional dash and four digits, such as "12345" or "12345-6789",
	 * or letter, digit, letter, optional spaces, digit, letter, digit, with the first letter from
	 * the listed set, such as "K1A 0B1". The pattern is compiled again on every call.
	 */
	private boolean						isValidPostalCode(String code)
	{
		Pattern pattern = Pattern.compile("(^\\d{5}(-\\d{4})?$)|(^[ABCEGHJKLMNPRSTVXY]{1}\\d{1}[A-Z]{1} *\\d{1}[A-Z]{1}\\d{1}$)");
		Matcher matcher = pattern.matcher(code);
		return matcher.matches();
	}

	private void						applyNotificationPermission()
	{
		boolean permission = NotificationManagerCompat.from(this).areNotificationsEnabled();
		relayState.setNotificationGranted(permission);
	}
	
	/**
	 * Reuses the second pager page instead of advancing: it swaps that fragment's image and title
	 * in place and reveals the input and skip button.
	 */
	private void						showZipPage()
	{
		Analytics.track("Onboarding - Zip");
		OnboardingPageFragment fragment = pagerAdapter.pages.get(1);
		fragment.setImage(DrawableIds.ZIP_IMAGE);
		fragment.setInformation(getResources().getString(StringIds.ZIP_TITLE));
		currentPage = OnboardingStep.SECOND_PAGE_ZIPCODE;
		secondaryButton.setText(getResources().getString(StringIds.ZIP_SECONDARY_TEXT));
		secondaryButton.setVisibility(View.VISIBLE);
		zipCodeInput.setVisibility(View.VISIBLE);
		primaryButton.setText(getResources().getString(StringIds.ZIP_PRIMARY_TEXT));
	}
	
	/**
	 * Posts the waiting dialog through runOnUiThread; when called from a click handler, which is
	 * already on the UI thread, it runs immediately.
	 */
	private void						showRatingDialog()
	{
		this.runOnUiThread
		(
			new Runnable()
			{
				@Override
				public void run()
				{
					reviewHelper.showWaiting(activity);
				}
			}
		);
	}
	
	/**
	 * Delivers each connectivity emission to loadingCallback, which switches between the progress
	 * and content layouts.
	 */
	private void 						subscribeToEvents()
	{
		ConnectivityService connectivityInterface = ServiceLocator.get(ConnectivityService.class);
		
		eventSubscription = connectivityInterface.observe(this).subscribe(loadingCallback);
	}
	
	private void 						unsubscribeEvents()
	{
		if (eventSubscription != null)
			eventSubscription.unsubscribe();
	}
	
	/**
	 * The argument is unboxed, so it must not be null; when showing, the image is loaded and both
	 * it and the layout are raised above the other views.
	 */
	public void 						setSplashVisible(Boolean visible)
	{
		RelativeLayout splashLayout = findViewById(ViewIds.SPLASH_LAYOUT);
		if (visible)
		{
			ImageView splashImage = splashLayout.findViewById(ViewIds.SPLASH_IMAGE);
			ServiceLocator.get(ImageLoader.class).loadResourceId(activity, DrawableIds.SPLASH, splashImage);
			splashImage.bringToFront();
			splashLayout.setVisibility(View.VISIBLE);
			splashLayout.bringToFront();
		}
		else
			splashLayout.setVisibility(View.GONE);
	}
	
}
