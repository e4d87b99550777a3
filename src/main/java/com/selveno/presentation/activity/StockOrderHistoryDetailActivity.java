/*
 * Shows the orders of one stock list, given as a StockListItem, in a TruckListWarehouseFragment.
 * launch packs the item into a nested bundle that onCreate unpacks to build the title and
 * fragment, and the options menu then shows the share item.
 */
package com.selveno.presentation.activity;

import app.drawer.BaseMenuActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selveno.domain.models.stock.stockCardList.StockListItem;
import com.selveno.presentation.coreFragments.TruckListWarehouseFragment;

import api.ValidationListener;

import resources.ViewIds;

public class StockOrderHistoryDetailActivity extends BaseMenuActivity implements ValidationListener {

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private TruckListWarehouseFragment warehouseFragment;
    StockListItem stockListItem;

    /**
     * The item travels inside the shared "commonBundleForAllScanAndStockItems" bundle under
     * "StockListItemKey"; FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an
     * activity.
     */
    public static void launch(Context context, StockListItem stockListItem){
        Intent intent = new Intent(context, StockOrderHistoryDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("StockListItemKey", stockListItem);
        intent.putExtra("commonBundleForAllScanAndStockItems", bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Reads shareItem after super.onCreateOptionsMenu has run in onCreateOptionsMenu; the flags
     * record which items this screen wants.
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
        activity = this;
        toolbar3 = findViewById(getToolbarId());
        setToolbar(toolbar3);
        setupDrawer(true);

        if(getIntent().getExtras()!=null) {
            Bundle stockInfo = getIntent().getBundleExtra("commonBundleForAllScanAndStockItems");
            if (stockInfo != null) {
                stockListItem = stockInfo.getParcelable("StockListItemKey");
            }
        }

        // Without an item the title is just " Orders".
        String warehouseName = (stockListItem != null ? stockListItem.name : "");
        showTitle(warehouseName + " Orders");

        warehouseFragment = TruckListWarehouseFragment.newInstanceWithOptions(stockListItem, false, true);
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // On recreation the fragment restored by the FragmentManager is kept, so the new instance
        // created above is not attached.
        if (savedInstanceState == null) replaceFragment(fragmentTransaction, warehouseFragment, true, TruckListWarehouseFragment.TAG, ViewIds.fragmentContainer);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        showOptionsMenu();
        return true;
    }
}
