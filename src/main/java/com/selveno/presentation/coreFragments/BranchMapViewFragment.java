/*
 * Shows branch locations as pins on a map and opens a branch details screen when a pin's info
 * window is tapped. When the map becomes ready it subscribes to the branch repository's
 * observables. Each lookup result replaces the branch list, clears the map, pins the preferred
 * branch if one is held, then pins up to 14 listed branches and centres the camera on the first.
 * Every pin carries the branch id as its title and the whole branch as JSON in its snippet, and
 * findBranch maps a tapped pin's title back to a branch. Subscriptions are cancelled in onPause
 * and renewed in onResume once a map exists, and the MapView gets the fragment's lifecycle calls
 * forwarded to it.
 */
package com.selveno.presentation.coreFragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import logging.Logger;

import app.locator.ServiceLocator;

import com.es.CEdev.customViews.BranchInfoWindowAdapter;
import com.es.CEdev.framework.BaseFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.selveno.domain.models.branchInformation.DataBranchInformation;
import com.selveno.presentation.activity.BranchInformationActivity;

import ha.CameraUpdates;
import ha.GoogleMapWrapper;
import ha.MapReadyListener;

import com.es.CEdev.utils.PermissionHelper;
import app.contractor.web.PinIconProvider;

import java.util.ArrayList;

import n3.LayoutIds;
import n3.StringIds;
import n3.ViewIds;

import callbacks.ActionCallback;

import rx.Subscription;

import app.contractor.BranchRepository;

import ja.MarkerWrapper;

/**
 * The fragment is its own map-ready, marker-click and info-window-click listener; onMapReady
 * registers it for the last two.
 */
public class BranchMapViewFragment extends BaseFragment implements MapReadyListener,
                                                                   GoogleMapWrapper.InfoWindowClickListener,
                                                                   GoogleMapWrapper.MarkerClickListener {
    public static final String TAG = BranchMapViewFragment.class.getSimpleName();
    View rootView;
    /**
     * Replaced with the filtered list on every lookup result. It starts empty, so findBranchInList
     * simply returns its fallback before any lookup arrives.
     */
    private ArrayList<DataBranchInformation> branches;
    private BranchRepository branchManager;
    /**
     * Seeded from the repository in onCreate and replaced by preferredBranchSuccessHandler.
     * findBranch checks it before the list.
     */
    private DataBranchInformation preferredBranch;
    private LinearLayout errorLayout;
    private TextView errorTextView;
    private ImageButton closeButton;
    private Subscription lookupSubscription;
    private Subscription failureSubscription;
    private Subscription refreshSubscription;

    private MapView mapView;
    private Subscription preferredBranchFailureSubscription;
    private Subscription preferredBranchSubscription;

    private Logger logger;

    /**
     * The marker currently drawn with the selected icon. It is reset to null whenever the map is
     * cleared, so a removed marker is never re-iconed.
     */
    private MarkerWrapper selectedMarker = null;

    /**
     * Null until onMapReady runs; onResume needs it to resubscribe.
     */
    private GoogleMapWrapper readyMap;

    public BranchMapViewFragment() {
        super();
        this.branches = new ArrayList<DataBranchInformation>();
    }

    /**
     * Scans the list in order and returns the first branch whose id matches ignoring case, so
     * "abc" matches "ABC". With no match it returns the caller's fallback rather than null.
     */
    private DataBranchInformation findBranchInList(String branchId, DataBranchInformation branch) {
        for (DataBranchInformation aBranch : this.branches) {
            if (branchId.equalsIgnoreCase(aBranch.branchId)) {
                return aBranch;
            }
        }
        return branch;
    }

    /**
     * The preferred branch is pinned separately from the list, so it is matched first and the list
     * is searched only otherwise.
     */
    private DataBranchInformation findBranch(String branchId, DataBranchInformation branch) {
        if (this.preferredBranch != null && branchId.equalsIgnoreCase(this.preferredBranch.branchId)) {
            return preferredBranch;
        } else {
            return findBranchInList(branchId, branch);
        }
    }

    public static BranchMapViewFragment newInstance() {
        return new BranchMapViewFragment();
    }

    /***
     * Init convenience views
     */
    private void initViews() {
        errorLayout = rootView.findViewById(ViewIds.errorLayout);
        errorLayout.setVisibility(View.GONE);
        errorTextView = rootView.findViewById(ViewIds.errorText);
        errorTextView.setText(getResources().getString(StringIds.selectBranchPrompt));
        closeButton = rootView.findViewById(ViewIds.closeButton);
        closeButton.setOnClickListener(hideErrorListener);
    }

    /**
     * Needs a non-empty list, because it reads index 0; the lookup handler checks size before
     * calling. Pins the first branch, moves the camera to it, lets addBranchMarkers pin the rest
     * from index 1, and turns on the my-location layer only when coarse location permission is
     * granted.
     */
    private void showBranchesOnMap(ArrayList<DataBranchInformation> singlePage, GoogleMapWrapper googleMap) {
        Gson gson = new Gson();
        String markerJSON;
        markerJSON = gson.toJson(singlePage.get(0));
        LatLng pinpointCoords = new LatLng( singlePage.get(0).latitude, singlePage.get(0).longitude);
        MarkerOptions markerOption = new MarkerOptions()
                .icon(PinIconProvider.defaultIcon())
                .position(pinpointCoords)
                .title(singlePage.get(0).branchId)
                .snippet(markerJSON);
        googleMap.addMarker(markerOption);
        // Zoom 7.0 is fixed, so every new lookup recentres at the same zoom on the first branch.
        googleMap.moveCamera(CameraUpdates
                .newLatLngZoom(pinpointCoords,7.0f));
        addBranchMarkers(singlePage, googleMap, gson);
        if (app.locator.ServiceLocator.get(PermissionHelper.class).isGranted("android.permission.ACCESS_COARSE_LOCATION")) {
            googleMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Starts at index 1 because showBranchesOnMap already pinned index 0. The cap of 14 limits the
     * list to 14 pins in total: 20 branches give indexes 1 to 13 here plus index 0, while 5
     * branches give indexes 1 to 4.
     */
    private void addBranchMarkers(ArrayList<DataBranchInformation> singlePage, GoogleMapWrapper googleMap,
                                  Gson gson) {
        int loopLimit;
        if(singlePage.size() > 14)
            loopLimit = 14;
        else
            loopLimit = singlePage.size();
        for (int i = 1; i < loopLimit; i++) {
            String json;
            MarkerOptions markerOption;
            json = gson.toJson(singlePage.get(i));
            LatLng latLng = new LatLng(singlePage.get(i).latitude, singlePage.get(i).longitude);
            markerOption = new MarkerOptions()
                    .icon(PinIconProvider.defaultIcon())
                    .position(latLng)
                    .title(singlePage.get(i).branchId)
                    .snippet(json);
            googleMap.addMarker(markerOption);
        }
    }

    // Establish subscriptions to repository boundaries
    private void subscribeToData(final GoogleMapWrapper googleMap) {
        // The callback casts the payload to a list of branches, so the lookup stream must emit
        // that type or the cast throws.
        lookupSubscription = branchManager.lookupObservable.subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object branchInfoObject) {
                branches = branchManager.filterBranches((ArrayList<DataBranchInformation>) branchInfoObject);
                logger.log(TAG, 'd', "lookupSuccessHandler");
                // Clearing first makes each lookup replace the pins instead of adding to them, and
                // it is why selectedMarker is dropped next.
                googleMap.clear();
                selectedMarker = null;
                Gson gson = new Gson();
                if (preferredBranch != null) {
                    String json = gson.toJson(preferredBranch);
                    LatLng lng = new LatLng(preferredBranch.latitude, preferredBranch.longitude);
                    MarkerOptions marker = new MarkerOptions()
                            .icon(PinIconProvider.defaultIcon())
                            .position(lng)
                            .title(preferredBranch.branchId)
                            .snippet(json);
                    googleMap.addMarker(marker);
                }
                // An empty result leaves only the preferred pin, if any, and leaves the camera
                // where it was.
                if(branches.size() > 0) {
                    showBranchesOnMap(branches, googleMap);
                }
            } } );
        preferredBranchSubscription = branchManager.preferredBranchObservable.subscribe(preferredBranchSuccessHandler);
        refreshSubscription = branchManager.refreshObservable.subscribe(refreshHandler);
        failureSubscription = branchManager.lookupFailureObservable.subscribe(lookupFailureHandler);
        preferredBranchFailureSubscription =
                branchManager.preferredBranchFailureObservable.subscribe(preferredBranchFailureHandler);
    }

    // Cancel all subscriptions
    private void unsubscribeAll() {
        // Each subscription is null-checked because onPause can run before onMapReady has ever
        // called subscribeToData.
        if (preferredBranchSubscription != null) {
            preferredBranchSubscription.unsubscribe();
        }
        if (preferredBranchFailureSubscription != null) {
            preferredBranchFailureSubscription.unsubscribe();
        }
        if (failureSubscription != null) {
            failureSubscription.unsubscribe();
        }
        if (lookupSubscription != null) {
            lookupSubscription.unsubscribe();
        }
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
        }
    }

    // Error handlers
    private ActionCallback<Object> lookupFailureHandler =
            new ActionCallback<Object>() {
                @Override
                public void call(Object errorData) {
                    // The payload must be an Exception; its message replaces the prompt text in
                    // the error banner, and the close button hides the banner again.
                    errorLayout.setVisibility(View.VISIBLE);
                    Exception error = (Exception) errorData;
                    errorTextView.setText(error.getMessage());
                    logger.logFlagged(TAG, 'e', "lookupFailureHandler " + error.getMessage(), true);
                }
            };

    private View.OnClickListener hideErrorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            errorLayout.setVisibility(View.GONE);
        }
    };

    private ActionCallback<Object> preferredBranchFailureHandler =
            new ActionCallback<Object>() {
                @Override
                public void call(Object errorData) {
                    errorLayout.setVisibility(View.VISIBLE);
                    // Unlike the lookup failure, this payload must be a String.
                    String error = (String) errorData;
                    errorTextView.setText(error);
                    logger.logFlagged(TAG, 'e', "preferredBranchFailureHandler " + error, true);
                }
            };

    private ActionCallback<Object> preferredBranchSuccessHandler =
            new ActionCallback<Object>() {
                @Override
                public void call(Object branchData) {
                    // Only the field is updated, through resolveBranch; the map is not redrawn, so
                    // the new preferred pin appears with the next lookup result.
                    preferredBranch = (DataBranchInformation) branchData;
                    preferredBranch = branchManager.resolveBranch(preferredBranch);
                    logger.log(TAG, 'd', "preferredBranchSuccessHandler");
                }
            };

    private ActionCallback<Object> refreshHandler = new ActionCallback<Object>() {
        @Override
        public void call(Object branchData) {
            // Only clears the repository's cache; the map keeps its pins until another lookup
            // result arrives.
            ServiceLocator.get(BranchRepository.class).clearCache();
        }
    };


    // Lifecycle methods

    @Override
    public void onCreate(final Bundle BundleDataFromActivity) {
        super.onCreate(BundleDataFromActivity);
        getActivity().getApplicationContext();
        this.logger = app.locator.ServiceLocator.get(Logger.class);
        this.branchManager = app.locator.ServiceLocator.get(BranchRepository.class);
        // Read here so a preferred pin and findBranch work before the repository's
        // preferred-branch stream has emitted.
        this.preferredBranch = branchManager.getPreferredBranch();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Map state is read from the nested "MapViewBundleKey" bundle that onSaveInstanceState
        // writes. getMapAsync(this) later calls onMapReady, which starts the data subscriptions.
        rootView = inflater.inflate(getLayoutResId(), container, false);
        Bundle mapViewBundle = null;
        if (bundle != null) {
            mapViewBundle = bundle.getBundle("MapViewBundleKey");
        }
        mapView = (MapView) rootView.findViewById(ViewIds.mapView);
        mapView.onCreate(mapViewBundle);
        mapView.getMapAsync(this);

        // initViews reads from rootView, so it must run after inflation.
        initViews();

        return rootView;
    }

    @Override
    public int getLayoutResId() {
        return LayoutIds.branch_map_view_layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reuses a nested bundle if one already exists, so the MapView always writes into the same
        // key that onCreateView reads back.
        Bundle mapViewBundle = outState.getBundle("MapViewBundleKey");
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle("MapViewBundleKey", mapViewBundle);
        }
        mapView.onSaveInstanceState(mapViewBundle);
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
        // Subscriptions are taken in onMapReady and again in onResume, and every one is cancelled here.
        unsubscribeAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // Resubscribes only once the map is ready and the earlier subscriptions were cancelled. On
        // the first resume the map may not be ready yet, and onMapReady subscribes instead.
        if (readyMap != null && lookupSubscription != null && lookupSubscription.isUnsubscribed()) {
            subscribeToData(readyMap);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onMapReady(GoogleMapWrapper googleMap) {
        googleMap.setMapType(1);
        googleMap.setInfoWindowAdapter(new BranchInfoWindowAdapter(getActivity()));
        googleMap.setOnInfoWindowClickListener(this);
        googleMap.setOnMarkerClickListener(this);
        // Stored before subscribing so a later onResume can resubscribe against the same map.
        readyMap = googleMap;
        subscribeToData(googleMap);
    }

    @Override
    public boolean onMarkerClick(MarkerWrapper wrapper) {
        // Restores the default icon on the previously selected pin, then marks this one. Returning
        // false leaves the click unconsumed.
        if (selectedMarker != null)
            selectedMarker.setIcon(PinIconProvider.defaultIcon());
        wrapper.setIcon(PinIconProvider.selectedIcon());
        selectedMarker = wrapper;

        return false;
    }

    @Override
    public void onInfoWindowClick(MarkerWrapper markerWrapper) {
        // The pin title is the branch id. A title that matches no branch yields a new empty
        // DataBranchInformation, which is still sent to the details screen.
        DataBranchInformation branchChosen = findBranch(markerWrapper.getTitle(),
                new DataBranchInformation());
        Intent intent = new Intent(getActivity(),
                BranchInformationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("currentFragment", "branchDetails");
        intent.putExtra("branchDetailsData", branchChosen);
        startActivity(intent);
    }
}
