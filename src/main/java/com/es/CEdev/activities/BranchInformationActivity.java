/*
 * Shows a branch lookup page or a branch details page in one frame, chosen by a "LaunchCE" deep
 * link or by the "currentFragment" and "branchDetailsId" extras. Location-permission events from
 * PermissionHelper are subscribed in onResume and released in onPause. A granted permission copies
 * the last known GPS position into the shared BranchController, and the lookup page is shown again
 * either way. Picking a branch in lookup opens its details, while choosing a branch from either
 * page stores it in the controller and app state and emits on selectedBranchChanged.
 */
package com.es.CEdev.activities;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.es.CE.R;
import com.es.CEdev.base.BaseActivity;
import com.es.CEdev.controllers.BranchController;
import com.es.CEdev.fragments.BranchDetailsFragment;
import com.es.CEdev.fragments.BranchLookupFragment;
import logging.Logger;
import com.es.CEdev.listeners.FragmentListener;
import com.es.CEdev.models.branch.BranchDetails;
import com.es.CEdev.utils.AppServices;
import app.contractor.web.AppUtils;
import com.es.CEdev.utils.PermissionHelper;

import java.util.HashMap;

public class BranchInformationActivity extends BaseActivity implements FragmentListener {

    /**
     * Stays null unless the extras or a link set it, and onCreate then throws.
     */
    public String fragmentToShow;
    public BranchLookupFragment lookupFragment; public BranchDetailsFragment detailsFragment;
    private FragmentManager fragmentManager; private FragmentTransaction fragmentTransaction;
    private rx.Subscription lookupSubscription, branchSelectedSubscription;
    public PermissionHelper permissionHelper;
    private rx.Subscription locationSubscription, locationErrorSubscription, locationDeniedSubscription;
    private Location lastLocation;
    private LocationManager locationManager;
    public BranchController branchController;
    /**
     * branchId defaults to "", so the details page gets an empty id when none was supplied.
     */
    private String currentTag, branchId = "";
    private Context context;
    private Toolbar toolbar;
    private Logger logger;

    @Override
    protected int getToolbarId()
    {

        return R.id.default_toolbar;
    }

    @SuppressLint("CommitTransaction")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        currentActivity = this;
        context = getApplicationContext();
        isFrontFacing = true;

        toolbar = (Toolbar)findViewById(getToolbarId());
        setupToolbar(toolbar);

        setHomeButtonVisible(true);

        // Get logger
        logger = AppServices.getInstance().getLogger(context);

        branchController = AppServices.getInstance().getBranchController(context);

        //Set up permissions helper to get location
        permissionHelper = new PermissionHelper(this);

        //Get location manager
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // A link takes priority, and the extras are not read at all.
        if(hasLaunchIntent()){

            handleDeepLink(getIntent().getData());

        }else {

            // Log error if incoming Intent is empty, branch locator will not be able to show properly
            if (getIntent().getExtras() == null || getIntent().getExtras().isEmpty()) {

                logger.log("BranchInformationActivity", 'e', "Branch Information Intent Extras were empty.");

            } else {

                // Retrieve name of fragment to be shown
                if (getIntent().getExtras().getString("currentFragment") != null) {
                    fragmentToShow = getIntent().getExtras().getString("currentFragment");
                } else {
                    logger.log("BranchInformationActivity", 'e', "CURRENT_FRAGMENT_KEY empty.");
                }

                if (getIntent().getExtras().getString("branchDetailsId") != null) {
                    branchId = getIntent().getExtras().getString("branchDetailsId");
                } else {
                    logger.log("BranchInformationActivity", 'e', "BUNDLE_EXTRA_BRANCH_DETAILS_ID empty.");
                }

            }

        }

        // Initialize all fragments
        initFragments();

        // Set up fragment manager for displaying fragments
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        // Show the requested fragment
        if("branchDetails".equalsIgnoreCase(fragmentToShow)) {
            showBranchDetails(true, null);
        } else if("branchLookup".equalsIgnoreCase(fragmentToShow)){

            showBranchLookup(true);

        }else { // fragmentToShow returned unexpected string

            logger.log("BranchInformationActivity", 'e', "Branch Information fragmentToShow returned unexpected string.");
            throw new IllegalArgumentException("fragmentToShow returned unexpected string");
        }

    }

    private boolean hasLaunchIntent(){

        Uri data = getIntent().getData();
        return data != null && data.toString().contains("LaunchCE");
    }

    private void handleDeepLink(Uri data){

        // Matching is case-sensitive on the raw URI, and "Map" is tested before "BranchDetails".
        if(data.toString().contains("Map")){

            fragmentToShow = "branchLookup";

        }else if(data.toString().contains("BranchDetails")){

            fragmentToShow = "branchDetails";

            //Get value from query param
            HashMap<String, String> params = AppUtils.getQueryParams(data.toString().toLowerCase());
            branchId = params.get("q");

        }else{

            //Log an error
            logger.logAndReport("BranchInformationActivity", 'e', "Unhandled deeplink", true);

        }

    }

    @Override
    public void onResume(){

        super.onResume();
        // onResume and onPause pair up: unsubscribeEvents calls unsubscribe without null checks
        // and relies on these handles having been set.
        subscribeToEvents();
    }

    @Override
    public void onPause(){

        super.onPause();
        unsubscribeEvents();

    }

    @Override
    public void onFlagChanged(Boolean newFlag){

        //Do nothing
    }

    @Override
    public void onFragmentHidden(String tag){

        //Do nothing
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    public void onFragmentShown(String tag) {

        currentTag = tag;

        Fragment currentFragment = getFragmentManager().findFragmentByTag(currentTag);

        if(currentFragment instanceof BranchLookupFragment) {

            // Old handles are dropped before subscribing again, so showing lookup a second time
            // does not double the callbacks.
            if(lookupSubscription != null){ lookupSubscription.unsubscribe(); }
            if(branchSelectedSubscription != null){ branchSelectedSubscription.unsubscribe(); }
            lookupSubscription = lookupFragment.branchSelected.subscribe(branchSelectionAction);
            branchSelectedSubscription = lookupFragment.branchDetailsSelected.subscribe(branchDetailsAction);

            setToolbarTitle(getResources().getString(R.string.bu_lookup_flavor));
            updateBackgroundColor();
            toolbar.setTitle("");

        }else if(currentFragment instanceof BranchDetailsFragment) {

            setToolbarTitle(getResources().getString(R.string.bu_details_flavor));
            toolbar.setTitle("");
            if(branchSelectedSubscription != null){ branchSelectedSubscription.unsubscribe(); }
            // On the details page, branchSelected means choosing the branch (branchDetailsAction),
            // not opening details.
            branchSelectedSubscription = detailsFragment.branchSelected.subscribe(branchDetailsAction);


        }

    }

    private void updateBackgroundColor(){

        Integer result = getToolbarColor();
        // Recolouring is skipped when the base activity gives no toolbar colour or the lookup
        // header view does not exist yet.
        if(result != null && lookupFragment.headerView != null){
            lookupFragment.headerView.setBackgroundColor(getResources().getColor(result));
        }

    }

    @Override
    public void onBackPressed() {

        if (getFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {

            fragmentManager.popBackStack();

        }

    }

    @SuppressLint("CommitTransaction")
    private void showBranchLookup(boolean showOnStart) {
        if(!showOnStart) {
            // Clear the back stack
            clearBackStack();
        }

        fragmentManager = getFragmentManager();
        // Intent extras are copied into lookup only once, when it has no arguments and extras
        // exist; after a link launch there may be none.
        if (lookupFragment.getArguments() == null && getIntent().getExtras() != null) {
            lookupFragment.setArguments(getIntent().getExtras());
        }
        fragmentTransaction = fragmentManager.beginTransaction();
        showFragment(fragmentTransaction, lookupFragment, showOnStart, "BranchLookupFragment", R.id.frame_body);
    }

    @SuppressLint("CommitTransaction")
    private void showBranchDetails(boolean showOnStart, BranchDetails details) {
        if(!showOnStart) {
            // Clear the back stack
            clearBackStack();
        }

        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // Without a BranchDetails object, the id from the extras or the link is used; otherwise
        // the selected object's id and data are used.
        detailsFragment.branchId = (details == null)? branchId : details.id;
        detailsFragment.branchDetails = details;
        showFragment(fragmentTransaction, detailsFragment, showOnStart, "BranchDetailsFragment", R.id.frame_body);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Pass results to permission helper
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // A grant copies the last known GPS fix into the controller. If no fix is known, the
            // earlier coordinates stay, and lookup is shown again in both outcomes.
            case 200: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        permissionHelper.hasPermission(permissions[0]))
                {

                    lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if(lastLocation != null){
                        branchController.latitude = lastLocation.getLatitude();
                        branchController.longitude = lastLocation.getLongitude();
                    }

                    showBranchLookup(true);

                }else{

                    lastLocation = null;
                    showBranchLookup(true);

                }

            }

        }

    }

    private void subscribeToEvents(){

        locationSubscription = permissionHelper.permissionRequestEvent.subscribe(permissionRequestAction);
        locationErrorSubscription = permissionHelper.locationEvent.subscribe(locationFoundAction);
        locationDeniedSubscription = permissionHelper.locationErrorEvent.subscribe(locationFailedAction);

    }

    private void unsubscribeEvents(){

        locationSubscription.unsubscribe();
        locationErrorSubscription.unsubscribe();
        locationDeniedSubscription.unsubscribe();
        if(branchSelectedSubscription != null){
            branchSelectedSubscription.unsubscribe();
        }
    }

    private void clearBackStack() {

        // popBackStack only queues the pop, so the count stays fixed during the loop and one pop
        // is queued per entry.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();
        }

    }

    private void initFragments(){

        // Initialize Branch Lookup fragment and give it access to branch controller
        lookupFragment = new BranchLookupFragment();
        lookupFragment.branchController = branchController;

        // Initialize Branch Details fragment and give it access to branch controller
        detailsFragment = new BranchDetailsFragment();
        // branchId is read at this moment, after the extras or link have been parsed in onCreate.
        detailsFragment.branchId = branchId;
        detailsFragment.branchController = branchController;

    }

    private rx.functions.Action1 < Object > branchSelectionAction = new rx.functions.Action1<Object>() {

        @SuppressLint("CommitTransaction")
        @Override
        public void call(Object anObject) {

            showBranchDetails(false, (BranchDetails)anObject);
            // The lookup handle is dropped so a second pick cannot open details again;
            // onFragmentShown subscribes again when lookup returns.
            lookupSubscription.unsubscribe();

        }};

    private rx.functions.Action1 <Object> permissionRequestAction = new rx.functions.Action1<Object>() {
        @Override
        public void call(Object anObject) {

            permissionHelper.requestPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);

        }};

    private rx.functions.Action1 <Object> locationFoundAction = new rx.functions.Action1<Object>() {
        @Override
        public void call(Object anObject) {

            // Both location outcomes act the same: no position is kept, and lookup is shown again
            // without clearing the back stack.
            lastLocation = null;
            showBranchLookup(true);

        }};

    private rx.functions.Action1 <Object> locationFailedAction = new rx.functions.Action1<Object>() {
        @Override
        public void call(Object anObject) {

            lastLocation = null;
            showBranchLookup(true);

        }};

    private rx.functions.Action1 < Object > branchDetailsAction = new rx.functions.Action1<Object>() {

        @Override
        public void call(Object anObject) {

            //Clear search text
            if(lookupFragment != null) {
                lookupFragment.clearSearch = true;
            }

            // The selection is stored in the controller, the menu is reset, the id is saved in app
            // state and the header is recoloured. Only then does selectedBranchChanged emit true,
            // so listeners see the updated state.
            BranchDetails details = (BranchDetails)anObject;
            branchController.setSelectedBranch(details);

            // Reset menu
            AppServices.getInstance().getMenuHandler(currentActivity).resetMenu();
            AppServices.getInstance().getAppState(context).setSelectedBranchId(details.id);

            updateBackgroundColor();
            branchController.selectedBranchChanged.onNext(true);

        }};




}
