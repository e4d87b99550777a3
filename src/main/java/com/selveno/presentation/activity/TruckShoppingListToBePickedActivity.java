/*
 * Opens a warehouse shopping list that is waiting to be picked, together with the stock list it
 * belongs to. start nests both objects in one bundle, and onCreate reads them back under the same
 * keys, picks a title from their names and places the pick fragment on first creation. Either
 * object may arrive null, and it is then passed on to the fragment as null.
 */
package com.selveno.presentation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import app.drawer.BaseMenuActivity;

import com.selveno.domain.models.stock.scanAndStockTruck.ShoppingListItem;
import com.selveno.domain.models.stock.stockCardList.StockListItem;
import com.selveno.presentation.coreFragments.TruckShoppingListToBePickedFragment;

import api.ValidationListener;

import resources.StringIds;
import resources.ViewIds;

/**
 * Shows a warehouse shopping list that is waiting to be picked. The stock list and the shopping
 * list come in the nested "commonBundleForAllScanAndStockItems" bundle.
 */
public class TruckShoppingListToBePickedActivity extends BaseMenuActivity implements ValidationListener {

    /** Opens the shopping list. */
    public static void start(Activity activity, StockListItem stockListItem, ShoppingListItem shoppingListItem) {
        // Without an activity there is nothing to launch from, so the call does nothing.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, TruckShoppingListToBePickedActivity.class);
        Bundle bundle = new Bundle();
        // Both objects travel in their JSON parcel form, so the new activity gets rebuilt copies;
        // the keys must match those read in onCreate.
        bundle.putParcelable("StockListItemKey", stockListItem);
        bundle.putParcelable("stockShoppingListItem", shoppingListItem);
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
        ShoppingListItem shoppingListItem = null;
        Bundle bundle = getIntent().getBundleExtra("commonBundleForAllScanAndStockItems");
        // A missing nested bundle leaves both objects null rather than failing.
        if (bundle != null) {
            stockListItem = bundle.getParcelable("StockListItemKey");
            shoppingListItem = bundle.getParcelable("stockShoppingListItem");
        }
        // The title takes the first non-empty name: the shopping list's, then the stock list's,
        // then the default title. For example, a shopping list with an empty name inside a stock
        // list named "Van 3" shows "Van 3"; with both names null or empty, the default title is
        // shown.
        String title = shoppingListItem != null && shoppingListItem.name != null && !shoppingListItem.name.isEmpty()
                ? shoppingListItem.name
                : stockListItem != null && stockListItem.name != null && !stockListItem.name.isEmpty()
                ? stockListItem.name : getResources().getString(StringIds.stockListDefaultTitle);
        showTitle(title);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, and adding it again would stack a second copy.
        if (savedInstanceState == null) replaceFragment(getSupportFragmentManager().beginTransaction(),
                TruckShoppingListToBePickedFragment.newInstance(stockListItem, shoppingListItem), true,
                TruckShoppingListToBePickedFragment.TAG, ViewIds.fragmentContainer);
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
