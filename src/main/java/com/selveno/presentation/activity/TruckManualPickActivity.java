/*
 * Opens the manual pick screen for one truck stock list. start packs the list into a nested
 * bundle, and onCreate unpacks it under the same keys, titles the toolbar and shows a
 * TruckManualPickFragment kept in a field. onCreateOptionsMenu hands the filter menu item to that
 * fragment, so it depends on onCreate having set the field first.
 */
package com.selveno.presentation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import app.drawer.BaseMenuActivity;

import com.selveno.domain.models.stock.stockCardList.StockListItem;
import com.selveno.presentation.coreFragments.TruckManualPickFragment;

import api.ValidationListener;

import resources.StringIds;
import resources.ViewIds;

/**
 * Hosts the manual pick of a truck stock list. The list comes in the nested
 * "commonBundleForAllScanAndStockItems" bundle; the filter menu item selects every item.
 */
public class TruckManualPickActivity extends BaseMenuActivity implements ValidationListener {

    /**
     * Assigned in onCreate and read in onCreateOptionsMenu to set up the filter item on the same
     * fragment instance that was placed in the container.
     */
    private TruckManualPickFragment manualPickFragment;

    /** Opens the manual pick of the stock list. */
    public static void start(Activity activity, StockListItem stockListItem) {
        // Without an activity there is nothing to launch from, so the call does nothing.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, TruckManualPickActivity.class);
        Bundle bundle = new Bundle();
        // These keys must match the ones onCreate reads. The list crosses to the new activity in
        // its JSON parcel form, so the receiver works on a rebuilt copy.
        bundle.putParcelable("StockListItemKey", stockListItem);
        intent.putExtra("commonBundleForAllScanAndStockItems", bundle);
        activity.startActivity(intent);
    }

    @Override
    protected int getToolbarId() {
        return ViewIds.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        toolbar3 = findViewById(getToolbarId());
        setToolbar(toolbar3);
        setupDrawer(true);

        StockListItem stockListItem = null;
        Bundle bundle = getIntent().getBundleExtra("commonBundleForAllScanAndStockItems");
        if (bundle != null) {
            stockListItem = bundle.getParcelable("StockListItemKey");
        }
        // A missing or empty list name falls back to the default stock list title.
        showTitle(stockListItem != null && stockListItem.name != null && !stockListItem.name.isEmpty()
                ? stockListItem.name : getResources().getString(StringIds.stockListDefaultTitle));

        // A new fragment is created on each onCreate, and this instance is the one later given the
        // filter item.
        manualPickFragment = TruckManualPickFragment.newInstance(stockListItem);
        replaceFragment(getSupportFragmentManager().beginTransaction(), manualPickFragment, true,
                TruckManualPickFragment.TAG, ViewIds.fragmentContainer);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        showShareItem = false;
        if (shareItem != null) {
            shareItem.setVisible(false);
        }
        // filterItem may be null when the base menu provides none; otherwise the fragment sets up
        // that item, which selects every item in the pick.
        if (filterItem != null) {
            manualPickFragment.setupMenuItem(filterItem);
        }
        return true;
    }

    @Override
    public void onSuccess(String message) {
    }

    @Override
    public void onFailure(String error) {
    }

    @Override
    public void onAuthChanged(Boolean isLoggedIn) {
    }
}
