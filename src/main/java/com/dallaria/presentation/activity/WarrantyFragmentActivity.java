/*
 * Runs the warranty lookup flow inside one container, moving from a search form to a tabbed
 * results screen and then to a service-history detail screen. onCreate shows the search fragment
 * first. After that, fragments post maps of string keys that navigationCallback reads and routes
 * through navigateTo to the matching show method, which places a fragment built with a Bundle into
 * fragment_container. Subscriptions to a fragment's event stream are opened in onFailure and
 * closed in onSuccess; the results fragment calls these as it resumes and pauses, so its events
 * only drive navigation while it is on screen. The options menu adds a cart shortcut and a share
 * action whose visibility follows the current screen.
 */
package com.dallaria.presentation.activity;

import app.drawer.BaseMenuActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import logging.Logger;

import app.locator.ServiceLocator;

import com.dallaria.presentation.coreFragments.EntitlementResultsFragment;
import com.dallaria.presentation.coreFragments.EntitlementSearchFragment;
import com.dallaria.presentation.coreFragments.pagesForEntitlement.sectionsDetailsFragments.WarrantyServiceSectionDetailFragment;

import model.AccountType;

import api.ValidationListener;

import app.contractor.web.NavigationHelper;
import helpers.ShareHelper;

import java.io.File;
import java.util.Map;

import config.AppConstants;

import resources.MenuRes;
import resources.StringIds;
import resources.ViewIds;

import callbacks.ActionCallback;

import rx.Subscription;

public class WarrantyFragmentActivity extends BaseMenuActivity implements ValidationListener {

    private EntitlementSearchFragment searchFragment;
    private EntitlementResultsFragment resultsFragment;
    private WarrantyServiceSectionDetailFragment serviceDetailFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private Activity activity2 = this;
    private boolean canShare;
    private File warrantyFile;
    /**
     * Each subscription is opened in onFailure and released in onSuccess for the same key, so
     * onSuccess expects the matching onFailure call to have run first.
     */
    private Subscription searchSubscription;
    private Subscription resultsSubscription;
    /**
     * Read from the launching intent's bundle. When true, pressing back with a non-empty back
     * stack closes the activity instead of popping a screen.
     */
    private boolean fromProductSearch;
    private Toolbar toolbar5;
    private MenuItem searchMenuItem;

    @Override
    protected int getToolbarId() {
        return ViewIds.toolbar;
    }

    private void initFragments() {
        searchFragment = new EntitlementSearchFragment();
        resultsFragment = new EntitlementResultsFragment();
        serviceDetailFragment = new WarrantyServiceSectionDetailFragment();
    }

    /**
     * Builds a fresh results fragment every time rather than reusing the one from initFragments.
     * The field is reassigned before that fragment resumes, so onFailure later subscribes to the
     * bus of the instance actually on screen. The four strings travel as arguments under the keys
     * the fragment reads back in onCreateView.
     */
    @SuppressLint("CommitTransaction")
    private void showResultsFragment(String result, String manufacturerKey, String lastName, String isInCalifornia) {
        resultsFragment = new EntitlementResultsFragment();
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        Bundle args = new Bundle();
        args.putString("entitlementResultObject", result);
        args.putString("detailManufacturerKey", manufacturerKey);
        args.putString("sentLastName", lastName);
        args.putString("isInCalifornia", isInCalifornia);
        resultsFragment.setArguments(args);
        replaceFragment(fragmentTransaction, resultsFragment, false, "EntitlementResultsFragment", ViewIds.fragment_container);
    }

    /**
     * Uses the detail key itself as the toolbar title, then places a new service detail fragment
     * with the raw result, that key and the manufacturer key as arguments.
     */
    @SuppressLint("CommitTransaction")
    private void showServiceHistoryFragment(String result, String detailKey, String manufacturerKey) {
        showTitle(detailKey);
        serviceDetailFragment = new WarrantyServiceSectionDetailFragment();
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        Bundle args = new Bundle();
        args.putString("entitlementResultObject", result);
        args.putString("warrantyResultSectionServiceDetail", detailKey);
        args.putString("detailManufacturerKey", manufacturerKey);
        serviceDetailFragment.setArguments(args);
        replaceFragment(fragmentTransaction, serviceDetailFragment, false, "EntitlementResultsServiceHistoryDetailFragment",
                ViewIds.fragment_container);
    }

    /**
     * Reuses the single search fragment created in initFragments, so any arguments set on it in
     * onCreate are kept; unlike the other two screens, it passes true to replaceFragment.
     */
    @SuppressLint("CommitTransaction")
    private void showSearchFragment() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        replaceFragment(fragmentTransaction, searchFragment, true, "EntitlementSearchFragment", ViewIds.fragment_container);
    }

    /**
     * Dispatches on a mode string compared without regard to case. A mode matching none of the
     * three names does nothing, and each show method receives only the arguments it needs.
     */
    private void navigateTo(String mode, String result, String manufacturerKey, String detailKey, String lastName,
                            String isInCalifornia) {
        if (mode.equalsIgnoreCase("entitlementSearch")) {
            showSearchFragment();
        } else if (mode.equalsIgnoreCase("entitlementResult")) {
            showResultsFragment(result, manufacturerKey, lastName, isInCalifornia);
        } else if (mode.equalsIgnoreCase("serviceHistory")) {
            showServiceHistoryFragment(result, detailKey, manufacturerKey);
        }
    }

    /**
     * Hides the search item, shows the cart item and starts the share item hidden; onFailure shows
     * the share item once results are on screen.
     */
    private void bindMenuItems(Menu menu) {
        searchMenuItem = menu.findItem(ViewIds.menu_search);
        searchMenuItem.setVisible(false);

        shareItem = menu.findItem(ViewIds.menu_cart);
        shareItem.setVisible(true);
        shareItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Guests are sent to the account screen instead of the cart
                        if (sessionManager.getCartSession() != AccountType.GUEST) {
                            // Non-guest sessions get the cart page under BASE_URL, passed to
                            // openShopUrl together with a login referer path and a title.
                            String shopCartUrl = AppConstants.BASE_URL + "/cart/";
                            openShopUrl(shopCartUrl
                                    , "/customer/account/login/?referer=", "Cart");
                        } else {
                            NavigationHelper.openAccount(activity);
                        }
                    }
                });

                // Returning false leaves the click unconsumed, so the menu's default handling
                // still runs after the posted action.
                return false;
            }
        });

        filterItem = menu.findItem(ViewIds.menu_share);
        filterItem.setVisible(false);
        filterItem.setOnMenuItemClickListener(shareListener);
    }

    /**
     * Called with a screen key when a fragment leaves the screen, and stops routing that
     * fragment's events; keys other than the two handled are ignored.
     */
    @Override
    public void onSuccess(String message) {
        if (message.equals("entitlementSearch")) {
            searchSubscription.unsubscribe();
        } else if (message.equals("entitlementResult")) {
            resultsSubscription.unsubscribe();
        }
    }

    /**
     * Called with a screen key when a fragment returns to the screen: it subscribes
     * navigationCallback to that fragment's event stream and sets the title and menu state. The
     * search branch hides the share item only if the menu already exists, while the results branch
     * shows it and relies on onCreateOptionsMenu having run first.
     */
    @Override
    public void onFailure(String message) {
        if (message.equals("entitlementSearch")) {
            searchSubscription = searchFragment.resultSubject.subscribe(navigationCallback);
            showTitle(getResources().getString(StringIds.title_warranty_search));
            showFilterItem = true;
            if (filterItem != null) {
                filterItem.setVisible(false);
            }
        } else if (message.equals("entitlementResult")) {
            showTitle(getResources().getString(StringIds.title_warranty_results));
            showFilterItem = true;
            showShareItem = true;
            filterItem.setVisible(true);
            resultsSubscription = resultsFragment.bus.subscribe(navigationCallback);
        }

    }

    /**
     * With an empty back stack the system default applies. Otherwise, a launch from product search
     * finishes the activity outright, and any other launch pops the most recent back-stack entry.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else if (fromProductSearch) {
            super.finish();
        } else {
            fragmentManager.popBackStack();
        }
    }

    // Receives navigation events posted by the child fragments
    private ActionCallback navigationCallback = new ActionCallback() {
        @Override
        @SuppressWarnings("unchecked")
        public void call(Object event) {
            // Events must be maps of strings, and the entitlementResult key is checked before
            // serviceHistory to pick the screen. For example, a map with entitlementResult set to
            // a response string and detailManufacturerKey set to "K" opens the results screen with
            // that string and "K", with null for the missing last-name and California values. A
            // map with neither key is ignored.
            Map<String, String> result = (Map<String, String>) event;
            String manufacturerKey = result.get("detailManufacturerKey");
            String lastName = result.get("sentLastName");
            String isInCalifornia = result.get("isInCalifornia");
            // Defaults to an empty string rather than null when the event carries no detail key.
            String detailKey = "";
            if (result.containsKey("warrantyResultSectionServiceDetail")) {
                detailKey = result.get("warrantyResultSectionServiceDetail");
            }
            if (result.containsKey("sentLastName")) {
                lastName = result.get("sentLastName");
            }

            if (result.containsKey("entitlementResult")) {
                navigateTo("entitlementResult", result.get("entitlementResult"), manufacturerKey, detailKey, lastName,
                        isInCalifornia);
            } else if (result.containsKey("serviceHistory")) {
                // The service detail screen takes no California flag, so an empty string fills
                // that slot.
                navigateTo("serviceHistory", result.get("serviceHistory"), manufacturerKey, detailKey, lastName, "");
            }
        }
    };

    private MenuItem.OnMenuItemClickListener shareListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Hands warrantyFile and the canShare flag to ShareHelper with the localized share
            // title and message.
            ShareHelper.shareFile(canShare, activity2, warrantyFile,
                    getString(StringIds.share_title), getString(StringIds.share_message));
            return false;
        }
    };

    /**
     * Sets up the toolbar and drawer and creates the fragment instances. It then forwards the
     * intent's bundleKey extra to the search fragment as its arguments before showing it; with no
     * extra, fromProductSearch stays false and the search fragment gets no arguments.
     */
    @SuppressLint("CommitTransaction")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        menuCreated = true;

        toolbar5 = (Toolbar) findViewById(getToolbarId());
        setToolbar(toolbar5);
        setupDrawer(true);
        logger = ServiceLocator.get(Logger.class);
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        initFragments();

        Bundle args = getIntent().getBundleExtra("bundleKey");
        if (args != null) {
            fromProductSearch = args.getBoolean("warrantyFromProductSearch");
            searchFragment.setArguments(args);
        }

        navigateTo("entitlementSearch", "", "", "", "", "");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuRes.warranty_menu, menu);
        bindMenuItems(menu);
        return true;
    }

    @Override
    public void onDestroy() {
        finish();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted permission request delivers no results
        if (grantResults.length == 0) {
            return;
        }
        // Only the first result is checked. Any value other than PERMISSION_DENIED, that is a
        // grant, lets the search fragment start its scanner, and a denial does nothing further.
        switch (grantResults[0]) {
            case PackageManager.PERMISSION_DENIED:
                break;
            default:
                searchFragment.launchScanner();
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onAuthChanged(Boolean authenticated) {

    }

}
