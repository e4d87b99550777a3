/*
 * Opens the stock list export screen. onCreate reads an optional search text and an optional list
 * of stock lists from the intent, turns missing values into an empty string and an empty list, and
 * passes both to the export fragment. The toolbar shows the fixed stock list title, not the name
 * of any list.
 */
package com.selveno.presentation.activity;

import android.os.Bundle;
import android.view.Menu;

import app.drawer.BaseMenuActivity;

import com.selveno.domain.models.stock.stockCardList.StockListItem;
import com.selveno.presentation.coreFragments.TruckStockListExportFragment;

import java.util.ArrayList;

import api.ValidationListener;

import resources.StringIds;
import resources.ViewIds;

/**
 * Hosts the stock list export. The lists to choose from come as the parcelable list
 * "replenishmentStockListItem" of the nested "commonBundleForAllScanAndStockItems" bundle and the search
 * text as "stockListSearchKey"; both may be absent.
 */
public class TruckStockListExportActivity extends BaseMenuActivity implements ValidationListener {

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
        showTitle(getResources().getString(StringIds.stockListTitle));

        // These defaults stand when the intent has no extras at all.
        String search = "";
        ArrayList<StockListItem> stockLists = null;
        if (getIntent().getExtras() != null) {
            // getString returns null for a missing key, which keeps the empty search.
            String extraSearch = getIntent().getExtras().getString("stockListSearchKey");
            if (extraSearch != null) {
                search = extraSearch;
            }
            Bundle bundle = getIntent().getBundleExtra("commonBundleForAllScanAndStockItems");
            if (bundle != null) {
                stockLists = bundle.getParcelableArrayList("replenishmentStockListItem");
            }
        }
        // Also covers a nested bundle that exists but lacks the list key, so the fragment never
        // receives a null list.
        if (stockLists == null) {
            stockLists = new ArrayList<>();
        }

        // The fragment is placed on each onCreate call, with the values read above.
        replaceFragment(getSupportFragmentManager().beginTransaction(),
                TruckStockListExportFragment.newInstance(search, stockLists), true,
                TruckStockListExportFragment.TAG, ViewIds.fragmentContainer);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base menu is built first, then the share action is switched off; shareItem may be
        // null, hence the check.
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
