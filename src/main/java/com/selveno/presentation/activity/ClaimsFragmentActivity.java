/*
 * Hosts claim screens in one container: a tabbed claim form, claim settings, claim retrieval by
 * transfer code and a claims list. The first screen comes from intent extras or from a VIEW link
 * containing "transfercode", and an empty screen name finishes the activity. Fragments report
 * through the ValidationListener callbacks with their tag: onFailure sets the title and connects
 * the activity's handlers to that fragment's streams, and onSuccess releases them. Claims opened
 * from the retrieval or list screens go through claimOpenAction, which shows the form directly or
 * fetches the claim first. Save, discard and print actions reach the form through claimsSaveAction
 * and the unsaved-changes dialog in onBackPressed.
 */
package com.selveno.presentation.activity;

import app.drawer.BaseMenuActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.contractor.AnalyticsController;
import app.contractor.ClaimRepository;

import kotlin.jvm.functions.Function0;

import app.settings.AppSettings;

import logging.Logger;

import app.locator.ServiceLocator;

import com.es.CEdev.framework.BaseFragment;
import com.selveno.domain.models.claims.Claim;
import com.selveno.domain.models.claims.ClaimsItem;
import com.selveno.domain.models.claims.WarrantyData;
import com.selveno.presentation.coreFragments.ClaimsSettingFragment;
import com.selveno.presentation.coreFragments.ClaimsTabFragment;
import com.selveno.presentation.coreFragments.RetrieveClaimsFragment;
import com.selveno.presentation.coreFragments.ViewClaimsFragment;

import api.ValidationListener;

import preferences.AppPreferences;
import app.contractor.web.DialogHelper;
import app.contractor.web.HttpErrors;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import analytics.Analytics;

import resources.DrawableIds;
import resources.StringIds;
import resources.ViewIds;

import callbacks.ActionCallback;

import rx.Subscription;

import subjects.Subject2;

import kotlin.Unit;

public class ClaimsFragmentActivity extends BaseMenuActivity implements ValidationListener {

    /**
     * Taken from the "warrantyData" extra. createFragments runs before handleIntent while this is
     * still unset on first creation, so handleIntent hands it to the form fragment a second time.
     */
    public WarrantyData warrantyData;
    /**
     * A one-shot pair: each callback unsubscribes both, so only the first success or failure of a
     * fetch is acted on.
     */
    Subscription claimDetailsSubscription;
    Subscription claimDetailsErrorSubscription;
    private Toolbar toolbar;
    private FragmentManager fragmentManager;
    /**
     * Stays empty when no screen is named, and handleIntent then finishes the activity.
     */
    private String currentFragment = "";
    private FragmentTransaction fragmentTransaction;
    private ClaimsTabFragment claimsTabFragment;
    private ClaimsSettingFragment claimsSettingFragment;
    private RetrieveClaimsFragment retrieveClaimsFragment;
    private ViewClaimsFragment viewClaimsFragment;
    /**
     * Holds the stream that leads to discardAction: the form's readySubject or the retrieval
     * screen's bannerClicks, depending on which screen reported last.
     */
    private Subscription formSubscription;
    private Subscription claimSubscription;
    private Subscription settingSubscription;
    private Subscription tabSubscription;
    /**
     * Expects a HashMap carrying "isEditable" and shows or hides the print item to match; maps
     * without the key are ignored, and the item may still be null before the menu is built.
     */
    private ActionCallback <? super Object> editableAction = new ActionCallback<Object>() {
        @Override
        public void call(final Object isEditable) {
            HashMap<String,Boolean> isEditableMap = (HashMap<String, Boolean>) isEditable;
            if (isEditableMap.containsKey("isEditable")){
                boolean enabled = isEditableMap.get("isEditable");
                if (printItem != null) {
                    printItem.setVisible(enabled);
                }
            }
        }
    };
    /**
     * Hides the print and favorite items, marks the settings fragment as opened from the back
     * stack and replaces the current screen with it without stacking.
     */
    private ActionCallback discardAction = new ActionCallback() {
        @Override
        public void call(final Object settings) {
            printItem.setVisible(false);
            favoriteItem.setVisible(false);
            claimsSettingFragment.openedFromBackStack = true;
            showFragment(claimsSettingFragment, "ClaimsSettingFragment", false, "Account_Claims");
        }
    };
    /**
     * Accepts a ClaimsItem as is or wraps a Claim in a new ClaimsItem. A claim with a non-empty
     * claim number is fetched from the repository when access is allowed, and an access error
     * dialog is shown otherwise. A claim without a number goes straight to the form with the
     * item's status.
     */
    private ActionCallback claimOpenAction = new ActionCallback() {
        @Override
        public void call(final Object claimItem) {
            ClaimsItem item = new ClaimsItem();
            if (claimItem instanceof ClaimsItem) {
                item = (ClaimsItem) claimItem;
            } else if (claimItem instanceof Claim){
                item.claim = (Claim) claimItem;
            }

            if (item.claim.claimDetails != null
                    && item.claim.claimDetails.claimNum != null
                    && !item.claim.claimDetails.claimNum.isEmpty()) {
                if (claimsService.hasAccess()){
                    if (claimDetailsSubscription != null) {
                        claimDetailsSubscription.unsubscribe();
                    }
                    if (claimDetailsErrorSubscription != null) {
                        claimDetailsErrorSubscription.unsubscribe();
                    }
                    // Both listeners are registered before fetchClaim runs, so a result delivered
                    // during the call is still caught.
                    final ClaimsItem openedItem = item;
                    claimDetailsSubscription = claimsService.claimSuccess.subscribe(new ActionCallback<Object>() {
                        @Override
                        public void call(final Object claim) {
                            claimDetailsSubscription.unsubscribe();
                            claimDetailsErrorSubscription.unsubscribe();
                            Claim returnClaim = (Claim) claim;
                            // The fetched claim is given the opened item's local claimId before it
                            // is placed in the form.
                            returnClaim.claimId = openedItem.claim.claimId;
                            claimsTabFragment.setClaim(returnClaim);
                            claimsTabFragment.claimStatus = returnClaim.claimDetails.status;
                            showFragment(claimsTabFragment, ClaimsTabFragment.TAG, false, "Form_Claims");
                        }
                    });
                    claimDetailsErrorSubscription = claimsService.claimFailure.subscribe(new ActionCallback<Object>() {
                        @Override
                        public void call(final Object error) {
                            claimDetailsSubscription.unsubscribe();
                            claimDetailsErrorSubscription.unsubscribe();

                            // A 401 or 403 error gets the access error dialog; every other
                            // failure, including a non-Throwable value, gets the generic load
                            // error.
                            if(error instanceof Throwable && HttpErrors.isUnauthorizedOrForbidden((Throwable) error)){
                                DialogHelper.showErrorDialog(activity, StringIds.accessErrorTitle, StringIds.accessErrorMessage, StringIds.ok);
                            } else {
                                DialogHelper.showMessageDialog(activity, StringIds.claimLoadError, StringIds.ok);
                            }
                        }
                    });
                    claimsService.fetchClaim(claimsService.getToken(), item.claim.claimDetails.claimNum);
                } else {
                    DialogHelper.showErrorDialog(activity, StringIds.accessErrorTitle, StringIds.accessErrorMessage, StringIds.ok);
                }
            } else {
                claimsTabFragment.setClaim(item.claim);
                claimsTabFragment.claimStatus = item.status;
                showFragment(claimsTabFragment, ClaimsTabFragment.TAG, false, "Form_Claims");
            }
        }
    };
    /**
     * Created in onCreate before createFragments, which hands it to the list fragment as
     * createSignal; discardAndLeave emits true on it.
     */
    private Subject2<Object> claimsSaveSubject;
    /**
     * The save dialog choice emits true and the print item emits false; the form's saveCallback is
     * subscribed to it whenever the form reports onFailure.
     */
    Subject2<Object> claimsSaveAction = Subject2.create();
    private ClaimRepository claimsService;

    private void createFragments(){
        claimsTabFragment = new ClaimsTabFragment();
        claimsTabFragment.warrantyData = warrantyData;
        claimsSettingFragment = new ClaimsSettingFragment();
        retrieveClaimsFragment = new RetrieveClaimsFragment();
        viewClaimsFragment = new ViewClaimsFragment();
        viewClaimsFragment.createSignal = claimsSaveSubject;
    }

    /**
     * Used for the dialog's discard button; it returns null in place of Unit.
     */
    private Function0<Unit> createDiscardCallback() {
        return new Function0<Unit>() {
            @Override
            public Unit invoke() {
                discardAndLeave();
                return null;
            }
        };
    }

    /**
     * Restores the form from its saved copy, passes the restored claim to saveClaim (the edits were
     * kept on the device as they were made), clears hasChanges and emits true on
     * claimsSaveSubject. It then pops one fragment, or finishes the activity when nothing is
     * stacked.
     */
    private void discardAndLeave(){
        claimsTabFragment.restoreFromSaved();
        claimsService.saveClaim(claimsTabFragment.getClaim());
        claimsTabFragment.formState.hasChanges = false;
        claimsSaveSubject.onNext(true);
        if (((FragmentActivity)activity).getSupportFragmentManager().getBackStackEntryCount() > 0){
            ((FragmentActivity)activity).getSupportFragmentManager().popBackStack();
        } else {
            activity.finish();
        }
    }

    @Override
    protected int getToolbarId() {
        return ViewIds.toolbar;
    }

    /**
     * The unsaved-changes dialog appears only when the form exists, is resumed and is editable.
     * Its buttons lead to saveClaims, discardAndLeave or cancel; the save path stays on the form.
     */
    @Override
    public void onBackPressed(){
        ClaimsTabFragment claimFormFragment = null;
        claimFormFragment = claimsTabFragment;
            if(claimFormFragment != null && claimFormFragment.resumed) {
                if(claimFormFragment.isEditable()){
                    DialogHelper.showConfirmDialog(activity, StringIds.unsavedChangesTitle, StringIds.unsavedChangesMessage, StringIds.unsavedChangesSave, StringIds.unsavedChangesDiscard, StringIds.unsavedChangesCancel, createSaveCallback(), createDiscardCallback());
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
    }

    @Override
    @SuppressLint("CommitTransaction")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        menuCreated = false;
        toolbar = (Toolbar) findViewById(getToolbarId());
        setToolbar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(DrawableIds.backArrow);
        // The logger must be assigned before handleIntent, which logs through it.
        logger = ServiceLocator.get(Logger.class);
        AnalyticsController analyticsController = ServiceLocator.get(AnalyticsController.class);
        claimsService = ServiceLocator.get(ClaimRepository.class);

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        // Must exist before createFragments, which passes it to the list fragment.
        claimsSaveSubject = Subject2.create();

        // The fragments must exist before handleIntent, which sets the retrieval arguments and the
        // form's warranty data on these instances.
        createFragments();

        handleIntent();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // setupMenuItems dereferences shareItem, favoriteItem and printItem, so they must be set
        // by the time it runs.
        setupMenuItems();
        return true;
    }

    @SuppressLint("CommitTransaction")
    private void handleIntent(){

        if (getIntent().getExtras() == null || getIntent().getExtras().isEmpty()) {
            // A VIEW link whose lowercased text contains "transfercode" opens retrieval. The
            // "code" parameter is read from the original URI, and a null or empty value becomes
            // "". For example, a link ending "TransferCode?code=X1" passes "X1".
            if (getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_VIEW) && getIntent().getData() != null && getIntent().getData().toString().toLowerCase(Locale.getDefault()).contains("transfercode")) {
                currentFragment = "claimsRetrievalCode";
                Bundle args = new Bundle();
                String transferCode = "";
                if (getIntent().getData() != null){
                    transferCode = getIntent().getData().getQueryParameter("code");
                    transferCode = transferCode != null && !transferCode.isEmpty() ? transferCode : "";
                }
                args.putString("transferCode", transferCode);
                retrieveClaimsFragment.setArguments(args);
            } else {
                logger.log("ClaimsFragmentActivity", 'e', "Claims Fragment Activity Intent Extras were empty.");
            }
        } else {

            // Extras without "currentFragment" leave the name empty, which finishes the activity
            // below.
            if (getIntent().getExtras().getString("currentFragment") != null) {
                currentFragment = getIntent().getExtras().getString("currentFragment");
            } else {
                logger.log("ClaimsFragmentActivity", 'e', "Claims Fragment Activity could not find currentFragment in Intent Extras.");
            }
            final WarrantyData warranty = (WarrantyData) getIntent().getExtras().get("warrantyData");
            if (warranty != null) {
                this.warrantyData = warranty;
                this.claimsTabFragment.warrantyData = warrantyData;
            }
        }

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        // Names match case-insensitively, and every initial screen is stacked; a non-empty unknown
        // name shows nothing and does not finish.
        if (currentFragment.equalsIgnoreCase("claimsTabForms")) {
            showFragment(claimsTabFragment, ClaimsTabFragment.TAG, true, "Form_Claims");
            String title = "Warranty Claim Details New";
            Analytics.trackScreen(title);
        } else if (currentFragment.equalsIgnoreCase("claimsSetting")){
            showFragment(claimsSettingFragment, "ClaimsSettingFragment", true, "Account_Claims");
        } else if (currentFragment.equalsIgnoreCase("claimsRetrievalCode")){
            showFragment(retrieveClaimsFragment, "RetrieveClaimsFragment", true, "Retrieve_Claims");
        } else if (currentFragment.equalsIgnoreCase("claimsViewClaims")){
            showFragment(viewClaimsFragment, "ViewClaimsFragment", true, "View_Claims");
        } else if(currentFragment.isEmpty()) {
            finish();
        }
    }

    private Function0<Unit> createSaveCallback() {
        return new Function0<Unit>() {
            @Override
            public Unit invoke() {
                saveClaims();
                return null;
            }
        };
    }

    /**
     * Clears hasChanges and emits true for the form's saveCallback to handle; the screen stays
     * where it is.
     */
    private void saveClaims(){
        claimsTabFragment.formState.hasChanges = false;
        claimsSaveAction.onNext(true);
    }

    /**
     * Begins a fresh transaction and replaces the container's content, tagging the fragment with
     * fragmentName so that the tag comes back in onSuccess and onFailure.
     */
    @SuppressLint("CommitTransaction")
    private void showFragment(BaseFragment fragment, String fragmentName, boolean addToBackStack, String source){
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        replaceFragment(fragmentTransaction, fragment, addToBackStack, fragmentName, ViewIds.fragmentContainer);
    }

    /**
     * Releases the streams that onFailure subscribed for the same tag and hides the form's menu
     * items; the settings tag needs no cleanup.
     */
    @Override
    public void onSuccess(String tag) {
        if (tag.equalsIgnoreCase(ClaimsTabFragment.TAG)){
            tabSubscription.unsubscribe();
            settingSubscription.unsubscribe();
            formSubscription.unsubscribe();
            if(printItem != null && favoriteItem != null) {
                printItem.setVisible(false);
                favoriteItem.setVisible(false);
            }
        } else if (tag.equalsIgnoreCase("ClaimsSettingFragment")) {
        } else if (tag.equalsIgnoreCase("RetrieveClaimsFragment")){
            claimSubscription.unsubscribe();
            formSubscription.unsubscribe();
        } else if (tag.equalsIgnoreCase("RetrieveClaimsFragment")){
            formSubscription.unsubscribe();
        } else if (tag.equalsIgnoreCase("ViewClaimsFragment")){
            claimSubscription.unsubscribe();
        }
    }

    /**
     * The showPrintItem and showFavoriteItem flags are read by setupMenuItems when the menu is
     * built, and menu items that already exist are toggled directly.
     */
    @Override
    public void onFailure(String tag) {
        if (tag.equalsIgnoreCase("ClaimsSettingFragment")) {
            showTitle(getResources().getString(StringIds.claimsSettingTitle));
            showPrintItem = false;
            showFavoriteItem = false;
        } else if (tag.equalsIgnoreCase(ClaimsTabFragment.TAG)) {
            showTitle(getResources().getString(StringIds.claimFormTitle));
            // Connects the form's save, editable and ready streams; the previous ready
            // subscription is released first because formSubscription may still hold one.
            tabSubscription = claimsSaveAction.subscribe(claimsTabFragment.saveCallback);
            settingSubscription = claimsTabFragment.editableSubject.subscribe(editableAction);
            if (formSubscription != null) formSubscription.unsubscribe();
            formSubscription = claimsTabFragment.readySubject.subscribe(discardAction);
            showFavoriteItem = true;
            showPrintItem = true;
            if (printItem != null && favoriteItem != null) {
                printItem.setVisible(true);
                favoriteItem.setVisible(true);
            }
        } else if (tag.equalsIgnoreCase("RetrieveClaimsFragment")){
            showTitle(getResources().getString(StringIds.retrieveClaimsTitle));
            // RetrieveClaimsFragment reports only onFailure (on each resume), so the previous pair
            // is released here before it is replaced.
            if (formSubscription != null) formSubscription.unsubscribe();
            if (claimSubscription != null) claimSubscription.unsubscribe();
            formSubscription = retrieveClaimsFragment.bannerClicks.subscribe(discardAction);
            claimSubscription = retrieveClaimsFragment.claimModelSubject.subscribe(claimOpenAction);
            showPrintItem = false;
            showFavoriteItem = false;
        } else if (tag.equalsIgnoreCase("ViewClaimsFragment")){
            showTitle(getResources().getString(StringIds.viewClaimsTitle));
            // Taps in the list open a claim through claimOpenAction.
            claimSubscription = viewClaimsFragment.itemClicks.subscribe(claimOpenAction);
            showPrintItem = false;
            showFavoriteItem = false;
        }
    }

    @Override
    public void onAuthChanged(Boolean isAuthenticated) {

    }

    /**
     * Hides sharing, then sets visibility from the flags. The favorite item opens a help page in
     * WebViewActivity built from AppSettings.claimFormHelpPage, a brand and the "settingLanguage"
     * preference; with language "en" the query ends "?&brandid=CE&lan=en".
     */
    public void setupMenuItems() {
        shareItem.setVisible(false);

        favoriteItem.setVisible(showFavoriteItem);

        favoriteItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String helpURl = "https://files.example/mobile/web-root/FAQs/" + AppSettings.claimFormHelpPage;
                Map<String, String> preferences = ServiceLocator.get(AppPreferences.class).getContractorAssistSettings(getApplicationContext());
                String language = new StringBuilder().append("&lan=").append(preferences.get("settingLanguage")).toString();
                helpURl += "?&brandid=CE";
                helpURl += language;

                Intent webViewIntent = new Intent(getApplicationContext(), WebViewActivity.class);
                webViewIntent.putExtra("urlString", helpURl);
                webViewIntent.putExtra("source", "Form_Claims");
                startActivity(webViewIntent);
                return true;
            }
        });

        printItem.setVisible(showPrintItem);

        printItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Emits false to the form's saveCallback; returning false leaves the click
                // unconsumed, so the activity's usual menu handling also receives it.
                claimsSaveAction.onNext(false);
                return false;
            }
        });
    }
}
