/*
 * Shows the completed shopping list for a truck stock list. launch packs the shopping list item,
 * stock list id and name into a nested bundle. onCreate unpacks them, titles the screen with the
 * name or a default, and places a TruckCompletedShoppingListFragment in the container. Once the
 * menu exists, showOptionsMenu shows only the search item and hands it to the fragment.
 */
package com.selveno.presentation.activity;

import app.drawer.BaseMenuActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selveno.domain.models.stock.scanAndStockTruck.ShoppingListItem;
import com.selveno.presentation.coreFragments.TruckCompletedShoppingListFragment;
import com.selveno.presentation.coreFragments.TruckShoppingListToBePickedFragment;

import api.ValidationListener;

import resources.StringIds;
import resources.ViewIds;

public class TruckCompletedShoppingListActivity extends BaseMenuActivity implements ValidationListener {

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private TruckCompletedShoppingListFragment completedFragment;
    private ShoppingListItem shoppingListItem;
    private Integer stockListId;
    private String stockListName;

    /**
     * stockListId is stored with putInt, so it is unboxed when the bundle is built.
     */
    public static void launch(Context context, ShoppingListItem stockShoppingItem,
                              Integer stockListId, String stockListName) {
        Intent intent = new Intent(context, TruckCompletedShoppingListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        bundle.putParcelable("stockShoppingListItem", stockShoppingItem);
        bundle.putInt("stockListIdKey", stockListId);
        bundle.putString("stockListNameKey", stockListName);
        intent.putExtra("commonBundleForAllScanAndStockItems", bundle);

        context.startActivity(intent);
    }

    /**
     * Each menu item is null-checked before use; search is shown, and share and filter are hidden
     * to match the flags set above.
     */
    public void showOptionsMenu() {
        showFilterItem = false;
        showSearchItem = true;
        showShareItem = false;
        showHelpItem = false;

        if (searchItem != null) {
            searchItem.setVisible(true);
            searchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Returning false leaves the click to the normal menu handling instead of
                    // consuming it here.
                    return false;
                }
            });
            // The fragment attaches its own scroll-to-top behaviour to the search item.
            completedFragment.bindScrollToTopMenu(searchItem);
        }

        if (shareItem != null) {
            shareItem.setVisible(showShareItem);
        }
        if (filterItem != null) {
            filterItem.setVisible(showFilterItem);
        }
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

        Bundle b = null;
        if (getIntent().getExtras() != null) {
            b = getIntent().getExtras().getBundle("commonBundleForAllScanAndStockItems");
        }

        if (b != null) {
            shoppingListItem = b.getParcelable("stockShoppingListItem");
            // getInt returns 0 when the key is missing, so a bundle without an id yields 0 here,
            // while a missing bundle leaves stockListId null.
            stockListId = b.getInt("stockListIdKey");
            stockListName = b.getString("stockListNameKey");
        }

        // A null or empty name falls back to the default stock list title.
        String pageTitle = stockListName != null && !stockListName.isEmpty() ? stockListName
                : getResources().getString(StringIds.stockListDefaultTitle);

        toolbar3 = findViewById(getToolbarId());
        setToolbar(toolbar3);
        showTitle(pageTitle);
        setupDrawer(true);

        completedFragment = TruckCompletedShoppingListFragment.newInstance(shoppingListItem,
                stockListId);

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // This replace runs on every onCreate, including recreation, and the fragment is
        // registered under TruckShoppingListToBePickedFragment.TAG, so tag lookups must use that
        // value.
        replaceFragment(fragmentTransaction, completedFragment, true,
                TruckShoppingListToBePickedFragment.TAG, ViewIds.fragmentContainer);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        showOptionsMenu();
        return true;
    }
}
