/*
 * Hosts the stock flow's screens. The "currentFragment" intent extra picks the first screen: the
 * scan list, confirmation, truck job information or summary. While the scan list is ready, the
 * activity subscribes to two of its subjects. Loading values show or hide the scan menu item. A
 * selected item is put with the list extras into the confirmation fragment's arguments, and that
 * fragment is attached. onFragmentReady sets the show flags that updateMenuItems applies. The scan
 * item starts ScannerActivity for a result, which marks the list for reload. The inventory item
 * toggles the visual-inspect preference.
 */
package com.selveno.presentation.activity;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.es.CE.R;
import com.es.CEdev.base.BaseActivity;
import com.es.CEdev.framework.BaseFragment;
import com.es.CEdev.enums.ScanMode;
import com.selveno.presentation.coreFragments.scanAndStock.ScanConfirmationFragment;
import com.selveno.presentation.coreFragments.scanAndStock.ScanListFragment;
import com.selveno.presentation.coreFragments.scanAndStock.ScanTruckJobInformationFragment;
import com.es.CEdev.fragments.SummaryListFragment;
import com.es.CEdev.listeners.FragmentListener;
import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;
import com.es.CEdev.utils.AppServices;
import app.contractor.web.AppUtils;
import app.locator.ServiceLocator;
import api.ValidationListener;
import preferences.AppPreferences;

import rx.functions.Action1;
import rx.Subscription;

public class ScanAndStockFragmentActivity extends BaseActivity implements FragmentListener, ValidationListener {

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    /**
     * Starts empty, so when the extra is missing no branch in showInitialFragment matches and no
     * screen is attached.
     */
    private String currentFragment = "";
    private ScanListFragment scanListFragment;
    private Subscription scanListSubscription;
    private Subscription itemListSubscription;
    private SummaryListFragment summaryListFragment;
    private ScanConfirmationFragment scanConfirmationFragment;

    private Toolbar toolbar;

    @Override
    @SuppressLint("CommitTransaction")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        toolbar = (Toolbar) findViewById(getToolbarId());
        setupToolbar(toolbar);
        setSearchVisible(true);

        // The logger must exist before showInitialFragment, which logs when the extras are missing
        // or lack "currentFragment".
        logger = AppServices.getInstance().getLogger(this);

        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        showInitialFragment();
    }

    @Override
    protected int getToolbarId() {
        return R.id.default_toolbar;
    }

    @SuppressLint("CommitTransaction")
    private void showFragment(final BaseFragment fragment, final String fragmentName, final boolean addToBackStack) {
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        attachFragment(fragmentTransaction, fragment, addToBackStack, fragmentName, R.id.frame_body);
    }

    @SuppressLint("CommitTransaction")
    private void showInitialFragment() {
        if (getIntent().getExtras() != null && !getIntent().getExtras().isEmpty()) {
            if (getIntent().getExtras().getString("currentFragment") != null) {
                currentFragment = getIntent().getExtras().getString("currentFragment");
            }
            else {
                logger.log("ScanAndStockFragmentActivity", 'e', "Scan and Stock Fragment Activity could not find currentFragment in Intent Extras.");
            }
        }
        else {
            logger.log("ScanAndStockFragmentActivity", 'e', "Scan and Stock Fragment Activity Intent Extras were empty.");
        }
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // Must run before the branches below, which show these instances. The scan callback and
        // the inventory menu item also use the confirmation fragment created here.
        createFragments();
        // Matching ignores case, so "ScanAndStock" also opens the scan list.
        if (currentFragment.equalsIgnoreCase("scanAndStock")) {
            showFragment(scanListFragment, "ScanListFragment", true);
        }
        else if (currentFragment.equalsIgnoreCase("scanConfirmation")) {
            scanConfirmationFragment.setArguments(listExtras());
            showFragment(scanConfirmationFragment, "ScanConfirmationFragment", true);
        }
        else if (currentFragment.equalsIgnoreCase("scanTruckJobInformation")) {
            // Unlike the other screens, this one is created fresh here rather than in
            // createFragments.
            ScanTruckJobInformationFragment jobInformationFragment = new ScanTruckJobInformationFragment();
            jobInformationFragment.setArguments(listExtras());
            showFragment(jobInformationFragment, ScanTruckJobInformationFragment.TAG, true);
        }
        else if (currentFragment.equalsIgnoreCase("summaryList")) {
            showFragment(summaryListFragment, "SummaryListFragment", true);
        }
    }

    /** The list's extras as the screens read them, with the list's branches from the shared bundle. */
    private Bundle listExtras() {
        // Works on a copy of the extras. putAll overwrites, so when both levels hold a key "x",
        // the shared bundle's value wins.
        Bundle extras = new Bundle(getIntent().getExtras());
        Bundle common = extras.getBundle("commonBundleForAllScanAndStockItems");
        if (common != null) {
            extras.putAll(common);
        }
        return extras;
    }

    /** The screens report resumed (onFailure, onFragmentResumed) and paused (onSuccess) by name. */
    @Override
    public void onSuccess(String fragmentName) {
        onFragmentPaused(fragmentName);
    }

    @Override
    public void onFailure(String fragmentName) {
        onFragmentReady(fragmentName);
    }

    @Override
    public void onFragmentResumed(String fragmentName) {
        onFragmentReady(fragmentName);
    }

    private void createFragments() {
        scanListFragment = new ScanListFragment();
        scanConfirmationFragment = new ScanConfirmationFragment();
        summaryListFragment = new SummaryListFragment();
    }

    @Override
    public void onFragmentReady(String fragmentName) {
        // Names match without regard to case. Only the scan list subscribes, and it replaces both
        // handles on each ready report.
        if (fragmentName.equalsIgnoreCase("ScanListFragment")) {
            setToolbarTitle(getResources().getString(R.string.stock_title));
            showHomeUp = false;
            showScanItem = true;
            showSearch = false;
            showDoneItem = true;
            // Both handles are kept so that onFragmentPaused can call unsubscribe() on them.
            scanListSubscription = scanListFragment.loadingSubject.subscribe(visibilityCallback);
            itemListSubscription = scanListFragment.itemSelectSubject.subscribe(scanItemCallback);
        }
        else if (fragmentName.equalsIgnoreCase("ScanConfirmationFragment")) {
            setToolbarTitle(getResources().getString(R.string.stock_title));
            showHomeUp = false;
            showScanItem = false;
            // Confirmation hides the scan item and shows the inventory item. It is the only screen
            // that sets showInventoryItem.
            showInventoryItem = true;
            showSearch = false;
            showDoneItem = true;
        }
        else if (fragmentName.equalsIgnoreCase("SummaryListFragment")) {
            setToolbarTitle(getResources().getString(R.string.stock_order_summary));
            // Summary only changes the title and home-up and leaves the other flags as they were.
            showHomeUp = true;
        }
    }

    @Override
    public void onFragmentPaused(String fragmentName) {
        // Branches on currentFragment, which is fixed from the intent in showInitialFragment, not
        // on the name passed in. Only a flow started as "scanAndStock" releases the two
        // subscriptions.
        if (currentFragment.equalsIgnoreCase("scanAndStock")) {
            scanListSubscription.unsubscribe();
            itemListSubscription.unsubscribe();
        }
        else if (currentFragment.equalsIgnoreCase("scanConfirmation")) {

        }
        else if (currentFragment.equalsIgnoreCase("summaryList")) {

        }
    }

    @Override
    public void onFlagChanged(Boolean flag) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs after the base menu setup. The null checks in updateMenuItems skip items the base
        // menu did not create.
        super.onCreateOptionsMenu(menu);
        updateMenuItems();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list loads its items again when it comes back from scanning.
        if (scanListFragment != null) {
            scanListFragment.needsReload = true;
        }
    }

    public void updateMenuItems() {

        if (doneItem != null) {
            doneItem.setVisible(showDoneItem);
            doneItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // The done item has no action of its own, and returning false leaves the click
                    // to default handling.
                    return false;
                }
            });
        }
        if (scanItem != null) {
            scanItem.setVisible(showScanItem);
            scanItem.setIcon(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.navigation_scan));
            scanItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    AppUtils.trackEvent(activity,"stock barcode scan");
                    Intent intent = new Intent(getBaseContext(), ScannerActivity.class);
                    // The scanner gets all of this activity's extras plus the scan mode, and the
                    // request code is 1.
                    intent.putExtras(getIntent());
                    intent.putExtra("scanerModekey", ScanMode.SCAN_AND_STOCK);
                    activity.startActivityForResult(intent, 1);
                    return false;
                }
            });
        }
        if (inventoryItem != null) {
            inventoryItem.setVisible(showInventoryItem);
            // The icon follows the visual-inspect setting: visual_inspect when on, inventory_count when off.
            inventoryItem.setIcon(AppUtils.tintIcon(visualInspect() ? activity : activity, visualInspect() ? R.drawable.visual_inspect : R.drawable.inventory_count));
            inventoryItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Flips the setting, then updates the icon and the fragment's fields to match
                    // it.
                    ServiceLocator.get(AppPreferences.class).setVisualInspect(activity, !visualInspect());
                    inventoryItem.setIcon(AppUtils.tintIcon(visualInspect() ? activity : activity, visualInspect() ? R.drawable.visual_inspect : R.drawable.inventory_count));
                    scanConfirmationFragment.focusQuantityField();
                    return false;
                }
            });
        }
    }

    /**
     * Reads the preference on every call, so the icon set right after a toggle matches the value
     * just written.
     */
    private boolean visualInspect() {
        return ServiceLocator.get(AppPreferences.class).isVisualInspect(activity);
    }

    private Action1 visibilityCallback = new Action1() {
        @Override
        public void call(Object value) {
            // The value must be a Boolean. Unboxing null or another type throws.
            boolean visible = (boolean) value;
            // If the menu is not built yet, showScanItem keeps the value that arrived, so the
            // item starts with it once updateMenuItems runs.
            if (scanItem != null)
                scanItem.setVisible(visible);
            else
                showScanItem = visible;
        }
    };

    private Action1 scanItemCallback = new Action1() {
        @Override
        public void call(Object value) {
            Bundle bundle = listExtras();
            ScanListItem scanItemList = (ScanListItem) value;
            // The item is stored both as its code and as the Parcelable itself.
            bundle.putString("scanItemListCode", scanItemList.getDisplayId());
            bundle.putParcelable("scanItemList", scanItemList);
            // If the fragment has no arguments, the bundle is set. Otherwise its existing bundle
            // is emptied and refilled in place, so setArguments is not called again on an instance
            // that may already have been attached.
            if (scanConfirmationFragment.getArguments() == null)
                scanConfirmationFragment.setArguments(bundle);
            else {
                scanConfirmationFragment.getArguments().clear();
                scanConfirmationFragment.getArguments().putAll(bundle);
            }
            // Attached without the back stack under the name "scanConfirmation".
            showFragment(scanConfirmationFragment, "scanConfirmation", false);
        }
    };
}
