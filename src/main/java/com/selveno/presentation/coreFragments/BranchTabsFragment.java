/*
 * Hosts two tabs, a branch lookup list and the branch map, under a shared address search field.
 * Text entered with the Enter or Search key, or a string from the place suggestions stream, goes
 * to search. search subscribes to the SearchController's result and error streams and then asks it
 * to geocode the text. A usable latitude and longitude goes to the lookup fragment's
 * searchBranchesAt; anything else shows that fragment's no-branches state. Both child fragments
 * are built in onCreate and given to a FragmentPagerAdapter, and the view is inflated once and
 * reused.
 */
package com.selveno.presentation.coreFragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import logging.Logger;

import com.es.CEdev.framework.BaseFragment;
import com.google.android.libraries.places.compat.Places;
import com.google.android.material.tabs.TabLayout;
import com.lornelix.presentation.coreFragments.BranchLookupFragment;

import api.ValidationListener;

import app.contractor.web.AppUtils;
import app.contractor.web.FontLoader;
import app.contractor.web.LoadingIndicator;

import java.util.ArrayList;
import java.util.List;

import n3.ColorIds;
import n3.LayoutIds;
import n3.StringIds;
import n3.ViewIds;

import callbacks.ActionCallback;

import geocode.GeocodeResponse;

import qi.PlacesAutoCompleteAdapter;

import rx.Subscription;

import app.contractor.BranchRepository;
import app.contractor.SearchController;

public class BranchTabsFragment extends BaseFragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Typeface typeface;
    /**
     * The host activity, cast in onCreate, so a host that does not implement ValidationListener
     * throws ClassCastException there.
     */
    private ValidationListener hostCallbacks;
    private BranchLookupFragment lookupFragment;
    private BranchMapViewFragment mapFragment;
    private AutoCompleteTextView searchField;
    private ImageButton clearButton;
    public LinearLayout suggestionsLayout;
    private ImageButton searchButton;
    private Activity activity;
    public SearchController placesRepository;
    private PlacesAutoCompleteAdapter placesAdapter;
    private Subscription placesSubscription;
    private Subscription searchSubscription;
    private Subscription noResultsSubscription;
    /**
     * Copied into the lookup fragment's loadingIndicator during onCreate, so it must be assigned
     * before onCreate for the lookup fragment to receive it.
     */
    public LoadingIndicator lookupState;
    private Context appContext;
    /**
     * Cached so onCreateView returns the same view, with its tabs and listeners, when the
     * fragment's view is recreated.
     */
    private View rootView;

    /**
     * Uses rootView's window token, so it only works while the view is attached.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }


    /**
     * The arguments are not read here; onCreate passes them on to the lookup fragment.
     */
    public static BranchTabsFragment newInstance(Bundle data) {
        BranchTabsFragment mapsFragment = new BranchTabsFragment();
        mapsFragment.setArguments(data);
        return mapsFragment;
    }

    /**
     * Null or empty input does nothing. Both handlers are subscribed before the search starts so
     * no result can arrive unobserved. Either handler cancels both subscriptions after its first
     * delivery.
     */
    private void search(@Nullable String stringToSearch) {
        if (stringToSearch != null &&
                stringToSearch.length() > 0) {
            // Earlier handlers are dropped first so that a previous search's handlers cannot also
            // react to this search's answer.
            if (noResultsSubscription != null) {
                noResultsSubscription.unsubscribe();
            }
            if (searchSubscription != null) {
                searchSubscription.unsubscribe();
            }
            noResultsSubscription = placesRepository.addressError.subscribe(new ActionCallback<Object>() {
                @Override
                public void call(Object searchStringObj) {
                    lookupFragment.showNoBranches();
                    noResultsSubscription.unsubscribe();
                    searchSubscription.unsubscribe();
                }
            });
            searchSubscription = placesRepository.addressResult.subscribe(new ActionCallback<GeocodeResponse.result>() {
                @Override
                public void call(GeocodeResponse.result googleAddress) {
                    // Any missing piece of the geocode result, including a null latitude or
                    // longitude, counts as no match.
                    if ( googleAddress == null ||
                            googleAddress.geometry == null ||
                            googleAddress.geometry.location == null ||
                            googleAddress.geometry.location.latitude == null ||
                            googleAddress.geometry.location.longitude == null) {
                        lookupFragment.showNoBranches();
                    } else {
                        // Hides a leftover error from an earlier search before new results load.
                        lookupFragment.errorLayout.setVisibility(View.GONE);
                        lookupFragment.searchBranchesAt(
                                googleAddress.geometry.location.latitude,
                                googleAddress.geometry.location.longitude
                        );
                    }
                    searchSubscription.unsubscribe();
                    noResultsSubscription.unsubscribe();
                } } );
            placesRepository.searchAddressForLatLong(stringToSearch);
        }
    }

    /**
     * The emitted string is used directly as search text; the keyboard is hidden first, as on an
     * Enter press.
     */
    private ActionCallback<String> placesSuggestionHandler = new ActionCallback<String>() {
        @Override
        public void call(String placeID) {
            hideKeyboard();
            search(placeID);
        }
    };

    /**
     * Depends on tabLayout already holding the two tabs created by setupWithViewPager; otherwise
     * getTabAt returns null. Only the map label gets the unselected colour, because tab 0 starts
     * selected.
     */
    private void setupTabs() {
        RelativeLayout lookup = (RelativeLayout) LayoutInflater.from(getActivity())
                .inflate(LayoutIds.tab_item_layout, null);
        TextView lookupTitle = (TextView) lookup.findViewById(ViewIds.tabLabel);
        lookupTitle.setTypeface(typeface);
        lookupTitle.setText(getActivity().getResources().getString(StringIds.lookupTabTitle));
        lookupTitle.setContentDescription(appContext.getString(StringIds.lookupTabDescription));
        tabLayout.getTabAt(0).setCustomView(lookup);
        RelativeLayout map = (RelativeLayout) LayoutInflater.from(getActivity())
                .inflate(LayoutIds.tab_item_layout, null);
        TextView mapTitle = (TextView) map.findViewById(ViewIds.tabLabel);
        mapTitle.setTypeface(typeface);
        mapTitle.setText(getActivity().getResources().getString(StringIds.mapTabTitle));
        mapTitle.setContentDescription(appContext.getString(StringIds.mapTabDescription));
        mapTitle.setTextColor(AppUtils.getColorCompat(getActivity(), ColorIds.unselectedTabColor));
        tabLayout.getTabAt(1).setCustomView(map);
    }

    /**
     * Needs lookupFragment from onCreate, because the search button reuses its current-location
     * listener. The suggestions subscription taken here is the one that onPause cancels and
     * onResume renews.
     */
    private void setupSearch() {
        searchField = rootView.findViewById(ViewIds.searchField);
        searchField.setTypeface(typeface);
        searchField.setOnKeyListener(searchKeyListener);
        searchField.addTextChangedListener(searchTextWatcher);
        placesAdapter = new PlacesAutoCompleteAdapter(activity,
                Places.getGeoDataClient(appContext));
        placesSubscription = placesAdapter.suggestionsObservable.subscribe(placesSuggestionHandler);
        searchField.setAdapter(placesAdapter);
        searchField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        suggestionsLayout = rootView.findViewById(ViewIds.suggestionsLayout);
        clearButton = rootView.findViewById(ViewIds.clearButton);
        clearButton.setOnClickListener(clearClickListener);
        searchButton = rootView.findViewById(ViewIds.searchButton);
        searchButton.setOnClickListener(lookupFragment.useCurrentLocationListener);
    }

    /**
     * Clearing the text also fires the watcher, which swaps the buttons. The search button is
     * still shown here directly.
     */
    protected View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick( View v ) {
            searchField.setText("");
            searchButton.setVisibility(View.VISIBLE);
        }
    };

    /**
     * The clear and current-location buttons swap places: any text shows clear, and empty text
     * brings back the current-location button.
     */
    private final TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The lookup fragment's view, and so its errorLayout, may not exist yet when text
            // first changes.
            if(lookupFragment.errorLayout != null) {
                lookupFragment.errorLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(final Editable text) {
            if (text.length() >= 1) {
                clearButton.setVisibility( View.VISIBLE );
                searchButton.setVisibility( View.GONE );
            } else {
                clearButton.setVisibility( View.GONE );
                searchButton.setVisibility( View.VISIBLE );
            }
        }
        @Override
        public void beforeTextChanged(final CharSequence cs, final int start, final int count, final int after) {
            // unused
        }
    };

    /**
     * Enter and Search are consumed on both key down and key up, but the search runs only on up,
     * so one press searches once. Other keys pass through.
     */
    protected View.OnKeyListener searchKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER ||
                    keyCode == KeyEvent.KEYCODE_SEARCH) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    hideKeyboard();
                    // Trimming makes whitespace-only input empty, and search ignores empty input.
                    search(searchField.getText().toString().trim());
                }
                return true;
            }
            return false;
        }
    };

    @Override
    protected int getLayoutResId() {
        return LayoutIds.branch_tabs_layout;
    }

    @Override
    public void onCreate(final Bundle BundleDataFromActivity) {
        super.onCreate(BundleDataFromActivity);
        appContext = getActivity().getApplicationContext();
        activity = getActivity();
        // The same host reference receives the pause and resume notifications.
        this.hostCallbacks = (ValidationListener) getActivity();
        lookupFragment = BranchLookupFragment.newInstance(getArguments());
        mapFragment = BranchMapViewFragment.newInstance();
        // Copies the current reference, so a value assigned to lookupState later does not reach
        // the lookup fragment.
        lookupFragment.loadingIndicator = lookupState;
        typeface = FontLoader.getRegularFont(getActivity());
        Logger logger = app.locator.ServiceLocator.get(Logger.class);
        BranchRepository branchManager = app.locator.ServiceLocator.get(BranchRepository.class);
        placesRepository = app.locator.ServiceLocator.get(SearchController.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(getLayoutResId(), container, false);
        // The order of addFragment calls fixes the tab indexes: 0 is lookup and 1 is map, which is
        // what setupTabs and getTabAt rely on.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.addFragment(lookupFragment, getString(StringIds.lookupTabTitle));
        adapter.addFragment(mapFragment, getString(StringIds.mapTabTitle));

        viewPager = (ViewPager) rootView.findViewById(ViewIds.viewPager);
        // A limit of 2 keeps both pages alive, so the map fragment and its subscriptions stay
        // created while the lookup tab is showing.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);

        tabLayout = (TabLayout) rootView.findViewById(ViewIds.tabLayout);
        tabLayout.setSelectedTabIndicatorColor(AppUtils.getColorCompat(getActivity(), ColorIds.selectedTabColor));
        // Converts 3 dp to pixels, so a density of 2.0 gives 6 pixels.
        tabLayout.setSelectedTabIndicatorHeight((int) (3 * getResources().getDisplayMetrics().density));
        tabLayout.setTabTextColors(AppUtils.getColorCompat(getActivity(), ColorIds.unselectedTabColor),
                AppUtils.getColorCompat(getActivity(), ColorIds.selectedTextColor));
        tabLayout.setupWithViewPager(viewPager);

        setupTabs();
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        setupSearch();

        return rootView;
    }

    /**
     * Keeps fragments and titles in parallel lists, so position n gives both the page and its
     * title.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        public void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }

    }

    /**
     * Recolours the custom tab label; the cast to RelativeLayout depends on setupTabs having set
     * that view on every tab.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener
            = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            RelativeLayout linearLayout;
            TextView titleTextView;
            linearLayout = (RelativeLayout) tab.getCustomView();
            titleTextView = (TextView) linearLayout.findViewById(ViewIds.tabLabel);
            titleTextView.setTextColor(AppUtils.getColorCompat(getActivity(), ColorIds.selectedTabColor));
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            RelativeLayout linearLayout;
            TextView titleTextView;
            linearLayout = (RelativeLayout) tab.getCustomView();
            titleTextView = (TextView) linearLayout.findViewById(ViewIds.tabLabel);
            titleTextView.setTextColor(AppUtils.getColorCompat(getActivity(), ColorIds.unselectedTabColor));
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    // Lifecycle methods

    @Override
    public void onPause() {
        super.onPause();
        // The host receives onSuccess with this fragment's tag on pause, and onResume sends
        // onFailure.
        hostCallbacks.onSuccess(getTag());
        if (placesSubscription != null) {
            placesSubscription.unsubscribe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resubscribes only when the subscription is missing or cancelled, so the first resume
        // after setupSearch does not subscribe twice.
        if(placesSubscription == null || placesSubscription.isUnsubscribed()) {
            placesSubscription = placesAdapter.suggestionsObservable.subscribe(placesSuggestionHandler);
        }
        hostCallbacks.onFailure(getTag());
    }
}
