/*
 * Hosts the settings screen and switches to the notification screen. A fresh start adds the
 * settings fragment to the frame body; after recreation the existing fragment is found by its tag
 * instead. When the settings fragment attaches, the activity subscribes to its notification click
 * stream and answers each click by adding the notification fragment. That subscription is closed
 * when the settings fragment detaches, and the toolbar title follows whichever fragment tag
 * attached last.
 */
package com.es.CEdev.activities;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.es.CE.R;
import com.es.CEdev.base.BaseActivity;
import com.es.CEdev.fragments.NotificationFragment;
import com.es.CEdev.fragments.SettingsFragment;
import com.es.CEdev.listeners.FragmentListener;

import rx.Subscription;

/**
 * The SettingPageActivity hosts the {@link SettingsFragment} and the {@link NotificationFragment}.
 */

public class SettingPageActivity extends BaseActivity implements FragmentListener {
    private static String TAG = "SettingPageActivity";
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private SettingsFragment settingsFragment;
    private NotificationFragment notificationFragment;
    private Subscription settingsSubscription;
    private String currentFragmentTag;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setup global activity
        currentActivity = this;
        // With this flag set, onCreateOptionsMenu skips inflating the options menu, so no search,
        // cart or barcode items are created.
        hideToolbarActions = true;

        // Inject Default Toolbar
        defaultToolbar = (Toolbar) findViewById(getToolbarId());
        setupToolbar(defaultToolbar);
        setBackNavigationEnabled(true);

        // Only a fresh start adds the fragment; after recreation the fragment manager restores the
        // old one, and adding another would put a second settings fragment in the frame.
        if (savedInstanceState == null) {
            showSettingsFragment();
        } else {
            fragmentManager = getFragmentManager();
            // The tag must match the one passed to addFragment in showSettingsFragment, or
            // settingsFragment stays null and onFragmentAttached fails when it reads
            // notificationClicks.
            settingsFragment = (SettingsFragment) fragmentManager.findFragmentByTag("SettingsFragment");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    protected int getToolbarId() {
        return R.id.default_toolbar;
    }

    @Override
    public void onAuthValidityChanged(Boolean isValid) {
    }

    @Override

    public boolean onCreateOptionsMenu(Menu menu) {
        // Both paths return true, so the menu is still displayed; while hideToolbarActions is true
        // it simply has no items.
        if (!hideToolbarActions) {
            getMenuInflater().inflate(R.menu.options_menu, menu);
            searchMenuItem = menu.findItem(R.id.action_search);
            searchMenuItem.setVisible(false);
            cartMenuItem = menu.findItem(R.id.shoppingCart);
            cartMenuItem.setVisible(false);
            barcodeMenuItem = menu.findItem(R.id.i_barcode_reader);
            barcodeMenuItem.setVisible(false);

            return true;
        }
        return true;
    }


    /**
     * Shows the {@link SettingsFragment}.
     */
    @SuppressLint("CommitTransaction")
    private void showSettingsFragment() {
        settingsFragment = new SettingsFragment();
        settingsFragment.setArguments(getIntent().getExtras());
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        addFragment(fragmentTransaction, settingsFragment, true, "SettingsFragment", R.id.frame_body);
    }

    /**
     * Shows the notificationFragment when it is requested from the {@link SettingsFragment}.
     */
    @SuppressLint("CommitTransaction")
    private void showNotificationFragment() {
        notificationFragment = new NotificationFragment();
        notificationFragment.setArguments(getIntent().getExtras());
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // The tag "NotificationFragment" is what onFragmentAttached matches to set the
        // notification page header.
        addFragment(fragmentTransaction, notificationFragment, false, "NotificationFragment", R.id.frame_body);
    }

    @Override
    public void onFragmentAttached(String fragmentTag) {
        this.currentFragmentTag = fragmentTag;
        // This branch reads the settingsFragment field, which both onCreate paths set before the
        // fragment can attach.
        if(this.currentFragmentTag.equals("SettingsFragment")){
            // static title
            setToolbarTitle(getResources().getString(R.string.settings));
            // If the fragment has not created its click stream yet, no subscription is made and
            // clicks cannot open the notification screen.
            if(this.settingsFragment.notificationClicks != null){
                settingsSubscription = this.settingsFragment.notificationClicks.subscribe(new rx.functions.Action1<Object>() {
                    @Override
                    public void call(Object item) {
                        showNotificationFragment();
                    }
                });
            }
        } else if(this.currentFragmentTag.equals("NotificationFragment")){
            setToolbarTitle(getResources().getString(R.string.notification_page_header));
        }

    }

    @Override
    public void onFragmentDetached(String fragmentTag) {
        // Close Rx Observables
        this.currentFragmentTag = fragmentTag;
        // This pairs with the subscription made on attach, so clicks stop opening the notification
        // fragment once the settings fragment is detached.
        if(this.currentFragmentTag.equals("SettingsFragment")){
            if (this.settingsSubscription != null) {
                this.settingsSubscription.unsubscribe();
            }
        }
    }

}
