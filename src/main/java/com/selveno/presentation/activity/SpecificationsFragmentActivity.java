/*
 * Shows a product's specifications in a fragment once they have been fetched for the product
 * passed in the intent. onCreate reads the DataProductSearch under "productInfo", asks
 * ProductDetailController for that product's specs and shows a waiting popup. onResume subscribes
 * to the controller's specs subject and error stream, and onPause drops the error subscription and
 * swaps in a new subject. When specs arrive they are parsed to an ordered map and copied, with the
 * description and page title, onto the single ProductDetailsSpecsFragment. The fragment is then
 * shown and the waiting popup dismissed; errors show a toast and also dismiss it.
 */
package com.selveno.presentation.activity;

import app.drawer.BaseMenuActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import logging.Logger;

import com.lornelix.presentation.coreFragments.pagesForProductDetail.ProductDetailsSpecsFragment;
import com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch;

import app.locator.ServiceLocator;

import api.ValidationListener;

import java.util.LinkedHashMap;

import resources.DrawableIds;
import resources.MenuRes;
import resources.StringIds;
import resources.ViewIds;

import callbacks.ActionCallback;

import rx.Subscription;

import app.contractor.EntitlementPopUpController;
import app.contractor.ProductDetailController;

import subjects.Subject;

public class SpecificationsFragmentActivity extends BaseMenuActivity implements ValidationListener {

    Subscription productSubscription;
    Subscription errorSubscription;
    DataProductSearch productInfo;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private Activity hostActivity;
    private Toolbar specsToolbar;
    private LinkedHashMap<String, String> specifications;
    private EntitlementPopUpController presenter;
    private MenuItem menuItem;
    private ProductDetailsSpecsFragment specsFragment;
    private ProductDetailController specsViewModel;

    /**
     * Only one fragment instance is created per activity, so every later data emission refills and
     * re-shows this same object.
     */
    private void createSpecsFragment() {
        specsFragment = new ProductDetailsSpecsFragment();
    }

    /**
     * Gets the FragmentManager and replaces our fragment into the container.
     */
    @SuppressLint("CommitTransaction")
    private void showSpecsFragment() {
        // Needs productInfo to be non-null, because its description and title are copied onto the
        // fragment before the replace.
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        specsFragment.specs = this.specifications;
        specsFragment.descriptionHtml = productInfo.getDescriptionHtml();
        specsFragment.pageTitle = productInfo.getPageTitle();
        replaceFragment(fragmentTransaction, specsFragment, true, "AhriSpecifications", ViewIds.fragmentContainer);
    }

    /**
     * Subscribes to live product data and presents the Fragment whenever data arrives.
     */
    private void subscribeToProductData() {
        // A new subject is created before subscribing, so only emissions sent after this resume
        // reach the callback; anything sent to the previous subject is not seen here.
        specsViewModel.specsSubject = Subject.create();
        productSubscription = specsViewModel.specsSubject.subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object o1) {
                // parseDataToMap turns the raw payload into the LinkedHashMap whose insertion
                // order is the order the specifications are shown in.
                specifications = specsViewModel.parseDataToMap(o1);
                showSpecsFragment();
                presenter.dismissCurrentWaiting();
            }
        });

        errorSubscription = specsViewModel.specsError.subscribe(new ActionCallback<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Uses hostActivity as the toast context, which onCreate sets to this activity.
                Toast.makeText(hostActivity, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                presenter.dismissCurrentWaiting();
            }
        });
    }

    /**
     * Replaces the product subject with a fresh one.
     */
    private void clearProductState() {
        // After this the subject productSubscription listens to is no longer the controller's
        // current one, so data emitted while paused does not reach the old callback.
        specsViewModel.specsSubject = Subject.create();
    }

    private void bindMenuItems(Menu menu) {
        // The specs menu has its own action item, which is hidden on this screen.
        menuItem = menu.findItem(ViewIds.actionSpecs);
        menuItem.setVisible(false);
    }

    @Override
    public void onSuccess(String message) {
    }

    @Override
    public void onFailure(String error) {
        // Any failure callback only resets the toolbar title to the specifications title.
        showTitle(getResources().getString(StringIds.specificationsTitle));
    }

    @Override
    protected int getToolbarId() {
        return ViewIds.toolbar;
    }

    @Override
    public void onBackPressed() {
        // With entries on the back stack, back pops one fragment instead of leaving the activity;
        // only an empty stack falls through to the default behaviour.
        int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        if (backStackEntryCount == 0) {
            super.onBackPressed();
        } else {
            fragmentManager.popBackStack();
        }
    }

    @SuppressLint("CommitTransaction")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = ServiceLocator.get(EntitlementPopUpController.class);
        activity = this;
        menuCreated = true;
        specsToolbar = findViewById(getToolbarId());
        setToolbar(specsToolbar);
        setupDrawer(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(DrawableIds.backArrow);
        hostActivity = this;
        this.specsViewModel = ServiceLocator.get(ProductDetailController.class);
        logger = ServiceLocator.get(Logger.class);
        specifications = new LinkedHashMap<>();

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        createSpecsFragment();

        // Check for an intent and make sure it has the correct arguments, then grab them for later
        if (!getIntent().getExtras().isEmpty() && savedInstanceState != null) {
            productInfo = getIntent().getExtras().getParcelable("productInfo");
        }
        // A first start with extras triggers the specs request and the waiting popup; the results
        // arrive through the subscription made in onResume.
        if (!getIntent().getExtras().isEmpty() && savedInstanceState == null) {
            productInfo = getIntent().getExtras().getParcelable("productInfo");

            if (productInfo != null) {

                String id = productInfo.getProductId();
                specsViewModel.requestProductSpecs(id);
                presenter.showWaiting(this);
            } else {
                logger.log("SpecificationsFragmentActivity", 'e', "Activity could not find Product ID in Intent Extras.");
            }
        } else if (getIntent().getExtras().isEmpty() && savedInstanceState == null) {
            logger.log("SpecificationsFragmentActivity", 'e', "Activity Intent Extras were empty.");
            throw new IllegalArgumentException("Activity can not find extras");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuRes.specsMenu, menu);
        bindMenuItems(menu);
        return true;
    }

    @Override
    public void onDestroy() {
        finish();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (errorSubscription != null) {
            errorSubscription.unsubscribe();
            errorSubscription = null;
        }
        clearProductState();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribing on every resume pairs with onPause, which releases the error subscription
        // and replaces the subject.
        subscribeToProductData();
    }

    @Override
    public void onAuthChanged(Boolean isLoggedIn) {

    }
}
