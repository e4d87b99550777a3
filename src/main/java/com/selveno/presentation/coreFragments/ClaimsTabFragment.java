/*
 * Runs a four-page warranty claim form (general, customer, parts, repair) that edits one shared
 * Claim object, and drives saving, submitting and emailing that claim through ClaimRepository
 * subjects. onCreate seeds the claim from warranty data, the saved account number and a generated
 * reference number, then onCreateView builds the pager, the custom tab views and the message
 * banner. wireFragments creates and cross-links the child fragments before the tabs and pager read
 * them. The save, email and guest-submit paths all call saveClaimInternal, which creates or
 * updates the claim and reports the outcome as a boolean on serialCheckSubject, so each caller
 * subscribes a one-shot listener to that subject first. Load, submit and validation results are
 * subscribed in onResume and released in onPause, and editableSubject is handed to all four tabs
 * to carry whether the current claim status still allows edits.
 */
package com.selveno.presentation.coreFragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import auth.SavedCredentials;

import callbacks.ActionCallback;

import com.es.CEdev.framework.BaseFragment;
import com.google.android.material.tabs.TabLayout;
import com.selveno.domain.models.claims.Claim;
import com.selveno.domain.models.claims.ClaimBodyPostModel;
import com.selveno.domain.models.claims.SubmitClaimResult;
import com.selveno.domain.models.claims.WarrantyData;
import com.selveno.domain.models.search.warrantyEntitlement.success.Address;
import com.selveno.presentation.coreFragments.componentFragments.ClaimTabCustomerFragment;
import com.selveno.presentation.coreFragments.componentFragments.ClaimTabGeneralFragment;
import com.selveno.presentation.coreFragments.componentFragments.ClaimTabPartsFragment;
import com.selveno.presentation.coreFragments.componentFragments.ClaimTabRepairFragment;

import data.EmailContent;
import data.ErrorDetail;
import app.repository.RelayState;

import app.locator.ServiceLocator;

import api.ValidationListener;

import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import logging.Logger;

import model.AccountType;
import types.AliasKey;
import model.CompletionStatus;
import model.TabId;

import subjects.Subject2;

import request.ClaimCredentials;
import request.ClaimRequest;

import res.ColorIds;
import res.IconIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import rx.Subscription;

import security.Credential;

import app.contractor.ClaimRepository;
import app.contractor.EntitlementPopUpController;

import tutorial.TutorialBuilder;

import preferences.AppPreferences;
import app.contractor.web.DialogHelper;
import app.contractor.web.FontLoader;
import app.contractor.web.NavigationHelper;
import app.contractor.web.Utility;

import kotlin.Unit;

public class ClaimsTabFragment extends BaseFragment {
    /**
     * Class.toString() yields the "class " prefix plus the fully qualified name; the value is used
     * as the log tag and is what onResume passes to host.onFailure.
     */
    public static final String TAG = ClaimsTabFragment.class.toString();
    /**
     * Drives isEditable: null counts as editable, and submitResultCallback overwrites it with the
     * status returned by the server.
     */
    public String claimStatus;
    /**
     * Read once in onCreate, so it has to be set on a new instance before the fragment is created
     * for the form to be prefilled.
     */
    public WarrantyData warrantyData;
    /**
     * Created in onCreate; markReady emits true on it after the login dialog's success action
     * runs.
     */
    public Subject2<Object> readySubject;
    /**
     * One request body reused by every save and submit; each path reassigns postModel.claim to the
     * live claim before sending, so it always carries the current edits.
     */
    public ClaimBodyPostModel postModel = new ClaimBodyPostModel();
    /**
     * Public and null until wireFragments runs inside onCreateView; tabTutorialCallback and
     * markReady dereference it, so they only work after the view exists.
     */
    public ClaimTabGeneralFragment generalFragment;
    /**
     * True only between onResume and onPause.
     */
    public boolean resumed = false;
    /** Edit state of the form; the host clears hasChanges once the claim is saved or dropped. */
    public final FormState formState = new FormState();

    /** Whether the claim form holds edits that are not saved yet. */
    public static class FormState {
        public boolean hasChanges;
    }
    /**
     * Modal waiting indicator shared by every network flow; each flow shows it before the request
     * and dismisses it in its success or failure handler.
     */
    EntitlementPopUpController progressIndicator;
    /**
     * Replaced on every saveClaimInternal call, which unsubscribes the previous four before
     * subscribing new ones.
     */
    Subscription claimIdSubscription, claimIdErrorSubscription;
    Subscription emailSubscription, emailErrorSubscription;
    Subscription claimCreatedSubscription, claimCreateErrorSubscription;
    Subscription validationSubscription, loadSubscription, submitSubscription;
    Subscription saveWaitSubscription, serialCheckSubscription;
    /**
     * One-shot pair used by refreshTokenAndRetry; whichever fires first cancels both.
     */
    Subscription tokenSubscription, tokenErrorSubscription;
    TabPagerAdapter pagerAdapter;
    private ClaimRepository claimService;
    private AppPreferences accountService;
    private ClaimTabCustomerFragment customerFragment;
    private ClaimTabPartsFragment partsFragment;
    private ClaimTabRepairFragment repairFragment;
    private View rootView;
    private Button saveButton, emailButton;
    private LinearLayout buttonsLayout;
    private LinearLayout messageBanner;
    private TextView messageText;
    private ImageView messageIcon;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Typeface typeface;
    private Activity activity;
    /**
     * The working claim, shared by reference with all four tab fragments so their edits land on
     * this one object; setClaim swaps it and re-points the tabs.
     */
    private Claim claim = new Claim();
    /**
     * Snapshot taken in setClaim; restoreFromSaved copies its fields back into the live claim to
     * drop unsaved edits.
     */
    public Claim savedClaim = new Claim();
    private ImageButton closeButton;
    /**
     * The activity cast in onCreate; a host activity that does not implement ValidationListener
     * fails there with a ClassCastException.
     */
    private ValidationListener host;
    private Subscription submitWaitSubscription;
    /**
     * Fired by the general tab's tutorialSubject; starts a chain in which each tutorial's
     * onComplete opens the next: tabs, then submit, then transfer, then save. The tabs step waits
     * 2500 ms before showing and animates for 800 ms.
     */
    private ActionCallback tabTutorialCallback = new ActionCallback() {
        @Override
        public void call(Object object) {
            TutorialBuilder
                    .create(getActivity())
                    .setListener(new TutorialBuilder.Listener() {
                        @Override
                        public void onComplete() {
                            showSubmitTutorial();
                        }
                    })
                    .setLayout(LayoutIds.TUTORIAL_TABS)
                    .setTarget(generalFragment.binding.tutorialAnchor)
                    .enableSkip()
                    .setDelay(2500)
                    .setDuration(800)
                    .setAnchor(tabLayout)
                    .build()
                    .show("tutorial_tabs");
        }
    };
    /**
     * Receives the keyboard visibility as a Boolean; the save/email bar is hidden while the
     * keyboard is up and shown again once it closes.
     */
    private ActionCallback keyboardCallback = new ActionCallback() {
        @Override
        public void call(Object object) {
            boolean show = (boolean) object;
            Utility.fadeIn(buttonsLayout);
            buttonsLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    };
    /**
     * Public entry point whose argument is a Boolean exitAfter: true leaves the screen after a
     * successful save, false only shows a toast. A claim without a serial number is rejected with
     * an alert before any request is made.
     */
    public ActionCallback<Object> saveCallback = new ActionCallback<Object>() {
        @Override
        public void call(final Object object) {
            postModel.claim = claim;
            final boolean exitAfter = (boolean) object;
            if (claim.unitDetails.serialNumber == null || claim.unitDetails.serialNumber.isEmpty()) {
                showAlert(StringIds.SERIAL_NUM_REQUIRED);
            } else {
                // Subscribed before saveClaimInternal runs so the outcome it pushes onto
                // serialCheckSubject cannot be missed.
                saveWaitSubscription = serialCheckSubject.subscribe(new ActionCallback() {
                    @Override
                    public void call(Object object) {
                        // Unsubscribed on the first outcome so later saves from the email or
                        // submit paths do not re-run this handler.
                        saveWaitSubscription.unsubscribe();
                        progressIndicator.dismissCurrentWaiting();
                        // False means create or update failed; saveClaimInternal's error handler
                        // has already shown the reason in the banner.
                        if (!(boolean) object) {
                            return;
                        }
                        // claim saved
                        if (exitAfter) {
                            navigateBack();
                        } else {
                            Toast.makeText(getActivity(), "Claim Saved", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // The indicator is shown before the request and dismissed in the listener above on
                // either outcome.
                progressIndicator.showWaiting(getActivity());
                saveClaimInternal();
            }
        }
    };
    /**
     * Handles repository load errors. A first error with code "401" and either the
     * decode-credentials error code or a "Token Expired" message gets a token refresh and an
     * automatic retry; any other 401 ends in the login dialog. An empty error list or a non-401
     * code shows the error response's text in the banner.
     */
    private ActionCallback<ClaimRepository.ErrorResponse> claimLoadErrorCallback = new ActionCallback<ClaimRepository.ErrorResponse>() {
        @Override
        public void call(ClaimRepository.ErrorResponse errorResponse) {
            if (errorResponse.errors.size() > 0 && errorResponse.errors.get(0).code.equalsIgnoreCase("401")) {
                ErrorDetail detail = errorResponse.errors.get(0);
                if (detail.errorCode.equalsIgnoreCase("WARRANTY_UNABLE_TO_DECODE_CREDENTIALS")) {
                    refreshTokenAndRetry();
                } else if (detail.message.contains("Token Expired")) {
                    refreshTokenAndRetry();
                } else {
                    progressIndicator.dismissCurrentWaiting();
                    showLoginDialog();
                }
            } else {
                progressIndicator.dismissCurrentWaiting();
                showBanner(0, errorResponse.toString(), null);
            }
        }
    };
    /**
     * On a submit result, dismisses the indicator, shows the result text in a banner of type 3
     * (blue tint via showBanner's default case) and copies number, status, reject reason,
     * validation errors and approved amount into claimDetails, creating it first when the claim
     * had none.
     */
    private ActionCallback<SubmitClaimResult> submitResultCallback = new ActionCallback<SubmitClaimResult>() {
        @Override
        public void call(SubmitClaimResult ignore) {
            progressIndicator.dismissCurrentWaiting();
            showBanner(3, ignore.data.toString(), null);
            if (claim.claimDetails == null) {
                claim.claimDetails = new Claim.ClaimDetails();
            }
            claim.claimDetails.claimNum = ignore.data.claimNumber;
            claim.claimDetails.status = ignore.data.claimStatus;
            claim.claimDetails.rejectReason = ignore.data.rejectReason;
            claim.claimDetails.validationErrors = ignore.data.validationErrors;
            claim.claimDetails.approvedAmount = ignore.data.approvedAmount;
            // claimStatus has to be updated before publishEditableState, because that reads
            // isEditable; an "Approved" result, for example, makes the form read-only and hides
            // the buttons bar.
            claimStatus = ignore.data.claimStatus;
            publishEditableState();
            showSubmitResponseDialog(ignore.data);
        }
    };
    /**
     * Shows the validation banner to signed-in users; guests instead get a message that opens the
     * account screen when tapped and hides the banner.
     */
    private ActionCallback<Object> validationCallback = new ActionCallback<Object>() {
        @Override
        public void call(Object ignore) {
            progressIndicator.dismissCurrentWaiting();
            if (isLoggedIn()) {
                showBanner(0, getResources().getString(StringIds.VALIDATE_CLAIM_MESSAGE), null);
            } else {
                String language1 = getResources().getString(StringIds.LOGIN_REQUIRED_FOR);
                String language2 = getResources().getString(StringIds.VALIDATE_CLAIM);
                // Builds HTML with a font color tag around the feature name; showBanner renders it
                // through Utility.setHtmlText.
                String message = language1 + " <font color=" + getResources().getString(StringIds.WHITE) + ">" + language2 + "</font> " + getResources().getString(StringIds.FEATURE);
                showBanner(0, message, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        messageBanner.setVisibility(View.GONE);
                        NavigationHelper.openAccount(ClaimsTabFragment.this.getActivity());
                    }
                });
            }
        }
    };
    /**
     * The save button goes through saveClaim, the submit path, not through saveCallback.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            saveClaim();
        }
    };
    /**
     * Emailing needs a claim id, so the claim is saved first and the email request only goes out
     * once the save reports success.
     */
    private View.OnClickListener emailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (claim.unitDetails.serialNumber == null || claim.unitDetails.serialNumber.isEmpty()) {
                showAlert(StringIds.SERIAL_NUMBER_EMAIL_ERROR);
            } else {
                serialCheckSubscription = serialCheckSubject.subscribe(new ActionCallback() {
                    @Override
                    public void call(Object object) {
                        serialCheckSubscription.unsubscribe();
                        // proceed
                        boolean create = (boolean) object;
                        if (create) {
                            // The success handlers in saveClaimInternal assign claim.claimId
                            // before emitting true, so the id read here is the one just returned.
                            sendClaimEmail(String.valueOf(claim.claimId));
                        } else {
                            // Only the indicator is dismissed on failure; the error text was
                            // already put in the banner by saveClaimInternal's error handler.
                            progressIndicator.dismissCurrentWaiting();
                        }
                    }
                });
                progressIndicator.showWaiting(getActivity());
                saveClaimInternal();
            }
        }
    };
    /**
     * Carries the Boolean outcome of saveClaimInternal: true once the claim is created or updated,
     * false on either error subject.
     */
    private Subject2<Object> serialCheckSubject = Subject2.create();
    /**
     * Emits a HashMap holding the key "isEditable"; each tab receives this subject under its own
     * field name.
     */
    public Subject2<Object> editableSubject = Subject2.create();
    /**
     * Fired by the general tab's customerRefreshSubject to make the customer tab reload its
     * fields.
     */
    private ActionCallback customerRefreshCallback = new ActionCallback() {
        @Override
        public void call(Object object) {
            customerFragment.refresh();
        }
    };

    @Override
    protected int getLayoutResId() {
        // Used by onCreateView to inflate the fragment's root layout.
        return LayoutIds.FRAGMENT_CLAIMS_TAB;
    }

    /**
     * Second step of the tutorial chain; it highlights the save button and opens the transfer
     * tutorial when done.
     */
    public void showSubmitTutorial() {
        TutorialBuilder
                .create(getActivity())
                .setListener(new TutorialBuilder.Listener() {
                    @Override
                    public void onComplete() {
                        showTransferTutorial();
                    }
                })
                .setLayout(LayoutIds.TUTORIAL_SUBMIT)
                .setTarget(saveButton)
                .build()
                .enableOverlay()
                .show("tutorial_submit");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: services are looked up before the prefill, since
        // fillClaimFromWarranty and the reference number step both call claimService.
        super.onCreate(savedInstanceState);
        progressIndicator = ServiceLocator.get(EntitlementPopUpController.class);
        claimService = ServiceLocator.get(ClaimRepository.class);
        accountService = ServiceLocator.get(AppPreferences.class);
        readySubject = Subject2.create();
        Subject2.create();
        host = (ValidationListener) getActivity();
        typeface = FontLoader.getRegularFont(getActivity());
        // fillClaimFromWarranty also generates a reference number, so the empty-reference check
        // further down only fires when no warranty data was given.
        if (warrantyData != null) {
            fillClaimFromWarranty(warrantyData);
        }
        SavedCredentials saved = accountService.getServiceBenchCredentials(getActivity());
        if (saved != null) {
            // load account number
            if (saved.accountNumber != null && !saved.accountNumber.isEmpty()) {
                if (claim.customerDetails.accountNumber == null ||
                        claim.customerDetails.accountNumber.isEmpty()) {
                    claim.customerDetails.accountNumber = saved.accountNumber;
                }
            }
        }
        if (claim.generalDetails.referenceNumber == null || claim.generalDetails.referenceNumber.isEmpty()) {
            claim.generalDetails.referenceNumber = claimService.generateReferenceNumber();
        }
        // Pushes the seeded claim to the repository after every default has been filled in.
        claimService.syncClaim(claim);
        activity = getActivity();
        // keyboardCallback touches buttonsLayout, which is only assigned in onCreateView.
        Utility.observeKeyboardVisibility(activity, keyboardCallback);
    }

    /**
     * Builds the Kotlin Function0 that DialogHelper runs as the login dialog's success action; it
     * only calls markReady.
     */
    private Function0<Unit> createSuccessAction() {
        return new Function0<Unit>() {
            @Override
            public Unit invoke() {
                markReady();
                return null;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutResId(), container, false);
        // Runs once after the first layout pass, when buttonsLayout and the banner exist,
        // publishes the editable state, shows the banner for a claim that already has both a claim
        // number and a status, then removes itself.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                publishEditableState();
                if (claim.claimDetails != null &&
                        claim.claimDetails.claimNum != null &&
                        !claim.claimDetails.claimNum.isEmpty() &&
                        claim.claimDetails.status != null &&
                        !claim.claimDetails.status.isEmpty()) {
                    showBanner(0, claim.claimDetails.toString(), null);
                }
                // Remove the listener to prevent this method from being called again
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        viewPager = (ViewPager) rootView.findViewById(ViewIds.VIEW_PAGER);
        // A limit of 4 keeps all four pages alive (only 3 neighbours are ever needed), so
        // switching tabs never destroys a tab fragment or its unsaved input.
        viewPager.setOffscreenPageLimit(4);
        // Stops the parent from saving and restoring the pager's state; the pages always come from
        // the fragments built in wireFragments.
        viewPager.setSaveFromParentEnabled(false);
        tabLayout = (TabLayout) rootView.findViewById(ViewIds.TAB_LAYOUT);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(rootView
                        .getWindowToken(), 0);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        ViewGroup.LayoutParams config = tabLayout.getLayoutParams();
        int height = Utility.getScreenHeight(getActivity());
        // The tab strip is 10% of the screen height: a 1920 px tall screen gives a 192 px strip.
        config.height = (height * 10) / 100;
        tabLayout.setLayoutParams(config);
        tabLayout.setupWithViewPager(viewPager);
        buttonsLayout = (LinearLayout) rootView.findViewById(ViewIds.BUTTONS_LAYOUT);
        saveButton = (Button) rootView.findViewById(ViewIds.SAVE_BUTTON);
        // Signed-in users see the save button in its enabled style; guests see the disabled style,
        // though the click listener is attached in both cases.
        saveButton.setBackground(isLoggedIn() ?
                getResources().getDrawable(IconIds.SAVE_BUTTON_ENABLED_BACKGROUND) :
                getResources().getDrawable(IconIds.SAVE_BUTTON_DISABLED_BACKGROUND));
        saveButton.setTextColor(isLoggedIn() ?
                getResources().getColor(ColorIds.ENABLED_TEXT) :
                getResources().getColor(ColorIds.DISABLED_TEXT)
        );
        saveButton.setOnClickListener(saveClickListener);
        emailButton = (Button) rootView.findViewById(ViewIds.EMAIL_BUTTON);
        // The email button takes the opposite styling to the save button: disabled look when
        // signed in, enabled look for guests.
        emailButton.setBackground((isLoggedIn() ?
                getResources().getDrawable(IconIds.SAVE_BUTTON_DISABLED_BACKGROUND) :
                getResources().getDrawable(IconIds.SAVE_BUTTON_ENABLED_BACKGROUND)));
        emailButton.setTextColor(isLoggedIn() ?
                getResources().getColor(ColorIds.DISABLED_TEXT) :
                getResources().getColor(ColorIds.ENABLED_TEXT)
        );
        emailButton.setOnClickListener(emailClickListener);
        // wireFragments has to come first because setupPager and setupTabs read the fragment
        // fields it assigns, and setupTabs follows setupPager so getTabAt(0..3) finds the four
        // tabs the adapter produced.
        wireFragments();
        setupPager(viewPager);
        setupTabs();
        messageBanner = rootView.findViewById(ViewIds.MESSAGE_BANNER);
        // The banner starts hidden and only appears through showBanner.
        messageBanner.setVisibility(View.GONE);
        messageText = rootView.findViewById(ViewIds.MESSAGE_TEXT);
        messageText.setText(getResources().getString(StringIds.ACCOUNT_CLAIM_MESSAGE));
        messageText.setMovementMethod(new ScrollingMovementMethod());
        messageIcon = rootView.findViewById(ViewIds.MESSAGE_ICON);
        closeButton = rootView.findViewById(ViewIds.CLOSE_BUTTON);
        closeButton.setImageResource(IconIds.CLOSE_ICON);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageBanner.setVisibility(View.GONE);
            }
        });
        return rootView;
    }

    /**
     * The indicator height converts 3 dp to pixels: at density 2.0 it is 6 px.
     */
    private void styleTabs(final TabLayout tabLayout) {
        tabLayout.setSelectedTabIndicatorColor(Utility.getColorCompat(getActivity(), ColorIds.BLUE_OVERLAY));
        tabLayout.setSelectedTabIndicatorHeight((int) (3 * getResources().getDisplayMetrics().density));
        tabLayout.setTabTextColors(Utility.getColorCompat(getActivity(), ColorIds.GRAY_300), Utility.getColorCompat(getActivity(), ColorIds.BLUE_OVERLAY));
    }

    /**
     * Needs generalFragment, so it only works once onCreateView has run.
     */
    private void markReady() {
        readySubject.onNext(true);
        generalFragment.lookupPending = false;
    }

    // set all fragments according to "isEditable()"
    private void publishEditableState() {
        HashMap map = new HashMap();
        map.put("isEditable", isEditable());
        buttonsLayout.setVisibility(isEditable() ? View.VISIBLE : View.GONE);
        editableSubject.onNext(map);
    }

    /**
     * The final argument runs markReady when the dialog's success action fires.
     */
    private void showLoginDialog() {
        DialogHelper.showTwoButtonDialog(activity, StringIds.SESSION_EXPIRED, StringIds.SIGN_IN, StringIds.LATER, StringIds.TOKEN_EXPIRED, createSuccessAction());
    }

    private void showAlert(int message) {
        DialogHelper.showMessage(activity, message, StringIds.DROPDOWN_EMPTY);
    }

    /**
     * Shows the submit outcome dialog for "Approved", "Rejected" or "Incomplete"
     * (case-insensitive); any other status is logged and no dialog appears. The three branches
     * differ only in the status set on the dialog.
     */
    private void showSubmitResponseDialog(SubmitClaimResult.SubmitClaimResultData data) {
        SubmitResponseDialog dialog = new SubmitResponseDialog();
        LinkedHashMap<String, String> details = new LinkedHashMap<>();
        String errorsLabel = getActivity().getResources().getString(StringIds.VALIDATION_ERRORS_LABEL);
        String referenceLabel = getActivity().getResources().getString(StringIds.REFERENCE_NUMBER_LABEL);
        String claimNumberLabel = getActivity().getResources().getString(StringIds.CLAIM_NUMBER_LABEL);
        String errors = "";
        if (data.claimStatus.equalsIgnoreCase("Approved")) {
            dialog.status = ResponseStatus.APPROVED;
            // Each validation error is followed by a newline: ["A", "B"] becomes "A\nB\n", and an
            // empty list gives "".
            Iterator it = data.validationErrors.iterator();
            while (it.hasNext()) {
                errors = errors + (String) it.next() + "\n";
            }
            // LinkedHashMap keeps insertion order, so the dialog rows read claim number, reference
            // number, then errors.
            details.put(claimNumberLabel, data.claimNumber);
            details.put(referenceLabel, claim.generalDetails.referenceNumber);
            details.put(errorsLabel, errors);
        } else if (data.claimStatus.equalsIgnoreCase("Rejected")) {
            dialog.status = ResponseStatus.REJECTED;
            Iterator it = data.validationErrors.iterator();
            while (it.hasNext()) {
                errors = errors + (String) it.next() + "\n";
            }
            details.put(claimNumberLabel, data.claimNumber);
            details.put(referenceLabel, claim.generalDetails.referenceNumber);
            details.put(errorsLabel, errors);
        } else {
            if (!data.claimStatus.equalsIgnoreCase("Incomplete")) {
                ServiceLocator.get(Logger.class).log(TAG, 'e', "Unknown submit response status. Not showing popup!", true);
                return;
            }
            dialog.status = ResponseStatus.INCOMPLETE;
            Iterator it = data.validationErrors.iterator();
            while (it.hasNext()) {
                errors = errors + (String) it.next() + "\n";
            }
            details.put(claimNumberLabel, data.claimNumber);
            details.put(referenceLabel, claim.generalDetails.referenceNumber);
            details.put(errorsLabel, errors);
        }
        dialog.details = details;
        dialog.show(getActivity().getSupportFragmentManager(), "SUBMIT_ERROR_DIALOG_TAG");
    }

    /**
     * Chosen by showSubmitResponseDialog and read by SubmitResponseDialog to pick the title and
     * icons.
     */
    enum ResponseStatus {
        APPROVED,
        REJECTED,
        INCOMPLETE
    }

    /**
     * Caller-filled dialog: status and details are assigned before show and read in onCreateDialog
     * to build the title, icons and one row per detail.
     */
    public static class SubmitResponseDialog extends DialogFragment {
        public ClaimsTabFragment.ResponseStatus status = ClaimsTabFragment.ResponseStatus.APPROVED;
        public LinkedHashMap<String, String> details = new LinkedHashMap<>();

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Inflated without a parent because the AlertDialog built below supplies the window
            // the view is placed in.
            View layout = inflater.inflate(LayoutIds.SUBMIT_RESPONSE_DIALOG, null);
            LinearLayout parent = layout.findViewById(ViewIds.DETAILS_CONTAINER);
            TextView statusText = layout.findViewById(ViewIds.STATUS_TEXT);
            ImageView statusIcon = layout.findViewById(ViewIds.STATUS_ICON);
            ImageView statusIcon2 = layout.findViewById(ViewIds.STATUS_DETAIL_ICON);
            switch (status) {
                case APPROVED:
                    statusText.setText("Approved");
                    statusIcon.setImageDrawable(getActivity().getResources().getDrawable(IconIds.SUCCESS_ICON));
                    statusIcon2.setImageDrawable(getActivity().getResources().getDrawable(IconIds.ACTION_INFO));
                    break;
                case REJECTED:
                    statusText.setText("Rejected");
                    statusIcon.setImageDrawable(getActivity().getResources().getDrawable(IconIds.ERROR_ICON));
                    statusIcon2.setImageDrawable(getActivity().getResources().getDrawable(IconIds.ACTION_DELETE_FILLED));
                    break;
                // Reached for INCOMPLETE; it shares the error icons with REJECTED.
                default:
                    statusText.setText("Incomplete");
                    statusIcon.setImageDrawable(getActivity().getResources().getDrawable(IconIds.ERROR_ICON));
                    statusIcon2.setImageDrawable(getActivity().getResources().getDrawable(IconIds.ACTION_DELETE_FILLED));
            }
            // One compact row per entry, in the map's insertion order.
            Iterator it = details.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                View detail = inflater.inflate(LayoutIds.LISTING_ROW_COMPACT, null);
                TextView label = (TextView) detail.findViewById(ViewIds.ROW_LABEL);
                TextView value = (TextView) detail.findViewById(ViewIds.ROW_VALUE);
                label.setText(key);
                value.setText(details.get(key));
                parent.addView(detail);
            }
            Button button = (Button) layout.findViewById(ViewIds.DIALOG_CLOSE_BUTTON);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            // The layout's own close button dismisses the dialog, so the builder sets no buttons.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(layout);
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    /**
     * Both handlers are subscribed before sendEmail is called so neither result can be missed, and
     * whichever fires first unsubscribes both, making the pair one-shot.
     */
    private void sendClaimEmail(String claimId) {
        emailSubscription = claimService.emailSubject.subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object object) {
                final EmailContent content = (EmailContent) object;
                emailSubscription.unsubscribe();
                emailErrorSubscription.unsubscribe();
                // Switches to the UI thread before touching the indicator or starting an activity.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressIndicator.dismissCurrentWaiting();
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, content.subject);
                        // The HTML body is converted with Html.fromHtml so the chooser receives
                        // styled text rather than raw tags.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content.body));
                        sendIntent.setType("text/html");
                        startActivity(Intent.createChooser(sendIntent, "Select Email Sending App :"));
                    }
                });
            }
        });
        emailErrorSubscription = claimService.emailErrorSubject.subscribe(new ActionCallback<Object>() {
            @Override
            public void call(final Object object) {
                emailSubscription.unsubscribe();
                emailErrorSubscription.unsubscribe();
                // Moves to the UI thread because it updates the indicator and the banner.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressIndicator.dismissCurrentWaiting();
                        showBanner(0, (String) object, null);
                    }
                });
            }
        });
        claimService.sendEmail(claimId);
    }

    /**
     * Last step of the tutorial chain; it has no listener, so nothing follows it.
     */
    private void showSaveTutorial() {
        TutorialBuilder
                .create(getActivity())
                .setSkippable(true)
                .setLayout(LayoutIds.TUTORIAL_SAVE)
                .setHighlight(ViewIds.TUTORIAL_HIGHLIGHT)
                .build()
                .enableOverlay()
                .show("tutorial_save");
    }

    /**
     * Third step; it highlights the email button and then opens the save tutorial.
     */
    private void showTransferTutorial() {
        TutorialBuilder
                .create(getActivity())
                .setListener(new TutorialBuilder.Listener() {
                    @Override
                    public void onComplete() {
                        showSaveTutorial();
                    }
                })
                .setLayout(LayoutIds.TUTORIAL_TRANSFER)
                .setTarget(emailButton)
                .build()
                .enableOverlay()
                .show("tutorial_transfer");
    }

    /**
     * A null argument changes nothing. Otherwise a new reference number is always generated and
     * unit and customer fields come from the warranty data, while the address fields are copied
     * only when an install address is present.
     */
    private void fillClaimFromWarranty(WarrantyData data) {
        if (data != null) {
            claim.generalDetails.referenceNumber = claimService.generateReferenceNumber();
            claim.unitDetails.serialNumber = data.serialNumber;
            claim.unitDetails.modelNumber = data.modelNumber;
            claim.customerDetails.firstName = data.firstName;
            claim.customerDetails.lastName = data.lastName;
            claim.unitDetails.installDate = data.installDate;
            Address address = data.installAddress;
            if (address != null) {
                claim.customerDetails.address.address1 = address.addressLine1;
                claim.customerDetails.address.address2 = address.addressLine2;
                claim.customerDetails.address.city = address.city;
                claim.customerDetails.address.region = address.state;
                claim.customerDetails.address.zipcode = address.postalCode;
                claim.customerDetails.address.country = address.country;
            }
        }
    }

    /**
     * Maps the four known completion statuses to icons; any other value leaves the current icon
     * unchanged.
     */
    private void updateTabIcon(ImageView view, CompletionStatus status) {
        if (status == CompletionStatus.COMPLETED) {
            view.setImageResource(IconIds.SUCCESS_ICON);
        } else if (status == CompletionStatus.INCOMPLETE) {
            view.setImageResource(IconIds.TAB_STATUS_INCOMPLETE);
        } else if (status == CompletionStatus.EMPTY) {
            view.setImageResource(IconIds.TAB_STATUS_EMPTY);
        } else if (status == CompletionStatus.INCOMPLETE_WITH_ERRORS) {
            view.setImageResource(IconIds.ERROR_ICON);
        }
    }

    /**
     * Builds the customer tab header and gives the customer fragment a new status subject plus the
     * shared editableSubject.
     */
    private View createCustomerTab() {
        RelativeLayout parent = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(LayoutIds.TAB_ITEM, null);
        TextView label = (TextView) parent.findViewById(ViewIds.TAB_TITLE);
        label.setTypeface(typeface);
        label.setText(getActivity().getResources().getString(StringIds.CUSTOMER_TAB_TITLE));
        label.setContentDescription(getActivity().getString(StringIds.CLAIM_TAB_CUSTOMER));
        final ImageView icon = (ImageView) parent.findViewById(ViewIds.TAB_ICON);
        icon.setImageResource(IconIds.TAB_STATUS_EMPTY);
        customerFragment.statusSubject = Subject2.create();
        (this.customerFragment).formSubject = editableSubject;
        // skip(1) drops the first status the tab emits, so the icon stays EMPTY until a later
        // status arrives; each later status also syncs the whole claim to the repository.
        customerFragment.statusSubject.skip(1).subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object object) {
                claimService.syncClaim(claim);
                Pair<TabId, CompletionStatus> pair = (Pair<TabId, CompletionStatus>) object;
                // Only statuses tagged CUSTOMER change this icon, so a status tagged for another
                // tab is ignored here.
                if (pair.first == TabId.CUSTOMER) {
                    updateTabIcon(icon, pair.second);
                }
            }
        });
        return parent;
    }

    /**
     * Like the customer tab, and it also hooks the general fragment's customer refresh and
     * tutorial subjects to this fragment's callbacks.
     */
    private View createGeneralTab() {
        RelativeLayout parent = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(LayoutIds.TAB_ITEM, null);
        TextView text = (TextView) parent.findViewById(ViewIds.TAB_TITLE);
        text.setTypeface(typeface);
        text.setText(getActivity().getResources().getString(StringIds.GENERAL_TAB_TITLE));
        text.setContentDescription(getActivity().getString(StringIds.CLAIM_TAB_GENERAL));
        final ImageView icon = (ImageView) parent.findViewById(ViewIds.TAB_ICON);
        icon.setImageResource(IconIds.TAB_STATUS_EMPTY);
        generalFragment.statusSubject = Subject2.create();
        generalFragment.formEvents = editableSubject;
        generalFragment.customerRefreshSubject.subscribe(customerRefreshCallback);
        generalFragment.tutorialSubject.subscribe(tabTutorialCallback);
        generalFragment.statusSubject.skip(1).subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object object) {
                claimService.syncClaim(claim);
                Pair<TabId, CompletionStatus> pair = (Pair<TabId, CompletionStatus>) object;

                if (pair.first == TabId.GENERAL) {
                    updateTabIcon(icon, pair.second);
                }
            }
        });
        return parent;
    }

    /**
     * Builds the parts tab header; icon updates follow the same skip-first rule as the other tabs.
     */
    private View createPartsTab() {
        RelativeLayout parent = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(LayoutIds.TAB_ITEM, null);
        TextView text = (TextView) parent.findViewById(ViewIds.TAB_TITLE);
        text.setTypeface(typeface);
        text.setText(getActivity().getResources().getString(StringIds.PARTS_TAB_TITLE));
        final ImageView icon = (ImageView) parent.findViewById(ViewIds.TAB_ICON);
        icon.setImageResource(IconIds.TAB_STATUS_EMPTY);
        partsFragment.statusSubject = Subject2.create();
        (partsFragment).editableSubject = editableSubject;
        partsFragment.statusSubject.skip(1).subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object object) {
                claimService.syncClaim(claim);
                Pair<TabId, CompletionStatus> pair = (Pair<TabId, CompletionStatus>) object;
                if (pair.first == TabId.PARTS) {
                    updateTabIcon(icon, pair.second);
                }
            }
        });
        return parent;
    }

    /**
     * The repair fragment names its subjects repairStatusSubject and formEventSubject, but the
     * wiring matches the other tabs.
     */
    private View createRepairTab() {
        RelativeLayout parent = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(LayoutIds.TAB_ITEM, null);
        TextView text = (TextView) parent.findViewById(ViewIds.TAB_TITLE);
        text.setTypeface(typeface);
        text.setText(getActivity().getResources().getString(StringIds.REPAIR_TAB_TITLE));
        text.setContentDescription(getActivity().getString(StringIds.CLAIM_TAB_REPAIR));
        final ImageView icon = (ImageView) parent.findViewById(ViewIds.TAB_ICON);
        icon.setImageResource(IconIds.TAB_STATUS_EMPTY);
        repairFragment.repairStatusSubject = Subject2.create();
        (repairFragment).formEventSubject = editableSubject;
        repairFragment.repairStatusSubject.skip(1).subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object object) {
                claimService.syncClaim(claim);
                Pair<TabId, CompletionStatus> pair = (Pair<TabId, CompletionStatus>) object;
                if (pair.first == TabId.REPAIR) {
                    updateTabIcon(icon, pair.second);
                }
            }
        });
        return parent;
    }

    /**
     * Posted to the UI thread because saveCallback calls it from a subject callback. Pops the
     * activity's fragment back stack when it has entries, and otherwise finishes the activity.
     */
    private void navigateBack() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Resubscribes the four repository outcome subjects, then updates the claim when it has a
     * positive id and creates it otherwise: claimId null or 0 creates, 42 updates. Either success
     * path records the id, starts a background refresh and emits true on serialCheckSubject;
     * either error emits false and shows the message in the banner.
     */
    private void saveClaimInternal() {
        // All four subscriptions are assigned together below, so a non-null claimIdSubscription
        // means the other three are set too.
        if (claimIdSubscription != null) {
            claimIdSubscription.unsubscribe();
            claimIdErrorSubscription.unsubscribe();
            claimCreatedSubscription.unsubscribe();
            claimCreateErrorSubscription.unsubscribe();
        }
        claimIdSubscription = claimService.claimIdSuccess.subscribe(new ActionCallback<String>() {
            @Override
            public void call(String claimId) {
                // The id arrives as a String and is parsed, so "1234" becomes 1234; a non-numeric
                // id would throw NumberFormatException.
                claim.claimId = Integer.parseInt(claimId);
                postModel.claim = claim;
                refreshClaimAsync();
                serialCheckSubject.onNext(true);
            }
        });
        claimIdErrorSubscription = claimService.claimIdError.subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object object) {
                serialCheckSubject.onNext(false);
                showBanner(0, (String) object, null);
            }
        });
        //create claim subscription
        claimCreatedSubscription = claimService.claimCreated.subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object object) {
                Claim theClaim = (Claim) object;
                claim.claimId = theClaim.claimId;
                postModel.claim = claim;
                refreshClaimAsync();
                serialCheckSubject.onNext(true);
            }
        });
        claimCreateErrorSubscription = claimService.claimCreateError.subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object object) {
                serialCheckSubject.onNext(false);
                showBanner(0, (String) object, null);
            }
        });
        if (claim.partsDetailsList != null && postModel.claim.partsDetailsList.size() > 0) {
            // The first part in the list is always flagged as the causal part before the claim is
            // sent.
            claim.partsDetailsList.get(0).isCausalPart = true;
        }
        postModel.claim = claim;
        if (claim.claimId != null && claim.claimId > 0) {
            claimService.updateClaim(postModel);
        } else {
            claimService.createClaim(postModel);
        }
    }

    private void setupTabs() {
        // Indices 0 to 3 match the order of the addPage calls in setupPager.
        tabLayout.getTabAt(0).setCustomView(createGeneralTab());
        tabLayout.getTabAt(1).setCustomView(createCustomerTab());
        tabLayout.getTabAt(2).setCustomView(createPartsTab());
        tabLayout.getTabAt(3).setCustomView(createRepairTab());
        styleTabs(tabLayout);
    }

    private void setupPager(ViewPager viewPager) {
        // Uses the child fragment manager because the pages are nested inside this fragment.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        pagerAdapter.addPage(generalFragment, "General");
        pagerAdapter.addPage(customerFragment, "Customer");
        pagerAdapter.addPage(partsFragment, "Parts");
        pagerAdapter.addPage(repairFragment, "Repair");
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Creates fresh tab fragments on every call and gives each the same claim instance. General
     * feeds parts and repair, customer feeds repair, and parts feeds back into general, so edits
     * on one tab update the dependent tabs.
     */
    private void wireFragments() {
        generalFragment = new ClaimTabGeneralFragment();
        generalFragment.claim = claim;
        customerFragment = new ClaimTabCustomerFragment();
        customerFragment.claim = claim;
        partsFragment = new ClaimTabPartsFragment();
        partsFragment.claim = claim;
        repairFragment = new ClaimTabRepairFragment();
        repairFragment.claim = claim;
        generalFragment.partsSubject.subscribe((partsFragment.generalCallback));
        generalFragment.repairSubject.subscribe((repairFragment.detailsCallback));
        generalFragment.partsResetSubject.subscribe((partsFragment.generalResetCallback));
        customerFragment.repairSubject.subscribe((repairFragment.detailsCallback));
        partsFragment.generalSubject.subscribe(generalFragment.partsCallback);
    }

    /**
     * A guest session is never logged in, whatever the repository reports; otherwise the
     * repository's authentication state decides.
     */
    private boolean isLoggedIn() {
        if (ServiceLocator.get(RelayState.class).getCartSession() == AccountType.GUEST) {
            return false;
        } else if (!claimService.isAuthenticated()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * With a stored credential, marks the post as a save, fills claimId and manufacturer, flags
     * the first part as causal, decrypts the token and submits; submitResultCallback handles the
     * result. Without one, the claim is saved through saveClaimInternal and a successful save ends
     * in the login dialog, a failed one in a banner.
     */
    private void saveClaim() {
        AppPreferences accountService = ServiceLocator.get(AppPreferences.class);
        SavedCredentials saved = accountService.getServiceBenchCredentials(getActivity());
        progressIndicator.showWaiting(getActivity());
        if (saved != null && saved.credential != null) {
            postModel.save = true;
            postModel.claim = claim;
            postModel.claimId = postModel.claim.claimId;
            postModel.manufacturer = claimService.getManufacturer();
            List<Claim.ClaimPartsDetails> details = postModel.claim.partsDetailsList;
            if (details != null && details.size() > 0) {
                postModel.claim.partsDetailsList.get(0).isCausalPart = true;
            }
            String token = Utility.decryptEntry(saved.credential, AliasKey.ALIAS_SERVICE_BENCH_TOKEN);
            claimService.submitClaim(token, postModel);
        } else {
            submitWaitSubscription = serialCheckSubject.subscribe(new ActionCallback() {
                @Override
                public void call(Object object) {
                    progressIndicator.dismissCurrentWaiting();
                    submitWaitSubscription.unsubscribe();
                    boolean create = (boolean) object;
                    if (create) {
                        showLoginDialog();
                    } else {
                        showBanner(0, getActivity().getResources().getString(StringIds.UNABLE_TO_SAVE_TOKEN), null);
                    }
                }
            });
            saveClaimInternal();
        }
    }

    /**
     * Expects saved credentials to exist, since their fields are read directly. Decrypts the
     * stored password, requests a new token with the current session key, and on success stores
     * the credentials with the new token and calls saveClaim again, which reads the updated
     * credentials; a token error shows the login dialog.
     */
    private void refreshTokenAndRetry() {
        final SavedCredentials saved = ServiceLocator.get(AppPreferences.class).getServiceBenchCredentials(getActivity());
        ClaimCredentials credentials = new ClaimCredentials();
        credentials.accountNumber = saved.accountNumber;
        credentials.companyName = saved.companyName;
        credentials.password = Utility.decryptEntry(saved.password, AliasKey.ALIAS_SERVICE_BENCH_PASSWORD);
        // One-shot: each handler unsubscribes both handlers on its first event.
        tokenSubscription = claimService.tokenReady.subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object object) {
                tokenSubscription.unsubscribe();
                tokenErrorSubscription.unsubscribe();
                String token = (String) object;
                String accountNumber = saved.accountNumber;
                String companyName = saved.companyName;
                Credential password = saved.password;
                // The received token goes through Utility.decryptString with the token alias, and
                // the resulting Credential is what gets stored.
                Credential encryptedToken = Utility.decryptString(token, AliasKey.ALIAS_SERVICE_BENCH_TOKEN);
                String loginName = saved.email;
                boolean savePassword = saved.rememberMe;
                ServiceLocator.get(AppPreferences.class).saveServiceBenchCredentials(getActivity(), accountNumber, companyName, password, loginName, savePassword, encryptedToken);
                // resave
                saveClaim();
            }
        });
        tokenErrorSubscription = claimService.tokenError.subscribe(new ActionCallback<Object>() {
            @Override
            @RequiresApi(api = 21)
            public void call(Object object) {
                tokenErrorSubscription.unsubscribe();
                tokenSubscription.unsubscribe();
                progressIndicator.dismissCurrentWaiting();
                showLoginDialog();
            }
        });
        ClaimRequest token = new ClaimRequest();
        token.sessionKey = ServiceLocator.get(RelayState.class).getSessionKey();
        token.credentials = credentials;
        // saveClaim shows the indicator again on the retry, and every path that ends the flow
        // dismisses it.
        progressIndicator.showWaiting(getActivity());
        claimService.submitClaim(token);
    }

    /**
     * Runs the repository refresh on a new thread so the callback thread is not blocked; no result
     * is read here.
     */
    private void refreshClaimAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                claimService.refreshClaim(claim);
            }
        }).start();
    }

    /**
     * Type 0 tints the icon with the error color, 1 warning, 2 white, and any other value blue;
     * callers in this class pass 0 or 3. Each call re-attaches the close handler that hides the
     * banner.
     */
    @SuppressLint("NewApi")
    public void showBanner
            (
                    final int bannerType,
                    final String message,
                    View.OnClickListener listener
            ) {
        messageBanner.setVisibility(View.VISIBLE);
        messageBanner.setBackgroundColor(Utility.getColorCompat(getActivity(), ColorIds.BANNER_BACKGROUND));
        // View.setElevation takes pixels, so this is 6 px regardless of density.
        messageBanner.setElevation(6);
        messageIcon.setImageResource(IconIds.BANNER_ICON);
        messageIcon.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setColorFilter(Utility.getColorCompat(getActivity(), ColorIds.WHITE));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageBanner.setVisibility(View.GONE);
            }
        });
        Utility.setHtmlText(messageText, message);
        messageText.setTextColor(Utility.getColorCompat(getActivity(), ColorIds.WHITE));
        if (listener != null) {
            messageText.setOnClickListener(listener);
        }
        // icon tint depends on the banner type
        switch (bannerType) {
            case 0:
                messageIcon.setImageResource(IconIds.BANNER_ICON);
                messageIcon.setColorFilter(Utility.getColorCompat(getActivity(), ColorIds.ERROR_TINT));
                break;
            case 1:
                messageIcon.setImageResource(IconIds.BANNER_ICON);
                messageIcon.setColorFilter(Utility.getColorCompat(getActivity(), ColorIds.WARNING_TINT));
                break;
            case 2:
                messageIcon.setImageResource(IconIds.BANNER_ICON);
                messageIcon.setColorFilter(Utility.getColorCompat(getActivity(), ColorIds.WHITE));
                break;
            default:
                messageIcon.setImageResource(IconIds.BANNER_ICON);
                messageIcon.setColorFilter(Utility.getColorCompat(getActivity(), ColorIds.BLUE_OVERLAY));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        host.onSuccess(getTag());
        validationSubscription.unsubscribe();
        loadSubscription.unsubscribe();
        submitSubscription.unsubscribe();
    }

    @Override
    public void onResume() {
        super.onResume();
        host.onFailure(ClaimsTabFragment.TAG);
        publishEditableState();
        resumed = true;
        loadSubscription = (claimService.loadResults.subscribe(claimLoadErrorCallback));
        submitSubscription = (claimService.submitResults.subscribe(submitResultCallback));
        validationSubscription = (claimService.validationResults.subscribe(validationCallback));
    }

    /**
     * Copies the snapshot back field by field into the same live claim the tabs hold, rather than
     * replacing it. Fields not listed, such as claimId, the reference number and customer names,
     * keep their current values. The parts list is assigned by reference, and claimDetails is
     * copied only when the snapshot has one, which needs the live claim's claimDetails to be
     * non-null.
     */
    public void restoreFromSaved() {
        claim.partsDetailsList = savedClaim.partsDetailsList;
        claim.unitDetails.serialNumber = savedClaim.unitDetails.serialNumber;
        claim.unitDetails.modelNumber = savedClaim.unitDetails.modelNumber;
        claim.unitDetails.installDate = savedClaim.unitDetails.installDate;
        claim.unitDetails.equipment = savedClaim.unitDetails.equipment;
        claim.customerDetails.address.address1 = savedClaim.customerDetails.address.address1;
        claim.customerDetails.address.address2 = savedClaim.customerDetails.address.address2;
        claim.customerDetails.address.address3 = savedClaim.customerDetails.address.address3;
        claim.customerDetails.address.city = savedClaim.customerDetails.address.city;
        claim.customerDetails.address.country = savedClaim.customerDetails.address.country;
        claim.customerDetails.address.phone = savedClaim.customerDetails.address.phone;
        claim.customerDetails.address.region = savedClaim.customerDetails.address.region;
        claim.customerDetails.address.zipcode = savedClaim.customerDetails.address.zipcode;
        claim.generalDetails.comment = savedClaim.generalDetails.comment;
        claim.generalDetails.agreementNumber = savedClaim.generalDetails.agreementNumber;
        claim.generalDetails.applicationType = savedClaim.generalDetails.applicationType;
        claim.generalDetails.authorizationNumber = savedClaim.generalDetails.authorizationNumber;
        claim.generalDetails.customerComplaint = savedClaim.generalDetails.customerComplaint;
        claim.generalDetails.warrantyType = savedClaim.generalDetails.warrantyType;
        claim.generalDetails.freightAmount = savedClaim.generalDetails.freightAmount;
        claim.generalDetails.holdB = savedClaim.generalDetails.holdB;
        claim.generalDetails.laborHours = savedClaim.generalDetails.laborHours;
        claim.generalDetails.localTaxAmount = savedClaim.generalDetails.localTaxAmount;
        claim.generalDetails.stateTaxAmount = savedClaim.generalDetails.stateTaxAmount;
        claim.generalDetails.weight = savedClaim.generalDetails.weight;
        if (savedClaim.claimDetails != null) {
            claim.claimDetails.status = savedClaim.claimDetails.status;
            claim.claimDetails.approveDate = savedClaim.claimDetails.approveDate;
            claim.claimDetails.claimDate = savedClaim.claimDetails.claimDate;
            claim.claimDetails.claimNum = savedClaim.claimDetails.claimNum;
            claim.claimDetails.approvedAmount = savedClaim.claimDetails.approvedAmount;
            claim.claimDetails.validationErrors = savedClaim.claimDetails.validationErrors;
        }
        claim.serviceDetails.causalPartDefectCode = savedClaim.serviceDetails.causalPartDefectCode;
        claim.serviceDetails.repairCategory = savedClaim.serviceDetails.repairCategory;
        claim.serviceDetails.serviceCompleteDate = savedClaim.serviceDetails.serviceCompleteDate;
        claim.serviceDetails.serviceExplanation = savedClaim.serviceDetails.serviceExplanation;
        claim.serviceDetails.serviceRequestDate = savedClaim.serviceDetails.serviceRequestDate;
        claim.serviceDetails.diagnosticHours = savedClaim.serviceDetails.diagnosticHours;
        claim.serviceDetails.isPaidWithCreditCard = savedClaim.serviceDetails.isPaidWithCreditCard;
        claim.serviceDetails.serviceMaterials = savedClaim.serviceDetails.serviceMaterials;
        claim.serviceDetails.travelHours = savedClaim.serviceDetails.travelHours;
    }

    public Claim getClaim() {
        return claim;
    }

    /**
     * Case-insensitive: "SAVED" and "rejected" stay editable, while "Approved" or any status not
     * listed makes the form read-only.
     */
    public boolean isEditable() {
        return (this.claimStatus == null ||
                this.claimStatus.equalsIgnoreCase("not_shared") ||
                this.claimStatus.equalsIgnoreCase("saved") ||
                this.claimStatus.equalsIgnoreCase("Incomplete") ||
                this.claimStatus.equalsIgnoreCase("Rejected")
        );
    }

    /**
     * Re-points every tab already created at the new claim, then takes the snapshot for
     * restoreFromSaved.
     */
    public void setClaim(Claim claim) {
        this.claim = claim;
        if (generalFragment != null) {
            generalFragment.claim = claim;
        }
        if (customerFragment != null) {
            customerFragment.claim = claim;
        }
        if (partsFragment != null) {
            partsFragment.claim = claim;
        }
        if (repairFragment != null) {
            repairFragment.claim = claim;
        }

        try {
            // Each details object and the customer address are cloned a second time on top of the
            // top-level clone, and restoreFromSaved reads from those nested copies; the parts list
            // gets no separate clone. A null claimDetails stays null.
            savedClaim = (Claim) claim.clone();
            savedClaim.unitDetails = (Claim.ClaimUnitDetails) ((Claim) claim.clone()).unitDetails.clone();
            savedClaim.serviceDetails = (Claim.ClaimServiceDetails) ((Claim) claim.clone()).serviceDetails.clone();
            savedClaim.generalDetails = (Claim.ClaimGeneralDetails) ((Claim) claim.clone()).generalDetails.clone();
            savedClaim.customerDetails = (Claim.ClaimCustomerDetails) ((Claim) claim.clone()).customerDetails.clone();
            savedClaim.claimDetails = ((Claim) claim.clone()).claimDetails != null ?
                    (Claim.ClaimDetails) ((Claim) claim.clone()).claimDetails.clone() : null;

            savedClaim.customerDetails.address = (Claim.ClaimCustomerAddress)
                    ((Claim) claim.clone()).customerDetails.address.clone();
        } catch (CloneNotSupportedException e) {
            // A clone failure is only printed; savedClaim then keeps whatever had been assigned
            // before the failing step.
            e.printStackTrace();
        }
    }

    /**
     * Keeps pages and titles in two parallel lists filled by addPage, which has to run before the
     * adapter is set on the pager.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addPage(Fragment page, String title) {
            fragments.add(page);
            titles.add(title);
        }

        @Override
        public long getItemId(int i) {
            // The item id comes from the fragment instance's hashCode rather than its position, so
            // the id FragmentPagerAdapter uses to find an existing page is bound to that instance.
            return fragments.get(i).hashCode();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles supplied here are covered by the custom tab views that setupTabs installs.
            return titles.get(position);
        }
    }
}
