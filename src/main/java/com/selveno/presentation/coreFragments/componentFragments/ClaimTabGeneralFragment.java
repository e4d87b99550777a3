/*
 * Runs the general tab of a warranty claim form: it builds input fields bound to one shared claim
 * object, works out whether the tab's required fields are filled, and looks up the unit's
 * entitlement when a serial number is entered. Each form reports its label and validity into one
 * subject, and a single handler turns those reports into an EMPTY, INCOMPLETE or COMPLETED status
 * for the host. Picking a warranty type or turning hold on changes the required set and emits
 * signals the other tabs listen to. The host must set claim, statusSubject and formEvents before
 * the view is built. onCreate wires services and the base required set, onCreateView builds the
 * fields, and onResume/onPause subscribe to and release the lookup results.
 */
package com.selveno.presentation.coreFragments.componentFragments;

import app.settings.AppSettings;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import app.repository.RelayState;

import com.es.CEdev.customViews.DateFieldForm;
import com.es.CEdev.customViews.EditTextForm;
import com.es.CEdev.framework.BaseFragment;
import com.selveno.domain.models.claims.Claim;
import com.selveno.domain.models.userInfo.CustomerInfoData;

import enums.ClaimSection;
import model.CompletionStatus;
import scan.ScanSource;

import preferences.AppPreferences;
import app.contractor.web.DialogHelper;
import app.contractor.web.FormViewFactory;
import app.contractor.web.Utility;

import app.contractor.EntitlementPopUpController;
import app.contractor.SearchController;

import kotlin.jvm.functions.Function2;

import logging.Logger;

import errors.ErrorResponse;

import app.locator.ServiceLocator;

import auth.SavedCredentials;

import tutorial.TutorialBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import res.Arrays2;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import callbacks.ActionCallback;

import rx.Subscription;

import warranty.model.WarrantyResponse;

import subjects.Subject2;

import bindings.TextChangeObservable;

import kotlin.Unit;

/**
 * The host fills the public fields; claim is dereferenced without a null check while the view is
 * built, and statusSubject is called on every validity event.
 */
public class ClaimTabGeneralFragment extends BaseFragment {
    /**
     * Created in onCreate from the activity; each add* call appends a field view to the given
     * container and returns it.
     */
    private FormViewFactory formBuilder;
    /**
     * Every form here gets this same object as its model, so field edits and lookup results land
     * in one place.
     */
    public com.selveno.domain.models.claims.Claim claim;
    /**
     * Mirrors setUserVisibleHint; the serial focus handler only starts a search while this is
     * true, so focus changes on a tab the user cannot see do not trigger a lookup.
     */
    public boolean isUserVisible;

    private EditTextForm accountNumberForm;
    private LinearLayout warrantyTypeLayout;
    private TextView warrantyTypeLabel;
    private DateFieldForm installDateForm;
    private DateFieldForm serviceRequestDateForm;
    private DateFieldForm serviceCompleteDateForm;
    private EditTextForm commentForm;
    private EditTextForm serviceExplanationForm;
    private EditTextForm authorizationNumberForm;
    private ScrollView scrollView;

    public EditTextForm serialNumberForm;
    private EditTextForm modelNumberForm;
    private EditTextForm referenceNumberForm;

    /**
     * Receives Pair(ClaimSection.GENERAL, status) after every validity event; it is never assigned
     * here, so the host must set it before any form reports.
     */
    public Subject2<Object> statusSubject;

    public Subject2<Boolean> optionalContractSubject = Subject2.create(); //emits true for the optional contract and unit exchange warranty types
    public Subject2<Boolean> servicePartsSubject = Subject2.create(); //emits true for the service parts warranty type
    /**
     * Carries the model number for unit exchange, or null when the selected warranty type is
     * anything other than position 5.
     */
    public Subject2<String> modelNumberSubject = Subject2.create();
    /**
     * Pairs of field label and filled flag; the forms and the hold comment watcher push into it,
     * and fieldChangeAction is its only subscriber set up here.
     */
    private Subject2<Pair<String, Boolean>> fieldValiditySubject = Subject2.create();
    /**
     * Gets the WarrantyResponse after a lookup has already been written into the claim.
     */
    public Subject2<Object> claimLookupSubject = Subject2.create();
    /**
     * Handed to formBuilder as updateCallback at the start of onCreateView, so it has to be set
     * before the view is created.
     */
    public Subject2<Object> formEvents;

    /**
     * Labels currently reported as filled; as a set, a label that is reported true twice still
     * counts once.
     */
    private HashSet<String> completedFields = new HashSet();
    /**
     * Labels that must all be in completedFields for COMPLETED: six base labels from onCreate,
     * plus authorization number and hold while those options are active.
     */
    private HashSet<String> requiredFields = new HashSet();
    private SearchController claimService;
    private EntitlementPopUpController loader;
    /**
     * Created together in subscribeToLookups and released together in unsubscribeAll.
     */
    private Subscription warrantyListSubscription, errorSubscription, claimLookupSubscription;
    private Activity activity;
    private static final String LOG_TAG = ClaimTabGeneralFragment.class.toString();
    public Subject2<Object> tutorialSubject = Subject2.create();
    /**
     * Last serial that was searched or loaded from the claim; it is compared case-insensitively so
     * the same serial is not looked up twice.
     */
    private String lastSerialNumber;
    private View rootView;

    /** Emits when a lookup filled the customer's details, so the customer tab shows them. */
    public final Subject2<Object> customerRefreshSubject = claimLookupSubject;
    /** Tells the parts tab that the unit changed (the model number sent for unit exchange). */
    public final Subject2<String> partsSubject = modelNumberSubject;
    /** Tells the repair tab that the warranty type switched in or out of a replacement type. */
    public final Subject2<Boolean> repairSubject = optionalContractSubject;
    /** Tells the parts tab that the claim's parts were reset; this tab never resets them. */
    public final Subject2<Object> partsResetSubject = Subject2.create();
    /** Whether a serial lookup still waits for its answer; the claims screen clears it when ready. */
    public boolean lookupPending;
    /** Views of this tab that the claims screen points at; set once the view exists. */
    public Binding binding;

    /** Views of this tab that the claims screen points at. */
    public static class Binding {
        /** Where the tabs tutorial points: the form's main column. */
        public View tutorialAnchor;
    }

    /**
     * Told by the parts tab that the causal part changed. For a unit exchange claim the model
     * number is sent again, as when unit exchange is selected with a part and a model present.
     */
    public final ActionCallback<Object> partsCallback = new ActionCallback<Object>() {
        @Override
        public void call(Object replacementPartNumber) {
            // Only a unit exchange claim whose first part exists and whose model number is
            // non-empty re-sends the model; the argument is ignored and the value comes from
            // claim.unitDetails.
            if (claim != null && "unit_exchange".equals(claim.generalDetails.warrantyType)
                    && claim.partsDetailsList != null && !claim.partsDetailsList.isEmpty()
                    && claim.partsDetailsList.get(0) != null
                    && claim.unitDetails.modelNumber != null && !claim.unitDetails.modelNumber.isEmpty()) {
                modelNumberSubject.onNext(claim.unitDetails.modelNumber);
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding stays null until this runs, so the claims screen can only read tutorialAnchor
        // after the view exists.
        binding = new Binding();
        // The same column onCreateView fills with the required fields.
        binding.tutorialAnchor = view.findViewById(ViewIds.claim_general_main);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragment_claim_tab_general;
    }

    /**
     * Builds the query map and shows the waiting popup before searching; the answer arrives
     * asynchronously on one of the three claimService streams that subscribeToLookups listens to,
     * and each of them dismisses the popup.
     */
    private void searchBySerialNumber(String inputValue) {
        Map<String, String> searchData = new ArrayMap<>();
        searchData.put("manufacturer_id", AppSettings.carrierPair.first);
        searchData.put("serial_num", inputValue);
        searchData.put("include", "claim_history");
        searchData.put("search_type", ScanSource.STANDARD.toString());
        loader.showWaiting(getActivity());
        claimService.searchEntitlement(searchData);
    }

    /**
     * Same query as the serial search plus model_num; the model chooser calls it after a search
     * returned several possible models for one serial.
     */
    public void searchByModelAndSerial(String modelInputValue, String serialInputValue) {
        Map<String, String> searchData = new ArrayMap<>();
        searchData.put("manufacturer_id", AppSettings.carrierPair.first);
        searchData.put("serial_num", serialInputValue);
        searchData.put("include", "claim_history");
        searchData.put("model_num", modelInputValue);
        searchData.put("search_type", ScanSource.STANDARD.toString());
        loader.showWaiting(getActivity());
        claimService.searchEntitlement(searchData);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the error dialog shown from the lookup error subscription.
        activity = getActivity();
        claimService = ServiceLocator.get(SearchController.class);
        loader = ServiceLocator.get(EntitlementPopUpController.class);
        formBuilder = new FormViewFactory(getActivity());
        // Subscribed before any form exists so no early report is lost; onPause does not undo it,
        // so it lasts as long as the fragment instance.
        fieldValiditySubject.subscribe(fieldChangeAction);
        // Seeded from the claim so leaving the serial field without changing it does not search
        // again; empty when there is no claim or no serial.
        lastSerialNumber = claim != null ? (claim.unitDetails.serialNumber != null ? claim.unitDetails.serialNumber : "") : "";
        // Sets the base required labels; resources are already available in onCreate.
        updateRequiredFields(0);
    }

    /**
     * Maps a spinner position to the API warranty code; the order must match the warranty_types
     * array and findWarrantyItem, e.g. position 5 gives "unit_exchange" and an out-of-range
     * position gives an empty string.
     */
    private String warrantyTypeFromIndex(int i) {
        switch (i) {
            case 0:
                return "standard";
            case 1:
                return "preauthorization";
            case 2:
                return "service_parts";
            case 3:
                return "bulletin";
            case 4:
                return "optional_contract";
            case 5:
                return "unit_exchange";
            default:
                return "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Not attached here; the fragment framework adds the returned view to the container.
        rootView = inflater.inflate(
                getLayoutId(), container, false);
        // Assigned before any field is built, so the factory already holds it when the fields
        // below are created.
        formBuilder.updateCallback = formEvents;
        scrollView = (ScrollView) rootView.findViewById(ViewIds.claim_general_scroll);
        LinearLayout main = (LinearLayout) rootView.findViewById(ViewIds.claim_general_main);

        // Each form is built only while its field is null, so the form objects and the
        // subscriptions made inside these blocks are created once per fragment instance; the
        // spinner and switches further down have no such guard.
        if (accountNumberForm == null) {
            accountNumberForm = formBuilder.addEditTextField(main, StringIds.claim_account_number, StringIds.claim_account_number,
                    true, StringIds.claim_number_info_title, StringIds.claim_number_info_text);
            // The form is given the validity subject, the claim and the section/field pair (here
            // claim.customerDetails.accountNumber) before refresh, which comes last.
            accountNumberForm.validitySubject = fieldValiditySubject;
            accountNumberForm.model = claim;
            accountNumberForm.section = "customerDetails";
            accountNumberForm.fieldName = "accountNumber";
            accountNumberForm.refresh();

            // Hidden by default and shown only when customer info has the account number enabled
            // and saved credentials exist and are enabled; a null from either service keeps it
            // hidden. It is not among the required labels.
            accountNumberForm.setVisibility(View.GONE);
            CustomerInfoData customerInfoData = ServiceLocator.get(RelayState.class).getCustomerInfo();
            SavedCredentials savedCredentials = ServiceLocator.get(AppPreferences.class).getSavedCredentials(getActivity());
            if (customerInfoData != null && customerInfoData.accountNumberEnabled && savedCredentials != null && savedCredentials.enabled) {
                accountNumberForm.setVisibility(View.VISIBLE);
            }
        }

        if (serialNumberForm == null) {
            serialNumberForm = formBuilder.addEditTextField(main, StringIds.claim_serial_number, StringIds.claim_serial_number,
                    true, StringIds.claim_serial_number_info_title, StringIds.claim_serial_number_info_text);
            serialNumberForm.validitySubject = fieldValiditySubject;
            serialNumberForm.model = claim;
            serialNumberForm.section = "unitDetails";
            serialNumberForm.fieldName = "serialNumber";
            serialNumberForm.configure(0, true);
            serialNumberForm.refresh();

            // Puts the cursor after any serial loaded from the claim.
            serialNumberForm.editText.setSelection(serialNumberForm.editText.getText().length());
            // The lookup runs when the field loses focus, not per keystroke. With "AB12" loaded,
            // leaving "ab12" does nothing; leaving "AB13" stores it in lastSerialNumber and then
            // searches, so a failed search for "AB13" is not repeated on the next focus loss.
            // Blank text never searches.
            serialNumberForm.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        if ((serialNumberForm.editText).getText().toString().trim().length() > 0) {
                            if (isUserVisible && (!lastSerialNumber.equalsIgnoreCase((serialNumberForm.editText).getText().toString().trim()))) {
                                lastSerialNumber = ((serialNumberForm.editText).getText().toString().trim());
                                searchBySerialNumber(((serialNumberForm.editText).getText().toString().trim()));
                            }
                        }
                    }
                }
            });
        }

        if (modelNumberForm == null) {
            modelNumberForm = formBuilder.addEditTextField(main, StringIds.claim_model_number, StringIds.claim_model_number,
                    true, StringIds.claim_model_number_info_title, StringIds.claim_model_number_info_text);
            modelNumberForm.validitySubject = fieldValiditySubject;
            modelNumberForm.model = claim;
            modelNumberForm.section = "unitDetails";
            modelNumberForm.fieldName = "modelNumber";
            modelNumberForm.configure(0, true);
            modelNumberForm.refresh();

            // Forwarded only when the claim has at least one part, the text is non-empty and the
            // warranty code contains "unit", which among the six codes only "unit_exchange" does.
            TextChangeObservable.changesOf(modelNumberForm.editText).subscribe(new ActionCallback<CharSequence>() {
                @Override
                public void call(CharSequence charSequence) {
                    if(claim != null && claim.partsDetailsList != null && claim.partsDetailsList.size() > 0){
                        if(!charSequence.toString().isEmpty() && claim.generalDetails.warrantyType != null && claim.generalDetails.warrantyType.contains("unit")) {
                            modelNumberSubject.onNext(charSequence.toString());
                        }
                    }
                }
            });
        }

        //region Warranty
        ArrayList<String> warrantyTypes = new ArrayList<>();
        // findWarrantyItem reads positions 0 to 5 of this list, so the array needs at least six
        // entries in the same order as warrantyTypeFromIndex.
        warrantyTypes.addAll(Arrays.asList(getActivity().getResources().getStringArray(Arrays2.warranty_types)));
        // Rebuilt on every onCreateView and preselected with the label for the claim's current
        // code; a Spinner normally reports its initial selection to warrantyTypeListener as well,
        // which applies that type's side effects.
        warrantyTypeLayout = (LinearLayout) formBuilder.addSpinnerField(main, StringIds.claim_warranty_type, warrantyTypeListener,
                warrantyTypes, findWarrantyItem(claim.generalDetails.warrantyType, warrantyTypes),
                true, StringIds.claim_warranty_type_info_title, StringIds.claim_warranty_type_info_text);
        // Shown only for preauthorization, bulletin and service parts by warrantyTypeListener.
        warrantyTypeLabel = (TextView) warrantyTypeLayout.findViewById(ViewIds.spinner_label);

        if (authorizationNumberForm == null) {
            authorizationNumberForm = formBuilder.addEditTextField(main, StringIds.claim_authorization_number, StringIds.claim_authorization_number,
                    true, StringIds.claim_authorization_number_info_title, StringIds.claim_authorization_number_info_text);
            // Starts hidden; warrantyTypeListener shows it and grows its height for positions 1
            // and 3.
            authorizationNumberForm.setVisibility(View.GONE);
            authorizationNumberForm.validitySubject = fieldValiditySubject;
            authorizationNumberForm.model = claim;
            authorizationNumberForm.section = "generalDetails";
            authorizationNumberForm.fieldName = "authorizationNumber";
            authorizationNumberForm.refresh();
        }
        if (serviceRequestDateForm == null) {
            serviceRequestDateForm = formBuilder.addDateField(main, StringIds.claim_service_request_date, StringIds.claim_date_hint, true, StringIds.claim_service_request_date_info_title,
                    StringIds.claim_service_request_date_info_text);
            serviceRequestDateForm.activity = getActivity();
            serviceRequestDateForm.validitySubject = fieldValiditySubject;
            serviceRequestDateForm.model = claim;
            serviceRequestDateForm.section = "serviceDetails";
            serviceRequestDateForm.fieldName = "serviceRequestDate";

            // A missing date defaults to today in API format, set on the claim before refresh so
            // the form shows it.
            if (claim.serviceDetails.serviceRequestDate == null) {
                claim.serviceDetails.serviceRequestDate = Utility.formatApiCalendar(getActivity(), Calendar.getInstance());
            }

            serviceRequestDateForm.refresh();
        }

        if (serviceCompleteDateForm == null) {

            serviceCompleteDateForm = formBuilder.addDateField(main, StringIds.claim_service_complete_date, StringIds.claim_date_hint, true, StringIds.claim_service_complete_date_info_title,
                    StringIds.claim_service_complete_date_info_text);
            serviceCompleteDateForm.activity = getActivity();
            serviceCompleteDateForm.validitySubject = fieldValiditySubject;
            serviceCompleteDateForm.model = claim;
            serviceCompleteDateForm.section = "serviceDetails";
            serviceCompleteDateForm.fieldName = "serviceCompleteDate";

            // Same default as the request date: today, written to the claim before refresh.
            if (claim.serviceDetails.serviceCompleteDate == null) {
                claim.serviceDetails.serviceCompleteDate = Utility.formatApiCalendar(getActivity(), Calendar.getInstance());
            }

            serviceCompleteDateForm.refresh();
        }

        // Has no default date; a successful lookup fills claim.unitDetails.installDate and
        // refreshes this form.
        if (installDateForm == null) {
            installDateForm = formBuilder.addDateField(main, StringIds.claim_install_date, StringIds.claim_date_hint, true, StringIds.claim_install_date_info_title,
                    StringIds.claim_install_date_info_text);
            installDateForm.activity = getActivity();
            installDateForm.validitySubject = fieldValiditySubject;
            installDateForm.model = claim;
            installDateForm.section = "unitDetails";
            installDateForm.fieldName = "installDate";

            installDateForm.refresh();
        }

        if (serviceExplanationForm == null) {
            serviceExplanationForm = formBuilder.addMultilineField(main, StringIds.claim_service_explanation, StringIds.claim_service_explanation,
                    true, StringIds.claim_service_explanation_info_title, StringIds.claim_service_explanation_info_text);
            serviceExplanationForm.validitySubject = fieldValiditySubject;
            serviceExplanationForm.model = claim;
            serviceExplanationForm.section = "serviceDetails";
            serviceExplanationForm.fieldName = "serviceExplanation";
            // Passes 20 characters to the form as its minimum length for this field.
            serviceExplanationForm.setMinRequiredLength(20);

            // On focus the field is scrolled into view with a delay, via scrollToView, so the
            // input is brought on screen after the focus change.
            serviceExplanationForm.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        scrollToView(scrollView, serviceExplanationForm, serviceExplanationForm.inputLayout);
                    }
                }
            });

            serviceExplanationForm.refresh();
            // Pushes the loaded text's length once after refresh, so lengthSubject listeners start
            // from the existing text and not from zero.
            serviceExplanationForm.lengthSubject.onNext(serviceExplanationForm.editText.getText().length());
        }

        final LinearLayout collapsibleSection = (LinearLayout) rootView
                .findViewById(ViewIds.claim_general_optional);
        final LinearLayout collapsibleSectionHeader = (LinearLayout) rootView
                .findViewById(ViewIds.claim_general_optional_header);
        // The optional fields below go into this collapsible section, which the factory ties to
        // the header and the scroll view.
        formBuilder.bindCollapsibleSection(collapsibleSection, collapsibleSectionHeader, scrollView);

        if (referenceNumberForm == null) {
            // Built with the required flag off and no validitySubject, so it never affects the
            // tab's completion status.
            referenceNumberForm = formBuilder.addEditTextField(collapsibleSection, StringIds.claim_reference_number, StringIds.claim_reference_number_hint,
                    false, StringIds.claim_number_info_title, StringIds.claim_number_info_text);
            referenceNumberForm.model = claim;
            referenceNumberForm.section = "generalDetails";
            referenceNumberForm.fieldName = "referenceNumber";
            referenceNumberForm.refresh();
        }

        // The three switches are rebuilt on every onCreateView with starting values from the
        // claim; their listeners write changes back to it.
        LinearLayout equipment = (LinearLayout) formBuilder.addSwitchField(collapsibleSection, StringIds.claim_equipment, equipmentListener,
                claim.unitDetails.equipment, false, StringIds.claim_equipment_info);
        LinearLayout creditCard = (LinearLayout) formBuilder.addSwitchField(collapsibleSection, StringIds.claim_paid_with_credit_card, paidWithCreditCardListener,
                claim.serviceDetails.isPaidWithCreditCard, false, StringIds.claim_paid_with_credit_card_info);
        LinearLayout hold = (LinearLayout) formBuilder.addSwitchField(collapsibleSection, StringIds.claim_hold, holdListener,
                claim.generalDetails.holdB, false, StringIds.claim_hold_info);
        // Visible only while hold is on; it has no validitySubject, and its text watcher reports
        // validity under the hold label instead.
        if (commentForm == null) {
            commentForm = formBuilder.addMultilineField(collapsibleSection, StringIds.claim_comment, StringIds.claim_comment,
                    true, StringIds.claim_comment_info_title, StringIds.claim_comment_info_text);
            commentForm.setVisibility((claim.generalDetails.holdB ? View.VISIBLE : View.GONE));

            commentForm.model = claim;
            commentForm.section = "generalDetails";
            commentForm.fieldName = "comment";

            // The first emission is skipped, so only later text changes write into the claim and
            // report validity.
            TextChangeObservable.changesOf(commentForm.editText)
                    .skip(1)
                    .subscribe(new ActionCallback<CharSequence>() {
                        @Override
                        public void call(CharSequence value) {
                            claim.generalDetails.comment = value.toString();
                            // Only while hold is on does the comment count: e.g. typing "x" sends
                            // (hold label, true), which satisfies the hold label added to
                            // requiredFields; clearing it sends false.
                            if (claim.generalDetails.holdB) {
                                fieldValiditySubject.onNext(new Pair(getString(StringIds.claim_hold), (value.toString().length() > 0)));
                            }
                        }
                    });
            commentForm.refresh();

        }

        return rootView;
    }

    /**
     * Waits 300 ms, then takes the view's hit rectangle in its parent's coordinates and asks the
     * scroll view to bring that rectangle of formLayout on screen, scrolling smoothly since
     * immediate is false.
     */
    private void scrollToView(final ScrollView scrollView, final LinearLayout formLayout, final View view) {
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Rect r = new Rect();
                view.getHitRect(r);
                scrollView.requestChildRectangleOnScreen(formLayout, r, false);
            }
        }, 300);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with subscribeToLookups in onResume, so a paused tab does not react to lookup
        // results and each resume holds a single set of subscriptions.
        unsubscribeAll();
    }

    /**
     * Covers the three outcomes of searchEntitlement: a result, an HTTP error listing candidate
     * models, and any other error; every handler dismisses the waiting popup first.
     */
    private void subscribeToLookups() {
        claimLookupSubscription = claimService.entitlement
                .subscribe(new ActionCallback<WarrantyResponse>() {
                    @Override
                    public void call(WarrantyResponse warrantyResponse) {
                        loader.dismissCurrentWaiting();
                        claim.unitDetails.serialNumber = warrantyResponse.data.serialNum;
                        claim.unitDetails.modelNumber = warrantyResponse.data.model;
                        // Owner names containing a dot are replaced by an empty string, e.g. "J."
                        // becomes "", while "Jane" is kept.
                        claim.customerDetails.firstName = (warrantyResponse.data.owner.firstName.contains(".")) ? "" : warrantyResponse.data.owner.firstName;
                        claim.customerDetails.lastName = (warrantyResponse.data.owner.lastName.contains(".")) ? "" : warrantyResponse.data.owner.lastName;
                        claim.unitDetails.installDate = warrantyResponse.data.installDate;
                        // The address is copied only when the response has one; otherwise the
                        // claim's address is left as it was.
                        if (warrantyResponse.data.installAddressObject != null) {
                            claim.customerDetails.address.address1 = warrantyResponse.data.installAddressObject.address1;
                            claim.customerDetails.address.address2 = warrantyResponse.data.installAddressObject.address2;
                            claim.customerDetails.address.city = warrantyResponse.data.installAddressObject.city;
                            claim.customerDetails.address.region = warrantyResponse.data.installAddressObject.region;
                            claim.customerDetails.address.zipcode = warrantyResponse.data.installAddressObject.zipcode;
                            claim.customerDetails.address.country = warrantyResponse.data.installAddressObject.country;
                        }
                        // Only serial, model and install date live on this tab; the customer
                        // fields are refreshed elsewhere through claimLookupSubject.
                        serialNumberForm.refresh();
                        modelNumberForm.refresh();
                        installDateForm.refresh();
                        claimLookupSubject.onNext(warrantyResponse);
                    }
                });
        // The first error's details carry the candidate model list; the chooser opens with the
        // current serial, and picking a model runs searchByModelAndSerial.
        warrantyListSubscription = claimService.entitlementHttpError
                .subscribe(new ActionCallback<Object>() {
                    @Override
                    public void call(Object models) {
                        loader.dismissCurrentWaiting();
                        List<String> modelNames = ((ErrorResponse) models).errors.get(0).details.models;
                        showModelChooser(modelNames, serialNumberForm.editText.getText().toString().trim());
                    }
                });
        // Any other failure arrives as a String, which is logged and answered with a generic
        // search error dialog on the stored activity.
        errorSubscription = claimService.entitlementError.subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object message) {
                String errorMessage = (String) message;
                loader.dismissCurrentWaiting();
                Logger logger = ServiceLocator.get(Logger.class);
                logger.log(LOG_TAG, 'e', errorMessage, true);
                DialogHelper.showMessage(activity, StringIds.search_error_message, android.R.string.ok);
            }
        });
    }

    private void unsubscribeAll() {
        warrantyListSubscription.unsubscribe();
        errorSubscription.unsubscribe();
        claimLookupSubscription.unsubscribe();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribed here and released in onPause, so results only reach a resumed tab.
        subscribeToLookups();

        // Points a tutorial at the serial field under the key "tutorial_sn" and emits true on
        // tutorialSubject when the user finishes it.
        TutorialBuilder.with(getActivity())
                .setCallback(new TutorialBuilder.Callback() {
                    @Override
                    public void onFinished() {
                        tutorialSubject.onNext(true);
                    }
                })
                .setLayout(LayoutIds.tutorial_serial_number)
                .setTarget(serialNumberForm.editText)
                .prepare().build().show("tutorial_sn");
    }

    /**
     * Called by the pager hosting the tabs; the stored flag gates the serial lookup.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isUserVisible = isVisibleToUser;
    }

    /**
     * Writes the code for the picked position into the claim, then applies its effects. For
     * position 1 (preauthorization) authorization number becomes required and shown,
     * servicePartsSubject and optionalContractSubject get false and modelNumberSubject gets null.
     * Position 5 sends true on optionalContractSubject and the model number when a first part and
     * a model exist.
     */
    private final AdapterView.OnItemSelectedListener warrantyTypeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            claim.generalDetails.warrantyType = warrantyTypeFromIndex(i);
            switch (i) {
                case 1:
                case 3:
                    updateRequiredFields(1);
                    warrantyTypeLabel.setVisibility(View.VISIBLE);
                    authorizationNumberForm.setVisibility(View.VISIBLE);
                    // Grows the authorization field to the serial field's current height.
                    Utility.animateHeight(authorizationNumberForm, serialNumberForm.getHeight());
                    break;
                default:
                    updateRequiredFields(2);
                    // Collapses the field by animating its height to 0; its visibility is not
                    // changed here.
                    Utility.animateHeight(authorizationNumberForm, 0);
                    warrantyTypeLabel.setVisibility(View.GONE);
                    break;
            }

            // Runs after the switch, whose default branch hid the label, so service parts shows it
            // again.
            if (i == 2) {
                warrantyTypeLabel.setVisibility(View.VISIBLE);
                servicePartsSubject.onNext(true);
            } else {
                servicePartsSubject.onNext(false);
            }

            if (i == 4 || i == 5) {
                optionalContractSubject.onNext(true);
            } else {
                optionalContractSubject.onNext(false);
            }

            if(i == 5) {
                if(claim.partsDetailsList != null && !claim.partsDetailsList.isEmpty()) {
                    if(claim.partsDetailsList.get(0) != null) {
                        if(claim.unitDetails.modelNumber != null && !claim.unitDetails.modelNumber.isEmpty()) {
                            modelNumberSubject.onNext(claim.unitDetails.modelNumber);
                        }
                    }
                }
            } else {
                modelNumberSubject.onNext(null);
            }

            // The empty label is never a real field, so this only makes fieldChangeAction
            // recompute the status against the changed required set.
            fieldValiditySubject.onNext(new Pair("", false));
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Example: all six base labels reported true gives COMPLETED; choosing preauthorization then
     * adds the authorization label, so the next recompute gives INCOMPLETE until that field
     * reports true. An empty completed set gives EMPTY before the required check is made.
     */
    private final ActionCallback<Pair<String, Boolean>> fieldChangeAction = new ActionCallback<Pair<String, Boolean>>() {
        @Override
        public void call(Pair<String, Boolean> value) {
            if (value.second) {
                completedFields.add(value.first);
            } else {
                completedFields.remove(value.first);
            }

            if (completedFields.size() == 0) {
                statusSubject.onNext(new Pair(ClaimSection.GENERAL, CompletionStatus.EMPTY));
            } else if (completedFields.containsAll(requiredFields)) {
                statusSubject.onNext(new Pair(ClaimSection.GENERAL, CompletionStatus.COMPLETED));
            } else {
                statusSubject.onNext(new Pair(ClaimSection.GENERAL, CompletionStatus.INCOMPLETE));
            }
        }
    };

    private final CompoundButton.OnCheckedChangeListener paidWithCreditCardListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isPaidWithCreditCard) {
            // Written straight to the claim; no validity report, as the switch is optional.
            claim.serviceDetails.isPaidWithCreditCard = isPaidWithCreditCard;
        }
    };

    private final CompoundButton.OnCheckedChangeListener equipmentListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean equipment) {
            // Written straight to the claim; no validity report, as the switch is optional.
            claim.unitDetails.equipment = equipment;
        }
    };

    private final CompoundButton.OnCheckedChangeListener holdListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton compoundButton, boolean holdB) {
            if (holdB) {
                // The hold label becomes required before the recompute below, so an empty comment
                // leaves the tab INCOMPLETE.
                updateRequiredFields(3);
                commentForm.setVisibility(View.VISIBLE);
                // Posted so the scroll runs after the newly shown comment field has been laid out.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            } else {
                // The hold label leaves the required set; a stale true entry in completedFields
                // does no harm because only containsAll is checked.
                updateRequiredFields(4);
                commentForm.setVisibility(View.GONE);
            }
            claim.generalDetails.holdB = holdB;
            // Recomputes the status after both the required set and the claim are updated.
            fieldValiditySubject.onNext(new Pair("", false));
        }
    };

    /**
     * Called with true by another part of the app; it selects unit exchange on the spinner, which
     * runs warrantyTypeListener if the position changes. Before the view exists the layout is null
     * and nothing happens.
     */
    public ActionCallback<Boolean> resetWarrantyTypeAction = new ActionCallback<Boolean>() {
        @Override
        public void call(Boolean notFound) {
            if (notFound && warrantyTypeLayout != null) {
                Spinner warrantySpinner = (Spinner) warrantyTypeLayout.findViewById(ViewIds.spinner);
                warrantySpinner.setSelection(5 /*unit exchange*/);
            }
        }
    };


    /**
     * Codes: 0 adds the six base labels, 1 and 2 add and remove authorization number, 3 and 4 add
     * and remove hold; other values change nothing. The labels come from the same string ids the
     * forms are built with, so they match the labels forms report.
     */
    private void updateRequiredFields(int field) {
        switch (field) {
            case 0:
                requiredFields.add(getResources().getString(StringIds.claim_serial_number));
                requiredFields.add(getResources().getString(StringIds.claim_model_number));
                requiredFields.add(getResources().getString(StringIds.claim_service_request_date));
                requiredFields.add(getResources().getString(StringIds.claim_service_complete_date));
                requiredFields.add(getResources().getString(StringIds.claim_install_date));
                requiredFields.add(getResources().getString(StringIds.claim_service_explanation));
                break;
            case 1:
                requiredFields.add(getResources().getString(StringIds.claim_authorization_number));
                break;
            case 2:
                requiredFields.remove(getResources().getString(StringIds.claim_authorization_number));
                break;
            case 3:
                requiredFields.add(getResources().getString(StringIds.claim_hold));
                break;
            case 4:
                requiredFields.remove(getResources().getString(StringIds.claim_hold));
                break;
        }
    }

    /**
     * Inverse of warrantyTypeFromIndex, returning the display label to preselect; a null code
     * picks the first item.
     */
    private String findWarrantyItem(String warrantyType, List<String> items) {
        if (warrantyType == null)
            return items.get(0);

        switch (warrantyType) {
            case "standard":
                return items.get(0);
            case "preauthorization":
                return items.get(1);
            case "service_parts":
                return items.get(2);
            case "bulletin":
                return items.get(3);
            case "optional_contract":
                return items.get(4);
            case "unit_exchange":
                return items.get(5);
            default:
                return "unknow";
        }
    }

    /**
     * Lists the candidate models with the typed serial passed as the selected value; the callback
     * receives the chosen model and serial.
     */
    private void showModelChooser(List<String> items, String itemSelectedValue) {
        String title = getActivity().getResources().getString(StringIds.select_model_title);
        DialogHelper.showSelectionDialog(getActivity(), items, title, itemSelectedValue, createModelSelectionCallback());
    }

    /**
     * A Kotlin Function2 so the dialog helper can call it; each choice starts a new model plus
     * serial search, whose result returns through the same subscriptions.
     */
    private Function2<String, String, Unit> createModelSelectionCallback() {
        return new Function2<String, String, Unit>() {
            @Override
            public Unit invoke(String modelNumber, String serialNumber) {
                searchByModelAndSerial(modelNumber, serialNumber);
                return null;
            }
        };
    }
}
