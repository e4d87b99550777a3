package com.es.CEdev.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.es.CE.R;
import com.es.CEdev.base.BaseActivity;
import com.es.CEdev.fragments.specifications.SpecificationsFragment;
import com.es.CEdev.listeners.FragmentListener;
import com.es.CEdev.managers.CartManager;
import com.es.CEdev.managers.ProgressIndicator;
import com.es.CEdev.models.ahriproduct.info.AhriProductInfo;
import com.es.CEdev.utils.AppServices;

import rx.Subscription;

import java.util.LinkedHashMap;

/**
 * Loads the specifications of the AhriProductInfo passed as productInfo and shows them in a
 * SpecificationsFragment when they arrive. A progress indicator stays up until the load succeeds
 * or fails.
 */
public class SpecificationsFragmentActivity extends BaseActivity implements FragmentListener {

    private SpecificationsFragment specificationsFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private Activity activity;
    private ProgressIndicator specsPresenter;
    AhriProductInfo product;
    private MenuItem cancelItem;
    private LinkedHashMap<String, String> specificationsMap;
    private CartManager productService;
    Subscription productSubscription;
    Subscription errorSubscription;
    private Toolbar toolbar;

    @SuppressLint("CommitTransaction")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup Specs Display
        specsPresenter = AppServices.getInstance().getProgressIndicator(this);

        // Save a reference to this activity.
        currentActivity = this;

        // Prevent OnCreate from initially setting click-actions to various toolbar icons
        // that shouldn't show due to this activity starting a Fragment
        hideToolbarActions = true;

        // Inject Default Toolbar, setup the back-button navigation for this activity.
        this.toolbar = (Toolbar) findViewById(getToolbarId());
        setupToolbar(this.toolbar);
        // The base back navigation is left off. The up button is set up by the two calls below,
        // using a cancel icon.
        setBackNavigationEnabled(false);

        // Provide the NavBar back icon
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.cancel_white);

        // Keep a reference to this activity for toasts.
        activity = this;

        // Inject Shared ProductService
        productService = AppServices.getInstance().getCartManager(this);

        // Inject Shared Logger
        activityLogger = AppServices.getInstance().getLogger(this);

        // Instantiate the specifications map object.
        specificationsMap = new LinkedHashMap<>();

        // Create a new fragmentTransaction from the FragmentManager
        fragmentManager = getFragmentManager();
        // showSpecifications() begins its own transaction, so this one is not the one that shows
        // the specifications.
        fragmentTransaction = fragmentManager.beginTransaction();

        // Create the Specifications Fragment
        createFragment();

        // If this activity was initialized with the correct parameters:
        // Continue by loading the specifications of our AhriProduct
        product = getIntent().getExtras().getParcelable("productInfo");
        if(!getIntent().getExtras().isEmpty() && savedInstanceState == null) {

            // A missing productInfo is only logged. Nothing loads and no progress indicator is
            // shown.
            product = getIntent().getExtras().getParcelable("productInfo");

            if(product != null) {
                // The result arrives through specificationsSubject, which onResume() subscribes
                // after onCreate() returns.
                productService.loadSpecifications(product.getProductId());
                specsPresenter.show(this);
            } else {
                activityLogger.log("SpecificationsFragmentActivity", 'e', "Activity could not find Product ID in Intent Extras.");
            }

        // If intent extras were empty.
        } else if(getIntent().getExtras().isEmpty() && savedInstanceState == null) {
            activityLogger.log("SpecificationsFragmentActivity", 'e', "Activity Intent Extras were empty.");
            // Empty extras on a fresh start abort creation.
            throw new IllegalArgumentException("Activity can not find extras");
        }
    }

    /**
     * This method subscribes to the product service that is
     * loading the specifications for display in the specifications view.
     */
    private void subscribeProduct() {
        // Offer Direct Subscription from ProductService.
        if (productService.specificationsSubject == null) {
            productService.specificationsSubject = rx.subjects.BehaviorSubject.create();
        }
        // productSubscription observes the current subject, including the one set in onPause().
        productSubscription = productService.specificationsSubject.subscribe(
                new rx.functions.Action1<Object>() {
                    @Override
                    public void call(Object item) {
                        // Receive mapped specifications
                        specificationsMap = productService.mapSpecifications(item);
                        // Render view onto the current activity page.
                        showSpecifications();
                        // Dismiss progress views
                        specsPresenter.dismiss();
                    }
                });
        // Add error handling to ProductModel service.
        errorSubscription = productService.specificationsErrorSubject.subscribe(
                new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable item) {
                        Toast.makeText(activity, item.getMessage(), Toast.LENGTH_SHORT).show();
                        // Dismiss progress views
                        specsPresenter.dismiss();
                    }
                });
    }

    /**
     * This method will unsubscribe from product service by replacing its subject with a new one.
     */
    private void unsubscribeProduct() {
        // Later emissions go to the new subject, which has no observer until the next onResume().
        productService.specificationsSubject = rx.subjects.BehaviorSubject.create();
        productService.specificationsErrorSubject = rx.subjects.PublishSubject.create();
    }

    /**
     * Show Specifications Rendering View.
     */
    @SuppressLint("CommitTransaction")
    private void showSpecifications() {
        fragmentManager = getFragmentManager();

        fragmentTransaction = fragmentManager.beginTransaction();
        specificationsFragment.specifications = specificationsMap;
        specificationsFragment.productName = product.getProductName();
        specificationsFragment.productNumber = product.getProductNumber();

        // The tag is not used by onFragmentAttached(), which sets the same title for every
        // fragment.
        addFragment(fragmentTransaction, specificationsFragment, true, "AhriSpecifications", R.id.frame_body);
    }

    @Override
    public void onPause() {
        super.onPause();
        unsubscribeProduct();
    }

    @Override
    public void onDestroy(){
        finish();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        subscribeProduct();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cancel_menu, menu);
        initCancelItem(menu);
        return true;
    }

    private void initCancelItem(Menu menu) {
        cancelItem = menu.findItem(R.id.cancel_action);
        // The cancel item stays hidden, because the cancel icon is on the home button instead.
        cancelItem.setVisible(false);
    }

    @Override
    public void onFragmentAttached(String fragmentTag) {
        // From the methods onFragmentAttached you can set title among other things.
        d(fragmentTag);
    }

    /**
     * The title is the same for every fragment. fragmentTag is ignored.
     */
    private void d(String fragmentTag) {
        setToolbarTitle(getResources().getString(R.string.specifications));
    }

    @Override
    public void onFragmentDetached(String fragmentTag) {
    }

    @Override
    public void onAuthValidityChanged(Boolean isValid) {
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        // With no fragment on the back stack, back closes the activity. Otherwise it pops the top
        // fragment.
        if (fm.getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            fragmentManager.popBackStack();
        }

    }

    private void createFragment() {
        specificationsFragment = new SpecificationsFragment();
    }

    @Override
    protected int getToolbarId() {
        return R.id.default_toolbar;
    }
}
