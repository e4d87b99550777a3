/*
 * Hosts two branch screens in one fragment container: a tabbed branch lookup and a branch details
 * view. onCreate gets its services from ServiceLocator and reads the target screen and branch id
 * from a deep link or, failing that, from intent extras. It then builds both fragments once and
 * shows one; an unrecognised screen name throws. Later intents switch screens through onNewIntent,
 * reusing the same fragment instances. While resumed, the activity listens to the permission
 * checker's granted, denied and rationale streams, and the result for request code 200 copies the
 * last known GPS position into the branch repository before the lookup is shown.
 */
package com.selveno.presentation.activity;

import app.drawer.BaseMenuActivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.contractor.BranchRepository;
import app.contractor.ContractorAssistController;

import logging.Logger;

import app.locator.ServiceLocator;

import com.selveno.domain.models.branchInformation.DataBranchInformation;
import com.selveno.presentation.coreFragments.BranchDetailsFragment;
import com.selveno.presentation.coreFragments.BranchTabsFragment;

import api.ValidationListener;

import helpers.ActionListener;
import helpers.PermissionChecker;
import helpers.QueryParser;
import app.contractor.web.Utility;

import java.util.Locale;
import java.util.Map;

import resources.StringIds;
import resources.ViewIds;

import callbacks.ActionCallback;

import rx.Subscription;

public class BranchInformationActivity extends BaseMenuActivity implements ValidationListener, ActionListener {

    /**
     * Screen name, "branchLookup" or "branchDetails"; onCreate and onNewIntent compare it
     * case-insensitively, and onCreate throws for any other value, null included.
     */
    public String currentFragment;
    public BranchRepository branchService;
    public PermissionChecker permissionHelper;
    public BranchTabsFragment branchTabsFragment;
    DataBranchInformation branchDetailsData;
    public BranchDetailsFragment branchDetailsFragment;
    private Subscription permissionSubscription;
    private Context appContext;
    private Toolbar toolbar;
    private LocationManager locationManager;
    private Location lastLocation;
    private ContractorAssistController settingsService;
    /**
     * Starts empty and is replaced by the "branchDetailsId" extra or the deep-link "q" value;
     * showBranchDetails falls back to it when no data object is passed.
     */
    private String branchDetailsId = "";
    private Logger activityLogger;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private String currentFragmentTag;
    private Subscription gpsUpdateSubscription;
    private Subscription networkUpdateSubscription;
    private Subscription locationFallbackSubscription;
    /**
     * Runs on each granted event and requests ACCESS_FINE_LOCATION through the permission checker;
     * the outcome arrives in onRequestPermissionsResult.
     */
    private ActionCallback<Object> permissionGrantedAction = new ActionCallback<Object>() {
        @Override
        public void call(final Object permission) {
            permissionHelper.requestPermission(activity,Manifest.permission.ACCESS_FINE_LOCATION);
        }
    };
    /**
     * Subscribed to the denied stream in subscribeLocation; it drops any stored location and shows
     * the lookup as a back-stack entry.
     */
    private ActionCallback<Object> gpsUpdateAction = new ActionCallback<Object>() {
        @Override
        public void call(final Object location) {
            lastLocation = null;
            showBranchLookup(true);
        }
    };
    /**
     * Subscribed to the rationale stream; it has the same effect as the denied handler.
     */
    private ActionCallback<Object> networkUpdateAction = new ActionCallback<Object>() {
        @Override
        public void call(final Object location) {
            lastLocation = null;
            showBranchLookup(true);
        }
    };

    /**
     * popBackStack only queues a pop, so the entry count does not drop while the loop runs, and
     * one pop is queued for each entry that existed at the start.
     */
    private void clearBackStack(){
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();
        }
    }

    /**
     * The lookup fragment gets the launch bundle (extras, or an empty bundle), and both fragments
     * get this activity as their callback target; the details id copied here is overwritten by
     * showBranchDetails before every display.
     */
    private void initFragments(Bundle bundle){
        branchTabsFragment = BranchTabsFragment.newInstance(bundle);
        branchTabsFragment.lookupState = this;

        branchDetailsFragment = new BranchDetailsFragment();
        branchDetailsFragment.branchId = branchDetailsId;
        branchDetailsFragment.branchRefresh = this;
        branchDetailsFragment.branchManager = branchService;
    }

    /**
     * Matches substrings of the whole URI case-sensitively, and "Map" is tested first, so a link
     * containing both words opens the lookup. The query is parsed from the lowercased URI, so the
     * key is looked up as "q" and the id comes from lowercased text. Any other link is only
     * logged, which leaves currentFragment unset and makes onCreate throw.
     */
    private void handleDeepLink(Uri deepLink){
                if (deepLink.toString().contains("Map")) {
                    currentFragment = "branchLookup";
                } else if (deepLink.toString().contains("BranchDetails")){
                    currentFragment = "branchDetails";
                    Map<String, String> deepLinkParams =
                            QueryParser.parseQueryParams(deepLink.toString().toLowerCase(Locale.getDefault()));

                    branchDetailsId = deepLinkParams.get("q");
                } else {
                    activityLogger.logFlagged("BranchInformationActivity", 'e', "Unhandled deeplink", true);
                }
    }

    /**
     * When not stacking, the back stack is cleared first; the id comes from the data object when
     * one is given, otherwise from branchDetailsId. The fragment is tagged
     * "BranchDetailsFragment", the tag onFailure looks up.
     */
    @SuppressLint("CommitTransaction")
    private void showBranchDetails(boolean addToBackStack, DataBranchInformation dataBranchInformation){
        if(!addToBackStack){ clearBackStack(); }
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        branchDetailsFragment.branchId = dataBranchInformation == null ? branchDetailsId : dataBranchInformation.id;
        branchDetailsFragment.branchInformation = dataBranchInformation;
        replaceFragment(fragmentTransaction, branchDetailsFragment, addToBackStack, "BranchDetailsFragment", ViewIds.fragmentContainer);
    }

    /**
     * Same flow as showBranchDetails, but it places the lookup fragment under the tag
     * "BranchLookupFragment".
     */
    @SuppressLint("CommitTransaction")
    private void showBranchLookup(boolean addToBackStack){
        if(!addToBackStack){ clearBackStack(); }
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        replaceFragment(fragmentTransaction, branchTabsFragment, addToBackStack, "BranchLookupFragment", ViewIds.fragmentContainer);
    }

    @Override
    protected int getToolbarId() {
        return ViewIds.toolbar;
    }

    // Opens the branch lookup and closes the activity once a result is chosen.
    public static Intent createLookupIntent(Context context){
        Intent intent = new Intent(context, BranchInformationActivity.class);
        intent.putExtra("closeOnResultKey", true);
        intent.putExtra("currentFragment", "branchLookup");
        intent.putExtra("branchLookupSettings", 111);
        return intent;
    }

    /**
     * With nothing stacked, the default back handling runs; otherwise one entry is popped through
     * the field, which holds the support fragment manager after onCreate.
     */
    @Override
    public void onBackPressed(){
        FragmentManager fm = getSupportFragmentManager();
        if(fm.getBackStackEntryCount() == 0)
            {
                super.onBackPressed();
            } else {
                fragmentManager.popBackStack();
            }
    }

    @Override
    @SuppressLint("CommitTransaction")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.settingsService = ServiceLocator.get(ContractorAssistController.class);
        activity = this;
        appContext = getApplicationContext();
        menuCreated = true;
        toolbar = (Toolbar) findViewById(getToolbarId());
        setToolbar(toolbar);

        // The navigation drawer is set up only outside the test environment.
        if (!settingsService.isTestEnvironment()) {
            setupDrawer(true);
        }

        activityLogger = ServiceLocator.get(Logger.class);
        branchService = ServiceLocator.get(BranchRepository.class);
        permissionHelper = ServiceLocator.get(PermissionChecker.class);
        locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);

        // A valid deep link takes priority over extras; when there is neither, the error is only
        // logged and currentFragment stays null, which leads to the throw below.
        Uri deeplink = getIntent().getData();
        if (Utility.isValidUri(deeplink)){
            handleDeepLink(deeplink);
        }
        else if (getIntent().getExtras() == null || getIntent().getExtras().isEmpty()) {
            activityLogger.log("BranchInformationActivity", 'e', "Branch Information Intent Extras were empty.");
        } else {
            if (getIntent().getExtras().getString("currentFragment") != null)
                currentFragment = getIntent().getExtras().getString("currentFragment");
            else
                activityLogger.log("BranchInformationActivity", 'e', "CURRENT_FRAGMENT_KEY empty.");
            if (getIntent().getExtras().getString("branchDetailsId") != null)
                branchDetailsId = getIntent().getExtras().getString("branchDetailsId");
            else
                activityLogger.log("BranchInformationActivity", 'e', "BUNDLE_EXTRA_BRANCH_DETAILS_ID empty.");
        }

        resolveMarketColor();

        initFragments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        // Both initial screens are shown with addToBackStack true, so the first screen is itself a
        // back-stack entry.
        if ("branchDetails".equalsIgnoreCase(currentFragment)) {
            showBranchDetails(true, null);
        } else if ("branchLookup".equalsIgnoreCase(currentFragment)){
            showBranchLookup(true);
        } else {
            activityLogger.log("BranchInformationActivity", 'e', "Branch Information fragmentToShow returned unexpected string.");
            throw new IllegalArgumentException("fragmentToShow returned unexpected string");
        }
    }

    /**
     * Intents without extras are ignored. Both screens are shown with the back stack cleared, and
     * details use the "branchDetailsData" parcelable, so its id wins over branchDetailsId when
     * present.
     */
    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);

        Bundle extras = intent.getExtras();

        if (extras != null){
            currentFragment = extras.getString("currentFragment");
            if (currentFragment.equalsIgnoreCase("branchDetails")){
                branchDetailsData = extras.getParcelable("branchDetailsData");
                showBranchDetails(false, branchDetailsData);
            }
            else if (currentFragment.equalsIgnoreCase("branchLookup")){
                showBranchLookup(false);
            }
        }
    }

    /**
     * resolveMarketColor yields a color resource id or null; the color is applied only once the
     * lookup fragment's suggestions layout exists.
     */
    @Override
    public void onAction() {
        Integer color = resolveMarketColor();
        if(color != null && branchTabsFragment.suggestionsLayout != null) {
           branchTabsFragment.suggestionsLayout.setBackgroundColor(getResources().getColor(color));
        }
    }

    @Override
    public void onSuccess(String tag) {

    }

    /**
     * Finds the fragment by the reported tag, sets the screen title through showTitle and blanks
     * the toolbar's own title; for the lookup it also reapplies the market color.
     */
    @Override
    public void onFailure(String tag) {
        currentFragmentTag = tag;

        Fragment claimsFragment = getSupportFragmentManager().findFragmentByTag(currentFragmentTag);

        if (claimsFragment instanceof BranchTabsFragment) {
            showTitle(getResources().getString(StringIds.branchLookupTitle));
            onAction();
            toolbar.setTitle("");
        } else if (claimsFragment instanceof BranchDetailsFragment){
            showTitle(getResources().getString(StringIds.branchDetailsTitle));
            toolbar.setTitle("");
        }
    }

    @Override
    public void onAuthChanged(Boolean isAuthenticated) {

    }

    @Override
    public void onPause() {
        super.onPause();
        unsubscribeAll();
    }

    /**
     * The permission checker sees every result first; only code 200 is acted on here. On a grant,
     * the repository's latitude and longitude are updated only when GPS has a last known fix,
     * otherwise they keep their previous values; both outcomes show the stacked lookup.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionHelper.handleResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 200:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && permissionHelper.hasPermission(permissions[0])){
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (lastLocation != null) {
                        branchService.latitude = lastLocation.getLatitude();
                        branchService.longitude = lastLocation.getLongitude();
                    }

                    showBranchLookup(true);
                } else {
                    lastLocation = null;
                    showBranchLookup(true);
                }
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onResume() {
        super.onResume();
        subscribeLocation();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Each call replaces all three fields, which unsubscribeAll releases again in onPause. The
     * field names do not match the streams: the first holds granted events, the second denied
     * events and the third rationale events.
     */
    private void subscribeLocation(){
        gpsUpdateSubscription = permissionHelper.grantedEvents.subscribe(permissionGrantedAction);
        networkUpdateSubscription = permissionHelper.deniedEvents.subscribe(gpsUpdateAction);
        locationFallbackSubscription = permissionHelper.rationaleEvents.subscribe(networkUpdateAction);
    }

    /**
     * The three location subscriptions are set in onResume, which always precedes onPause;
     * permissionSubscription is null-checked before release.
     */
    private void unsubscribeAll() {
        gpsUpdateSubscription.unsubscribe();
        networkUpdateSubscription.unsubscribe();
        locationFallbackSubscription.unsubscribe();

        if(permissionSubscription != null){
            permissionSubscription.unsubscribe();
        }
    }
}
