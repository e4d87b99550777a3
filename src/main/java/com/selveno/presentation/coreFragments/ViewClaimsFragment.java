/*
 * Builds a searchable list of claims from a local store, a remote feed or both, depending on two
 * boolean extras in the host activity's intent. onCreate reads those flags and the repository.
 * onCreateView sets up the search box and calls loadClaims, which converts local claims on a
 * worker thread and then builds the adapter and RecyclerView on the UI thread. When remote results
 * are on, claims that arrive later from the repository are converted the same way and added to the
 * adapter. Typing filters the adapter, and a tapped claim is pushed to itemClicks for the host to
 * handle.
 */
package com.selveno.presentation.coreFragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.framework.BaseFragment;
import com.urbanairship.UAirship;
import com.selveno.domain.models.claims.Claim;
import com.selveno.domain.models.claims.ClaimsItem;
import com.selveno.domain.models.claims.ClaimsModelData;

import api.ValidationListener;

import app.contractor.web.FontLoader;
import app.contractor.web.Utility;

import java.util.ArrayList;
import java.util.List;

import analytics.Analytics;

import n3.ColorIds;
import n3.DrawableIds;
import n3.LayoutIds;
import n3.StringIds;
import n3.ViewIds;

import callbacks.ActionCallback;

import app.adapters.list.ClaimsAdapter;

import app.locator.ServiceLocator;

import rx.Subscription;

import app.contractor.ClaimRepository;

import reactive.EventSubject;

import bindings.TextChangeObservable;

/**
 * Acts as its own adapter listener, so taps on list rows arrive in onClaimSelected.
 */
public class ViewClaimsFragment extends BaseFragment implements ClaimsAdapter.OnClaimSelectedListener {
    /**
     * Cast from the host activity in onCreate; it receives this fragment's name on pause and on
     * resume.
     */
    public ValidationListener activityCallbacks;
    private RecyclerView recyclerView;
    private ClaimsAdapter adapter;
    /**
     * Handed to each new ClaimsAdapter so that row taps call back into this fragment.
     */
    private ClaimsAdapter.OnClaimSelectedListener itemListener = this;
    private View rootView;
    private AutoCompleteTextView searchInput;
    private ImageButton filterButton;
    private Typeface typeface;
    /**
     * Emits the ClaimsItem of each tapped row; it is created in the constructor so subscribers can
     * attach before the view exists.
     */
    public EventSubject<Object> itemClicks;
    /**
     * Assigned from outside; onCreate subscribes only if it is already set, and each emission
     * reloads the list.
     */
    public EventSubject<Object> createSignal;
    Subscription triggerSubscription;
    Subscription claimsSubscription;
    private ClaimRepository claimsRepository;
    /**
     * Read from the intent extras in onCreate; with both flags false the list stays empty.
     */
    private boolean remoteResultsEnabled;
    private boolean localResultsEnabled;


    public ViewClaimsFragment() {
        super();
        this.itemClicks = EventSubject.create();
    }

    // Maps API claims to list items.
    private List<ClaimsItem> toClaimsItems(List<Claim> apiClaims) {
        // A null or empty input gives an empty list; otherwise each element, even a null one,
        // yields exactly one item, so the output size equals the input size.
        List<ClaimsItem> claims = new ArrayList<>();
        if(apiClaims != null && apiClaims.size() > 0) {
            for(Claim apiClaim : apiClaims) {
                // Status stays null when it is missing or empty, while every text field defaults
                // to an empty string.
                String status = null;
                String claimNumber = "";
                String customerName = "";
                String streetAddress = "";
                String serviceCompleteDate ="";

                // status
                if(apiClaim != null && apiClaim.claimDetails != null && apiClaim.claimDetails.status != null && !apiClaim.claimDetails.status.isEmpty()){
                    status = apiClaim.claimDetails.status;
                }

                // customer name, falling back to last name and then to the unit serial number
                if(apiClaim != null && apiClaim.customerDetails != null && apiClaim.customerDetails.companyName != null && !apiClaim.customerDetails.companyName.isEmpty()){
                    customerName = apiClaim.customerDetails.companyName;
                } else if(apiClaim != null && apiClaim.customerDetails != null && apiClaim.customerDetails.lastName != null && !apiClaim.customerDetails.lastName.isEmpty()) {
                    customerName = apiClaim.customerDetails.lastName;
                }else{
                    customerName = apiClaim != null ? apiClaim.unitDetails.serialNumber : "";
                    if (customerName == null) {
                        customerName = "";
                    }
                }

                // claim number
                if(apiClaim != null && apiClaim.claimDetails != null && apiClaim.claimDetails.claimNum != null) {
                    claimNumber = apiClaim.claimDetails.claimNum;
                }

                // address
                if(apiClaim != null && apiClaim.customerDetails != null && apiClaim.customerDetails.address != null && apiClaim.customerDetails.address.address1 != null) {
                    streetAddress = apiClaim.customerDetails.address.address1;
                }

                // service date
                if(apiClaim != null && apiClaim.serviceDetails != null &&
                        apiClaim.serviceDetails.serviceCompleteDate != null &&
                        getActivity() != null) {
                    // The date is formatted only while the fragment is attached, because
                    // formatting needs the activity; otherwise it stays empty.
                    serviceCompleteDate = Utility.formatApiDate(getActivity(), apiClaim.serviceDetails.serviceCompleteDate);
                }
                // Construct a claims item for each apiClaim.

                ClaimsItem claim = new ClaimsItem(
                        status,
                        customerName,
                        claimNumber,
                        streetAddress,
                        serviceCompleteDate
                );
                // Keeps the source claim on the item so that a selected row carries its full data
                // to itemClicks.
                claim.claim = apiClaim;
                claims.add(claim);
            }
        }
        return claims;
    }

    private void setupSearch() {
        searchInput = rootView.findViewById(ViewIds.claimsSearchInput);
        searchInput.setHint(getActivity().getResources().getString(StringIds.searchClaimsHint));
        searchInput.setTypeface(typeface);
        // The first emission is skipped, so only later changes to the text filter the adapter.
        TextChangeObservable.from(searchInput).skip(1).subscribe(new ActionCallback<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                adapter.getFilter().filter(charSequence);
            }
        });

        filterButton = rootView.findViewById(ViewIds.claimsFilterButton);
        filterButton.setImageResource(DrawableIds.filterIcon);
        filterButton.setColorFilter(Utility.getColorCompat(getActivity(), ColorIds.iconTint));
    }

    private void loadClaims() {
        // Local reads run off the UI thread; the posted step calls getActivity(), so the fragment
        // must still be attached when the read finishes.
        new Thread(new Runnable() { @Override public void run() {
                // Load local claims data on a worker thread
                List<ClaimsItem> items = new ArrayList<>();
                if (localResultsEnabled) {
                    items = toClaimsItems(claimsRepository.getLocalClaims());
                }
                // Copied into a final local so the UI-thread Runnable can capture it.
                final List<ClaimsItem> finalItems = items;

                // Construct the adapter, recyclerView, add the items to
                // the recyclerView, then if we have remote results enabled,
                // refresh the data once it's received.
                getActivity().runOnUiThread(new Runnable() { @Override public void run() {
                        // A new adapter is built on every load, replacing any earlier list
                        // contents with the local items.
                        adapter = new ClaimsAdapter(getActivity(), finalItems, itemListener);
                        recyclerView = (RecyclerView) rootView.findViewById(ViewIds.claimsList);
                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(UAirship.l());
                        recyclerView.setLayoutManager(mLayoutManager);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(adapter);

                        // If we have remote results, get them and load them after loading them locally.
                        if (remoteResultsEnabled) {
                            // Each remote batch is converted like the local claims and added with
                            // addItems after the local items are already showing.
                            claimsSubscription = claimsRepository.remoteClaims.subscribe(new ActionCallback<Object>() {
                                @Override public void call(Object o) {
                                    ClaimsModelData modelData = (ClaimsModelData) o;
                                    final List<ClaimsItem> finalItems = toClaimsItems(modelData.claimModelList);
                                    adapter.addItems(finalItems);
                                }
                            });
                            // Subscribing before requesting means results published in response to
                            // this request reach the callback.
                            claimsRepository.requestClaims(claimsRepository.getManufacturer());
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentViewClaims;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host activity must implement ValidationListener, otherwise this cast throws.
        activityCallbacks = (ValidationListener) getActivity();
        typeface = FontLoader.getRegularFont(getActivity());
        // Keys missing from the extras read as false.
        remoteResultsEnabled = getActivity().getIntent().getExtras().getBoolean("results_remotelly");
        localResultsEnabled = getActivity().getIntent().getExtras().getBoolean("results_locally");
        claimsRepository = ServiceLocator.get(ClaimRepository.class);

        if (createSignal != null) {
            triggerSubscription = createSignal.subscribe(new ActionCallback<Object>() {
                @Override
                public void call(Object o) {
                    loadClaims();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);

        setupSearch();
        // Loading starts only after the view is inflated, so rootView is set before the worker
        // thread posts back.
        loadClaims();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports this fragment's name to the host through onSuccess when it leaves the
        // foreground; onResume sends the same name through onFailure.
        activityCallbacks.onSuccess("ViewClaimsFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        activityCallbacks.onFailure("ViewClaimsFragment");
        Analytics.trackScreen("Warranty Claim List");
    }

    @Override
    public void onClaimSelected(ClaimsItem item) {
        Analytics.trackScreen("Warranty Claim Details Existing");
        // Hands the selected item to itemClicks subscribers after logging the details screen.
        this.itemClicks.onNext(item);
    }
}
