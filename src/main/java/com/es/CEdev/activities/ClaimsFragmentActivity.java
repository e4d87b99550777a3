/*
 * Hosts the claims screens in one activity. onCreate builds the form, view, settings and retrieve
 * fragments once, then reads the launching intent (extras, or a view link with a transfer code) to
 * pick the first screen. openFragment swaps screens into frame_body and logs an analytics event
 * for each. onFragmentShown and onFragmentHidden subscribe to and release each screen's event
 * streams, so a screen must be reported shown before it is hidden. A claim picked in the retrieve
 * or view screen flows through claimResultListener to the form, and the save menu item and
 * back-press dialog push into saveSubject and discardSubject, which the form and view fragments
 * observe.
 */
package com.es.CEdev.activities;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.afollestad.materialdialogs.b_2;
import com.afollestad.materialdialogs.f_2;
import com.es.CE.R;
import com.es.CEdev.base.BaseActivity;
import com.es.CEdev.framework.BaseFragment;
import config.AppConstants;
import com.es.CEdev.fragments.ClaimsSettingFragment;
import com.es.CEdev.fragments.FormClaimsFragment;
import com.es.CEdev.fragments.RetrieveClaimsFragment;
import com.es.CEdev.fragments.ViewClaimsFragment;
import com.es.CEdev.listeners.FragmentListener;
import com.es.CEdev.models.claims.Claim;
import com.selveno.domain.models.claims.ClaimsItem;
import com.es.CEdev.models.claims.WarrantyData;
import analytics.Analytics;
import com.es.CEdev.services.ClaimsService;
import com.es.CEdev.utils.AppServices;
import com.es.CEdev.utils.ErrorUtils;

import rx.Subscription;

import java.util.HashMap;

public class ClaimsFragmentActivity extends BaseActivity implements FragmentListener {

    /**
     * Key of the first screen to open, read from the intent. It stays empty when the intent names
     * none, and handleIntentExtras then finishes the activity.
     */
    private String currentFragment = "";

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    private ClaimsService claimsService;
    private Analytics analytics;

    private Toolbar toolbar;

    /**
     * Set from the intent extras in handleIntentExtras. initFragments runs earlier and copies this
     * field while it is still null, so handleIntentExtras copies it onto the form fragment again.
     */
    public WarrantyData warrantyData;
    /**
     * Gets true from the back-press dialog's saving action. It is handed to the view fragment in
     * initFragments so that screen hears about it.
     */
    private rx.subjects.PublishSubject<Object> discardSubject;

    //region subscribers
    private rx.functions.Action1<? super Object> editableListener = new rx.functions.Action1<Object>() {
        @Override
        public void call(Object item) {

            // Each item on the form's editableObservable must be a HashMap for this cast. A map
            // without the isEditable key leaves the save item as it is.
            HashMap entry = (HashMap) item;
            if (entry.containsKey("isEditable")) {

                // The isEditable value is unboxed, so it must be a non-null Boolean. The save item
                // is null until the options menu is built, hence the check.
                boolean isEdit = (boolean) entry.get("isEditable");
                if (saveMenuItem != null) saveMenuItem.setVisible(isEdit);
            }
        }
    };

    /**
     * Hides both menu items and opens the settings screen with addToBackstack false. fromSettings
     * is set true only on this path, not when settings is opened from the intent.
     */
    private rx.functions.Action1 settingsListener = new rx.functions.Action1() {
        @Override
        public void call(Object item) {

            saveMenuItem.setVisible(false);
            faqMenuItem.setVisible(false);
            settingFragment.fromSettings = true;
            openFragment(settingFragment, "ClaimsSettingFragment", false, "Account_Claims");
        }
    };

    /**
     * A ClaimsItem is used as it is, and a bare Claim is wrapped in a new ClaimsItem. A claim with
     * a non-empty claim number is fetched from the service before the form opens. Otherwise the
     * local claim and the item's own status go straight to the form, again with addToBackstack
     * false.
     */
    private rx.functions.Action1 claimResultListener = new rx.functions.Action1() {
        @Override
        public void call(Object item) {

            ClaimsItem claimsItem = new ClaimsItem();

            if (item instanceof ClaimsItem) {
                claimsItem = ((ClaimsItem) item);
            } else if (item instanceof Claim) {
                claimsItem.claim = (Claim) item;
            }

            if (claimsItem.claim.claimDetails != null
                    && claimsItem.claim.claimDetails.claimNum != null
                    && !claimsItem.claim.claimDetails.claimNum.isEmpty()) {

                // Fetching needs authorization. Without it only the unauthorized dialog is shown
                // and nothing is requested.
                if (claimsService.isAuthorized()) {

                    // Final copy so the load callback can read the picked item's claimId after
                    // this method returns.
                    final ClaimsItem selectedItem = claimsItem;
                    // Both listeners are attached before loadClaim is called at the end of this
                    // branch, so a reply emitted during that call is still observed.
                    claimLoadSubscription = claimsService.claimLoadObservable.subscribe(new rx.functions.Action1<Object>() {
                        @Override
                        public void call(Object item) {
                            // Whichever of load or error fires, unsubscribe() is called on both handles
                            // before the result is handled.
                            claimLoadSubscription.unsubscribe();
                            claimErrorSubscription.unsubscribe();

                            Claim claim = (Claim) item;
                            // The picked item's claimId overwrites whatever the loaded claim holds
                            // before the form receives it.
                            claim.claimId = selectedItem.claim.claimId;

                            formFragment.setClaim(claim);
                            // The status here comes from the loaded claim's details, while the
                            // local branch below takes it from the ClaimsItem.
                            formFragment.status = claim.claimDetails.status;

                            openFragment(formFragment, FormClaimsFragment.FRAGMENT_TAG, false, "Form_Claims");
                        }
                    });

                    claimErrorSubscription = claimsService.claimErrorObservable.subscribe(new rx.functions.Action1<Object>() {
                        @Override
                        public void call(Object item) {

                            claimLoadSubscription.unsubscribe();
                            claimErrorSubscription.unsubscribe();

                            // Only a Throwable that ErrorUtils reports as unauthorized gets the
                            // unauthorized dialog. Any other error item, including one that is not
                            // a Throwable, gets the network error dialog.
                            if (item instanceof Throwable && ErrorUtils.isUnauthorized((Throwable) item)) {
                                showUnauthorizedDialog();
                            } else {

                                showNetworkErrorDialog();
                            }
                        }
                    });
                    // Requests the claim by account id and claim number. The reply arrives through
                    // one of the two listeners above.
                    claimsService.loadClaim(claimsService.getAccountId(), claimsItem.claim.claimDetails.claimNum);
                } else {
                    showUnauthorizedDialog();
                }
            } else {
                // No claim number means the claim has nothing to fetch, so the form shows the
                // claim held in the item.
                formFragment.setClaim(claimsItem.claim);
                formFragment.status = claimsItem.status;
                openFragment(formFragment, FormClaimsFragment.FRAGMENT_TAG, false, "Form_Claims");
            }
        }
    };
    //endregion

    private Subscription tabSubscription;
    /**
     * These handles belong to whichever screen is shown now, and tabSubscription is shared by the
     * form and retrieve screens. A later onFragmentShown overwrites them, so the previous screen
     * must be hidden first or its streams stay subscribed.
     */
    private Subscription claimSubscription;
    private Subscription formDataSubscription;
    private Subscription formSubscription;
    /**
     * Package-visible handles for one pending claim load. Each listener unsubscribes both before
     * acting.
     */
    Subscription claimLoadSubscription;
    Subscription claimErrorSubscription;

    /**
     * Save requests for the form. The save menu item sends false, and triggerSave sends true from
     * the back-press dialog. While the form is shown, its formDataObservable receives each value.
     */
    rx.subjects.PublishSubject<Object> saveSubject = rx.subjects.PublishSubject.create();

    @SuppressLint("CommitTransaction")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the shared activity reference that the back-press dialog callback uses to pop the
        // back stack or finish.
        activity = this;

        // don't show navigation icon
        useNavigationIcon = false;
        toolbar = (Toolbar) findViewById(getToolbarId());
        setupToolbar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow shows a cancel icon instead.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.cancel_white);

        // get the application services
        logger = AppServices.getInstance().getLogger(this);
        analytics = AppServices.getInstance().getAnalytics(this);
        // The services and the fragment manager must be set before initFragments and
        // handleIntentExtras, which use them through openFragment.
        claimsService = AppServices.getInstance().getClaimsService(this);
        fragmentManager = getFragmentManager();
        transaction = fragmentManager.beginTransaction();
        discardSubject = rx.subjects.PublishSubject.create();
        // initFragments must run before handleIntentExtras, which writes arguments and warranty
        // data onto these instances and then opens one of them.
        initFragments();

        handleIntentExtras();
    }

    @SuppressLint("CommitTransaction")
    private void openFragment(BaseFragment fragment, String tag, boolean addToBackstack, String analyticsTag) {

        // Logs the analytics tag, then adds the fragment to frame_body in a new transaction,
        // because a FragmentTransaction can be committed only once. addToBackstack decides whether
        // Back returns to the previous screen.
        analytics.trackEvent(analyticsTag);
        fragmentManager = getFragmentManager();
        transaction = fragmentManager.beginTransaction();
        addFragment(transaction, fragment, addToBackstack, tag, R.id.frame_body);
    }

    @SuppressLint("CommitTransaction")
    private void handleIntentExtras() {
        // Any non-empty extras bundle wins, even if the intent also carries a view link.
        if (getIntent().getExtras() != null && !getIntent().getExtras().isEmpty()) {
            if (getIntent().getExtras().getString("currentFragment") != null) {
                this.currentFragment = getIntent().getExtras().getString("currentFragment");
            } else {
                logger.log("ClaimsFragmentActivity", 'e', "Claims Fragment Activity could not find currentFragment in Intent Extras.");
            }

            // A missing warrantyData extra leaves the activity and form fields as they are.
            WarrantyData warrantyData = (WarrantyData) getIntent().getExtras().get("warrantyData");
            if (warrantyData != null) {
                this.warrantyData = warrantyData;
                formFragment.warrantyData = warrantyData;
            }
        } else if (getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_VIEW)
                && getIntent().getData() != null && getIntent().getData().toString().toLowerCase().contains("transfercode")) {
            // deep link carrying a claim transfer code

            currentFragment = "claimsRetrievalCode";
            Bundle retrieveBundle = new Bundle();
            String transferCode = "";
            if (getIntent().getData() != null) {
                transferCode = getIntent().getData().getQueryParameter("code");
                if (transferCode == null) transferCode = "";
                else if (transferCode.isEmpty()) transferCode = "";
            }
            retrieveBundle.putString("transferCode", transferCode);

            retrieveFragment.setArguments(retrieveBundle);
        } else {
            logger.log("ClaimsFragmentActivity", 'e', "Claims Fragment Activity Intent Extras were empty.");
        }

        fragmentManager = getFragmentManager();
        transaction = fragmentManager.beginTransaction();

        // Keys are compared ignoring case. An unknown non-empty key opens nothing and leaves the
        // body empty, while an empty key finishes the activity. Screens opened here go on the back
        // stack, unlike those opened from the listeners.
        if (currentFragment.equalsIgnoreCase("claimsTabForms")) {
            openFragment(formFragment, FormClaimsFragment.FRAGMENT_TAG, true, "Form_Claims");
        } else if (currentFragment.equalsIgnoreCase("claimsSetting")) {

            openFragment(settingFragment, "ClaimsSettingFragment", true, "Account_Claims");
        } else if (currentFragment.equalsIgnoreCase("claimsRetrievalCode")) {
            openFragment(retrieveFragment, "RetrieveClaimsFragment", true, "Retrieve_Claims");
        } else if (currentFragment.equalsIgnoreCase("claimsViewClaims")) {
            openFragment(viewFragment, "ViewClaimsFragment", true, "View_Claims");
        } else if (currentFragment.isEmpty()) {
            finish();
        }
    }

    /**
     * Built from the network-not-reachable text and the OK label. It is used when a claim load
     * reports any error other than unauthorized.
     */
    private void showNetworkErrorDialog() {
        new f_2.a_2(this)
                .b(getResources().getString(R.string.pop_up_network_not_reachable_description_simple_description))
                .c(getString(R.string.button_ok))
                .c();
    }

    /**
     * Built from the unauthorized title and text. It is shown both when the service is not
     * authorized and when a load fails as unauthorized.
     */
    private void showUnauthorizedDialog() {
        new f_2.a_2(this)
                .a(getString(R.string.service_bench_unauthorized_popup_title))
                .b(getResources().getString(R.string.claim_form_service_bench_view))
                .c(getString(R.string.button_ok))
                .c();
    }

    private FormClaimsFragment formFragment;
    private ViewClaimsFragment viewFragment;
    private ClaimsSettingFragment settingFragment;
    private RetrieveClaimsFragment retrieveFragment;

    /**
     * Each screen is created once per activity, and the same instance is reused whenever that
     * screen is opened again.
     */
    private void initFragments() {

        formFragment = new FormClaimsFragment();
        formFragment.warrantyData = warrantyData;
        settingFragment = new ClaimsSettingFragment();
        retrieveFragment = new RetrieveClaimsFragment();
        viewFragment = new ViewClaimsFragment();
        // The view fragment shares discardSubject so it is told when the back-press dialog saves.
        viewFragment.discardSubject = discardSubject;
    }

    /**
     * The form, retrieve and list fragments also get subscription handles stored here;
     * onFragmentHidden calls unsubscribe() on them.
     */
    @Override
    public void onFragmentShown(String tag) {
        // Sets the title and menu flags for the screen being shown. updateMenuItems reads
        // showSaveItem and showFaqItem when the menu is built. The form branch also sets the items
        // directly when they already exist.
        if (tag.equalsIgnoreCase("ClaimsSettingFragment")) {
            setToolbarTitle(getResources().getString(R.string.claims_page_settings_header));
            showSaveItem = false;
            showFaqItem = false;
        } else if (tag.equalsIgnoreCase(FormClaimsFragment.FRAGMENT_TAG)) {
            setToolbarTitle(getResources().getString(R.string.claims_page_tabs_header));
            // Ties saveSubject to the form so each save request reaches it while the form is
            // shown.
            formDataSubscription = saveSubject.subscribe(formFragment.formDataObservable);
            formSubscription = formFragment.editableObservable.subscribe(editableListener);
            tabSubscription = formFragment.settingsObservable.subscribe(settingsListener);
            showFaqItem = true;
            showSaveItem = true;
            if (saveMenuItem != null && faqMenuItem != null) {
                saveMenuItem.setVisible(true);
                faqMenuItem.setVisible(true);
            }
        } else if (tag.equalsIgnoreCase("RetrieveClaimsFragment")) {
            setToolbarTitle(getResources().getString(R.string.retrieve_claim_page_title));
            // The retrieve screen reuses tabSubscription and claimSubscription, the same handles
            // as the form and view branches.
            tabSubscription = retrieveFragment.settingsClicked.subscribe(settingsListener);
            claimSubscription = retrieveFragment.claimFound.subscribe(claimResultListener);
            showSaveItem = false;
            showFaqItem = false;
        } else if (tag.equalsIgnoreCase("ViewClaimsFragment")) {
            setToolbarTitle(getResources().getString(R.string.view_claim_page_title));
            claimSubscription = viewFragment.claimSelected.subscribe(claimResultListener);
            showSaveItem = false;
            showFaqItem = false;
        }
    }

    @Override
    public void onFragmentHidden(String tag) {

        // Calls unsubscribe() on the handles set when the form was shown, so the form must have been shown
        // first.
        if (tag.equalsIgnoreCase(FormClaimsFragment.FRAGMENT_TAG)) {

            formDataSubscription.unsubscribe();
            formSubscription.unsubscribe();
            tabSubscription.unsubscribe();

            if (saveMenuItem != null && faqMenuItem != null) {
                saveMenuItem.setVisible(false);
                faqMenuItem.setVisible(false);
            }
        } else if (tag.equalsIgnoreCase("ClaimsSettingFragment")) {

        } else if (tag.equalsIgnoreCase("RetrieveClaimsFragment")) {
            // Releases both handles taken when the retrieve screen was shown.
            claimSubscription.unsubscribe();
            tabSubscription.unsubscribe();
        } else if (tag.equalsIgnoreCase("RetrieveClaimsFragment")) {

            tabSubscription.unsubscribe();
        } else if (tag.equalsIgnoreCase("ViewClaimsFragment")) {
            // Releases the claim-selection handle taken when the view screen was shown.
            claimSubscription.unsubscribe();
        }
    }

    @Override
    public void onSaveResult(Boolean isSaved) {

    }

    @Override
    public void onBackPressed() {

        if (formFragment != null) {

            // With unsaved edits on the form, Back asks the user first instead of leaving.
            // Otherwise normal Back handling runs.
            if (formFragment.hasChanges && formFragment.isEditing()) {

                new f_2.a_2(this)
                        .a(getApplicationContext().getString(R.string.service_bench_transfer_claim_go_back_popup_title))
                        .b(getApplicationContext().getString(R.string.service_bench_transfer_claim_go_back_popup_message))
                        .c(getApplicationContext().getString(R.string.service_bench_transfer_claim_go_back_popup_action_ok))
                        .d(getApplicationContext().getString(R.string.service_bench_transfer_claim_go_back_popup_action_discard))
                        .e(getApplicationContext().getString(R.string.service_bench_transfer_claim_go_back_popup_action_cancel))
                        .c(new f_2.j() {

                            @Override
                            public void a(f_2 dialog, b_2 which) {


                                // This action saves the form's claim data through the service,
                                // resets the form, clears its dirty flag and notifies the view
                                // screen through discardSubject. It then pops one back-stack
                                // entry, or finishes when the stack is empty.
                                claimsService.saveClaim(formFragment.getClaimData());
                                formFragment.resetForm();
                                formFragment.formData.isDirty = false;
                                discardSubject.onNext(true);
                                if (activity.getFragmentManager().getBackStackEntryCount() > 0) {
                                    activity.getFragmentManager().popBackStack();
                                } else {
                                    activity.finish();
                                }
                            }
                        }).a(new f_2.j() {
                    @Override
                    public void a(f_2 dialog, b_2 which) {

                        // This action clears the dirty flag and sends true on saveSubject. The
                        // screen stays open so the form can react to the save request.
                        formFragment.formData.isDirty = false;
                        triggerSave();
                    }
                }).c();


            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets up the toolbar menu items
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // handle super menu creation
        super.onCreateOptionsMenu(menu);
        // updateMenuItems uses the menu items that the superclass sets up, so it must run after
        // super.onCreateOptionsMenu.
        updateMenuItems();
        return true;
    }


    public void updateMenuItems() {
        // Share is always hidden, and FAQ and save follow the flags set by onFragmentShown.
        shareMenuItem.setVisible(false);
        faqMenuItem.setVisible(showFaqItem);
        faqMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String claimsFAQPageURL = "https://faq-assets.example/web-root/FAQs/" + AppConstants.CLAIMS_FAQ_PAGE;
                claimsFAQPageURL += "?&brandid=CE";
                // The FAQ page gets the brand id and the language stored under settingLanguage. If
                // that setting is missing, Java string concatenation appends the text null.
                String languageCode = (String) AppServices.getInstance().getSettingsManager().loadSettings(getApplicationContext()).get("settingLanguage");
                claimsFAQPageURL += "&lan=" + languageCode;

                Intent webViewIntent = new Intent(getApplicationContext(), WebViewActivity.class);
                webViewIntent.putExtra("urlString", claimsFAQPageURL);
                webViewIntent.putExtra("source", "Form_Claims");

                startActivity(webViewIntent);

                return true;
            }
        });

        saveMenuItem.setVisible(showSaveItem);
        saveMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                analytics.trackEvent("Save_Claim");
                // The menu item sends false, while triggerSave sends true. Returning false leaves
                // the click unconsumed, so normal menu handling still runs.
                saveSubject.onNext(false);
                return false;
            }
        });
    }

    private void triggerSave() {
        saveSubject.onNext(true);
    }

    @Override
    protected int getToolbarId() {
        return R.id.default_toolbar;
    }
}
