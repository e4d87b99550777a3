/*
 * Opens the usage request screen for one truck stock list. onCreate reads the list, a job id and
 * two flags from the launching intent, titles the toolbar and passes all of them to the request
 * fragment through newInstance, so the activity keeps no state of its own afterwards.
 */
package com.selveno.presentation.activity;

import android.os.Bundle;
import android.view.Menu;

import app.drawer.BaseMenuActivity;

import com.selveno.domain.models.stock.stockCardList.StockListItem;
import com.selveno.presentation.coreFragments.TruckListUsageRequestFragment;

import api.ValidationListener;

import resources.StringIds;
import resources.ViewIds;

/**
 * Hosts the usage request of a truck stock list. The list comes in the nested
 * "commonBundleForAllScanAndStockItems" bundle, the PO-number and auto-approve flags in the
 * top-level extras.
 */
public class TruckListRequestActivity extends BaseMenuActivity implements ValidationListener {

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

        // These defaults stand when the intent has no extras at all: no list, both flags false and
        // job id 0.
        StockListItem stockListItem = null;
        boolean enterPoNumber = false;
        boolean autoApprove = false;
        int jobId = 0;
        // For example, extras without "stockListJobIdKey" and a list with id 42 give jobId 42;
        // with no list either, jobId stays 0.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getBundleExtra("commonBundleForAllScanAndStockItems");
            if (bundle != null) {
                stockListItem = bundle.getParcelable("StockListItemKey");
            }
            // Bundle.getBoolean returns false for a missing key, so an absent flag turns PO-number
            // entry or auto-approve off.
            enterPoNumber = getIntent().getExtras().getBoolean("stockListEnterPoNumber");
            autoApprove = getIntent().getExtras().getBoolean("stockListAutoApprove");
            // Without a job (the usage tab's request button), the jobs of the whole list are requested.
            jobId = getIntent().getExtras().getInt("stockListJobIdKey", stockListItem != null ? stockListItem.id : 0);
        }
        // A missing or empty list name falls back to the default stock list title.
        showTitle(stockListItem != null && stockListItem.name != null && !stockListItem.name.isEmpty()
                ? stockListItem.name : getResources().getString(StringIds.stockListDefaultTitle));

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, and adding it again would stack a second copy.
        if (savedInstanceState == null) replaceFragment(getSupportFragmentManager().beginTransaction(),
                TruckListUsageRequestFragment.newInstance(stockListItem, jobId, autoApprove, enterPoNumber),
                true, TruckListUsageRequestFragment.TAG, ViewIds.fragmentContainer);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base menu is built first, then the share action is switched off for this screen;
        // shareItem may be null, hence the check.
        super.onCreateOptionsMenu(menu);
        showShareItem = false;
        if (shareItem != null) {
            shareItem.setVisible(false);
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
