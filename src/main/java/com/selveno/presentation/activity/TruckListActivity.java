/*
 * Shows one truck stock list in a TruckListFragment. onCreate reads the StockListItem from the
 * shared nested bundle and two flags from the top-level extras. It titles the screen with the list
 * name or a default and adds the fragment on a first start; the options menu then shows the share
 * item.
 */
package com.selveno.presentation.activity;

import app.drawer.BaseMenuActivity;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import logging.Logger;

import app.locator.ServiceLocator;

import com.selveno.domain.models.stock.stockCardList.StockListItem;
import com.selveno.presentation.coreFragments.TruckListFragment;

import api.ValidationListener;

import resources.StringIds;
import resources.ViewIds;

public class TruckListActivity extends BaseMenuActivity implements ValidationListener {

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private TruckListFragment truckListFragment;
    private StockListItem stockListItem;
    private boolean enterPoNumber;
    private boolean autoApprove;

    /**
     * shareItem is read after super.onCreateOptionsMenu runs, and only the share item's visibility
     * is changed here; the flags record the intended set.
     */
    public void showOptionsMenu() {
        showFilterItem = true;
        showSearchItem = false;
        showShareItem = true;

        shareItem.setVisible(true);
    }

    @Override
    protected int getToolbarId() {
        return ViewIds.toolbar;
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger logger = ServiceLocator.get(Logger.class);
        activity = this;
        toolbar3 = findViewById(getToolbarId());
        setToolbar(toolbar3);
        setupDrawer(true);

        Logger loggerInstance = ServiceLocator.get(Logger.class);
        if(getIntent().getExtras() != null) {
            Bundle stockInfo = getIntent().getBundleExtra("commonBundleForAllScanAndStockItems");
            if (stockInfo != null) {
                stockListItem = stockInfo.getParcelable("StockListItemKey");
            }
            // These flags are read from the top-level extras, not the nested bundle, and default
            // to false when absent.
            enterPoNumber = getIntent().getExtras().getBoolean("stockListEnterPoNumber");
            autoApprove = getIntent().getExtras().getBoolean("stockListAutoApprove");
        }

            // A null item, a null name or an empty name all fall back to the default stock list
            // title.
            String title = stockListItem != null && stockListItem.name != null
                    && !stockListItem.name.isEmpty() ? stockListItem.name : getResources().getString(StringIds.stockListDefaultTitle);
            // Set up toolbar title
        showTitle(title);
        truckListFragment = TruckListFragment.newInstance(stockListItem, enterPoNumber, autoApprove);
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            // Only a first start adds the fragment; after recreation the restored one stays and
            // the new instance is unused.
            if (savedInstanceState == null) replaceFragment(fragmentTransaction, truckListFragment, true, TruckListFragment.TAG, ViewIds
                    .fragmentContainer);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        showOptionsMenu();
        return true;
    }
}
