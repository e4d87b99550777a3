/*
 * Hosts the settings screen and swaps to a notifications screen when the settings fragment reports
 * a click. onCreate sets up the toolbar and drawer and shows SettingFragment. The
 * ValidationListener callbacks then receive fragment tags rather than messages: they set the
 * toolbar title and, for the settings tag, subscribe to the fragment's clickSubject. Each emission
 * on that subject replaces the container with a new NotificationFragment, and an onSuccess
 * carrying the settings tag ends the subscription. currentTag records the last tag delivered
 * through either callback.
 */
package com.selveno.presentation.activity;

import app.drawer.BaseMenuActivity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selveno.presentation.coreFragments.NotificationFragment;
import com.selveno.presentation.coreFragments.SettingFragment;

import api.ValidationListener;

import resources.MenuRes;
import resources.StringIds;
import resources.ViewIds;

import callbacks.ActionCallback;

import rx.Subscription;

public class SettingPageActivity extends BaseMenuActivity implements ValidationListener {

    private SettingFragment settingFragment = null;
    private NotificationFragment notificationFragment = null;
    private Subscription subscription;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private String currentTag;

    @SuppressLint("CommitTransaction")
    private void showNotificationFragment() {
        notificationFragment = new NotificationFragment();
        notificationFragment.setArguments(getIntent().getExtras());
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        replaceFragment(fragmentTransaction, notificationFragment, false, "NotificationFragment", ViewIds.fragmentContainer);
    }

    @SuppressLint("CommitTransaction")
    private void showSettingsFragment() {
        // Creates the settings fragment with the intent extras; settingFragment must be assigned
        // here before onFailure reads its clickSubject.
        settingFragment = new SettingFragment();
        settingFragment.setArguments(getIntent().getExtras());
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        replaceFragment(fragmentTransaction, settingFragment, true, "SettingsFragment", ViewIds.fragmentContainer);
    }

    // Interface Implementations
    @Override
    public void onFailure(String error) {
        // The argument is handled as a fragment tag: "SettingsFragment" sets the title and wires
        // the click-to-notifications path, "NotificationFragment" only sets the notifications
        // title, and any other value changes only currentTag.
        currentTag = error;
        if (error.equals("SettingsFragment")) {
            showTitle(getResources().getString(StringIds.settingsTitle));
            // Skipped when the fragment has no subject yet; in that case clicks do not open
            // notifications.
            if (settingFragment.clickSubject != null) {
                subscription = settingFragment.clickSubject.subscribe(new ActionCallback<Object>() {
                    @Override
                    public void call(Object o1) {
                        showNotificationFragment();
                    }
                });
            }
        } else if (currentTag.equals("NotificationFragment")) {
            showTitle(getResources().getString(StringIds.notificationsTitle));
        }
    }

    @Override
    public void onSuccess(String message) {
        currentTag = message;
        // Ends the click subscription when the settings tag arrives, so later clicks stop opening
        // notification fragments.
        if (message.equals("SettingsFragment")) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onAuthChanged(Boolean isLoggedIn) {

    }

    @Override
    protected int getToolbarId() {
        return ViewIds.toolbar;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        menuCreated = true;
        toolbar3 = findViewById(getToolbarId());
        setToolbar(toolbar3);
        setupDrawer(true);
        showSettingsFragment();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items are inflated and hidden only while menuCreated is false; onCreate here sets it to
        // true before the menu is built.
        if (!menuCreated) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(MenuRes.mainMenu, menu);
            searchItem = menu.findItem(ViewIds.actionSearch);
            searchItem.setVisible(false);
            shareItem = menu.findItem(ViewIds.actionShare);
            shareItem.setVisible(false);
            helpItem = menu.findItem(ViewIds.actionHelp);
            helpItem.setVisible(false);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
