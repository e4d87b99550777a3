/*
 * Builds the customer step of a claim form and keeps it in step with the shared Claim object.
 * onCreateView adds the application-type spinner, the name and address text forms, the
 * original-owner switch, the country and region spinners, and a collapsible contact section. Each
 * text form reads and writes claim through its section, field and subfield names and reports
 * changes on fieldChangeSubject. fieldChangeHandler turns those reports into an EMPTY, INCOMPLETE
 * or COMPLETED status for the customer tab by comparing the filled labels with requiredFields. The
 * owner must set claim, formSubject and statusSubject before the view is created or any field
 * changes.
 */
package com.selveno.presentation.coreFragments.componentFragments;

import android.os.Bundle;
import android.text.InputType;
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

import com.es.CEdev.customViews.EditTextForm;
import com.es.CEdev.framework.BaseFragment;
import com.es.CEdev.models.claims.Country;
import com.selveno.domain.models.claims.Claim;

import claimtabs.ClaimTab;
import claimtabs.TabStatus;

import app.contractor.web.FormViewFactory;
import app.contractor.web.Utility;
import app.home.adapter.TextListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import resources.ArrayIds;
import resources.DimenIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

import xn.b_2;

public class ClaimTabCustomerFragment extends BaseFragment {
    private static final String TAG = ClaimTabCustomerFragment.class.toString();
    private View rootView;

    private EditTextForm companyNameForm;
    private EditTextForm firstNameForm;
    private EditTextForm lastNameForm;
    private EditTextForm addressForm;
    private EditTextForm address2Form;
    private EditTextForm cityForm;
    private EditTextForm zipcodeForm;
    private EditTextForm emailForm;
    private EditTextForm phoneForm;
    private LinearLayout ownerLayout;
    private Spinner regionSpinner;
    private Spinner countrySpinner;
    private ScrollView scrollView;

    private FormViewFactory formBuilder;
    /**
     * Handed to the form builder as its update callback in onCreateView, so it has to be assigned
     * before the view is created.
     */
    public subjects.Subject2<Object> formSubject;
    /**
     * Receives (ClaimTab.CUSTOMER, status) pairs from fieldChangeHandler; it is never assigned in
     * this class, so the owner must set it before the first field change.
     */
    public b_2<Object> statusSubject;
    /**
     * Emits true when the application-type spinner is at position 2 and false for any other
     * position.
     */
    public b_2<Boolean> originalOwnerSubject = b_2.P();
    /** Tells the repair tab that the customer details changed (the original-owner choice). */
    public final b_2<Boolean> repairSubject = originalOwnerSubject;

    /**
     * Carries (field label, filled) pairs from the text forms and the spinner listeners; its
     * single subscriber is fieldChangeHandler, attached once in onCreate.
     */
    b_2<Pair<String, Boolean>> fieldChangeSubject = b_2.P();
    /**
     * Labels currently reported as filled; a label is added on a true report and removed on a
     * false one.
     */
    private HashSet<String> filledFields = new HashSet<>();
    /**
     * Labels that must all be in filledFields for the tab to count as completed; the company name
     * label is added or removed as the application type changes.
     */
    private HashSet<String> requiredFields = new HashSet<>();

    /**
     * Must be set before onCreateView, which reads it directly and binds every text form to it as
     * the model.
     */
    public Claim claim;
    /**
     * State table for the selected country, replaced by loadStates whenever the country spinner
     * selects an item.
     */
    private Country country;

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentClaimTabCustomer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting with index 0 gives getRegionIndex a state table even before the country spinner
        // has selected anything.
        country = new Country(getActivity(), 0);
        formBuilder = new FormViewFactory(getActivity());

        // Seeds requiredFields with the base set of labels; the company name label is only added
        // later by applicationTypeListener.
        updateRequiredFields(0);
        fieldChangeSubject.subscribe(fieldChangeHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        formBuilder.updateCallback = formSubject;
        companyNameForm = firstNameForm = lastNameForm = addressForm = address2Form = cityForm = zipcodeForm = emailForm = phoneForm = null;

        scrollView = (ScrollView) rootView.findViewById(ViewIds.customerScrollView);

        LinearLayout layout = (LinearLayout) rootView.findViewById(ViewIds.customerFieldsLayout);

        ArrayList<String> applicationTypes = new ArrayList<>();
        applicationTypes.addAll(Arrays.asList(getActivity().getResources().getStringArray(ArrayIds.applicationTypes)));

        // The initial selection comes from indexForApplicationType, which passes a label string
        // rather than a position.
        LinearLayout applicationTypeLayout = (LinearLayout) formBuilder.addSpinnerField(layout,
                StringIds.applicationTypeLabel, applicationTypeListener, applicationTypes,
                indexForApplicationType(claim.generalDetails.applicationType, applicationTypes), true,
                StringIds.applicationTypeDescription, StringIds.applicationTypeLayoutDescription);

        // Each form is built again on every onCreateView call, so it is added to the new layout
        // and loaded from claim.
        if (companyNameForm == null) {
            companyNameForm = formBuilder.addEditTextField(layout, StringIds.companyNameLabel,
                    StringIds.companyNameLabel, true, StringIds.companyNameDescription, StringIds.companyNameLayoutDescription);
            companyNameForm.setVisibility(View.GONE);
            companyNameForm.changeSubject = fieldChangeSubject;
            companyNameForm.model = claim;
            companyNameForm.sectionName = "customerDetails";
            companyNameForm.fieldName = "companyName";
            companyNameForm.loadValue();
        }

        if (firstNameForm == null) {
            firstNameForm = formBuilder.addEditTextField(layout, StringIds.firstNameLabel,
                    StringIds.firstNameLabel, true, StringIds.firstNameDescription, StringIds.firstNameLayoutDescription);
            firstNameForm.changeSubject = fieldChangeSubject;
            firstNameForm.model = claim;
            firstNameForm.sectionName = "customerDetails";
            firstNameForm.fieldName = "firstName";
            firstNameForm.loadValue();
        }

        if (lastNameForm == null) {
            lastNameForm = formBuilder.addEditTextField(layout, StringIds.lastNameLabel,
                    StringIds.lastNameLabel, true, StringIds.lastNameDescription, StringIds.lastNameLayoutDescription);
            lastNameForm.changeSubject = fieldChangeSubject;
            lastNameForm.model = claim;
            lastNameForm.sectionName = "customerDetails";
            lastNameForm.fieldName = "lastName";
            lastNameForm.loadValue();
        }

        // The switch starts from the stored original-owner flag, and its listener writes changes
        // straight back to claim.
        ownerLayout = (LinearLayout) formBuilder.addSwitchField(layout, StringIds.originalOwnerLabel,
                ownerCheckListener,claim.customerDetails.isOriginalOwner,  true, StringIds.originalOwnerDescription);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ownerLayout.getLayoutParams();
        // The extra top margin from the section dimension sets the owner switch apart from the
        // name fields above it.
        layoutParams.topMargin= (int) getActivity().getResources().getDimension(DimenIds.formSectionTopMargin );
        ownerLayout.setLayoutParams(layoutParams);

        if (addressForm == null) {
            addressForm = formBuilder.addEditTextField(layout, StringIds.addressLabel,
                    StringIds.addressLabel, true, StringIds.addressDescription, StringIds.addressLayoutDescription);
            addressForm.changeSubject = fieldChangeSubject;
            addressForm.model = claim;
            addressForm.sectionName = "customerDetails";
            addressForm.fieldName = "address";
            // The address forms share the field name "address" and are told apart by subFieldName,
            // so each one reads and writes its own part of the address.
            addressForm.subFieldName = "address1";
            addressForm.loadValue();
        }

        if (address2Form == null) {
            address2Form = formBuilder.addEditTextField(layout, StringIds.address2Label,
                    StringIds.address2Label, false, StringIds.address2Description, StringIds.address2LayoutDescription);
            address2Form.changeSubject = fieldChangeSubject;
            address2Form.model = claim;
            address2Form.sectionName = "customerDetails";
            address2Form.fieldName = "address";
            address2Form.subFieldName = "address2";
            address2Form.loadValue();
        }

        if (cityForm == null) {
            cityForm = formBuilder.addEditTextField(layout, StringIds.cityLabel,
                    StringIds.cityLabel, true, StringIds.cityDescription, StringIds.cityLayoutDescription);
            cityForm.changeSubject = fieldChangeSubject;
            cityForm.model = claim;
            cityForm.sectionName = "customerDetails";
            cityForm.fieldName = "address";
            cityForm.subFieldName = "city";
            cityForm.loadValue();
        }

        ArrayList<String> countries = new ArrayList<>();
        countries.addAll(Arrays.asList(getActivity().getResources().getStringArray(ArrayIds.countries)));
        LinearLayout countryLayout = (LinearLayout) formBuilder.addSpinnerField(layout, StringIds.countryLabel,
                countryListener, countries, null, true, StringIds.countryDescription, StringIds.countryLayoutDescription);
        countrySpinner = (Spinner) countryLayout.findViewById(ViewIds.formSpinner);
        // A null or empty stored country selects position 0; otherwise getCountryIndex decides
        // between positions 0 and 1.
        countrySpinner.setSelection(claim.customerDetails.address.country==null || claim.customerDetails.address.country.isEmpty() ?
                0 : getCountryIndex());

        if (zipcodeForm == null) {
            zipcodeForm = formBuilder.addEditTextField(layout, StringIds.zipcodeLabel, StringIds.zipcodeLabel, true,
                    StringIds.zipcodeDescription, StringIds.zipcodeLayoutDescription);
            zipcodeForm.changeSubject = fieldChangeSubject;
            zipcodeForm.model = claim;
            zipcodeForm.sectionName = "customerDetails";
            zipcodeForm.fieldName = "address";
            zipcodeForm.subFieldName = "zipcode";
            zipcodeForm.loadValue();
        }

        // The region spinner starts with an empty list; loadStates later gives it an adapter built
        // from the current country's states.
        LinearLayout regionLayout = (LinearLayout) formBuilder.addSpinnerField(layout, StringIds.regionLabel,
                regionListener, new ArrayList<String>(), null, true, StringIds.regionDescription, StringIds.regionLayoutDescription);

        regionSpinner = (Spinner) regionLayout.findViewById(ViewIds.formSpinner);

        LinearLayout contactFieldsLayout = (LinearLayout) rootView.findViewById(ViewIds.contactFieldsLayout);
        LinearLayout collapsibleHeaderView = (LinearLayout) rootView.findViewById(ViewIds.contactHeader);
        collapsibleHeaderView.setContentDescription(getActivity().getString(StringIds.contactHeaderDescription));
        // Email and phone go into contactFieldsLayout, which is bound as a collapsible section
        // under the contact header, not the main layout.
        formBuilder.bindCollapsibleSection(contactFieldsLayout, collapsibleHeaderView, scrollView);

        if (emailForm == null) {
            emailForm = formBuilder.addEditTextField(contactFieldsLayout, StringIds.emailLabel,
                    StringIds.emailLabel, false, StringIds.emailDescription, StringIds.emailLayoutDescription);

            emailForm.changeSubject = fieldChangeSubject;
            emailForm.model = claim;
            emailForm.sectionName = "customerDetails";
            emailForm.fieldName = "email";
            // Email keyboard variation with suggestions turned off, combined with the text class.
            emailForm.editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                    | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    | InputType.TYPE_CLASS_TEXT);
            emailForm.loadValue();
        }

        if (phoneForm == null) {
            phoneForm = formBuilder.addEditTextField(contactFieldsLayout, StringIds.phoneLabel,
                    StringIds.phoneLabel, false, StringIds.phoneDescription, StringIds.phoneLayoutDescription);
            phoneForm.changeSubject = fieldChangeSubject;
            phoneForm.model = claim;
            phoneForm.sectionName = "customerDetails";
            // Phone is stored under the address field with the subfield "phone", not as a
            // customer-level field like email.
            phoneForm.fieldName = "address";
            phoneForm.subFieldName = "phone";
            phoneForm.loadValue();
        }

        return rootView;
    }

    /**
     * Every form and spinner used here is only built in onCreateView, so this must not be called
     * before the view exists. It reloads the values from claim, and the spinners fall back to
     * position 0 when the stored country or region is empty.
     */
    public void refresh() {
        firstNameForm.loadValue();
        lastNameForm.loadValue();
        addressForm.loadValue();
        address2Form.loadValue();
        countrySpinner.setSelection(claim.customerDetails.address.country==null || claim.customerDetails.address.country.isEmpty() ?
                0 : getCountryIndex());
        regionSpinner.setSelection(claim.customerDetails.address.region==null || claim.customerDetails.address.region.isEmpty() ?
                0 : getRegionIndex());
        cityForm.loadValue();
        zipcodeForm.loadValue();
    }

    /**
     * Maps a stored application-type key to the spinner label at positions 1 to 3 of appTypes, for
     * example "other_commercial_application" to appTypes.get(2). A null key returns null and an
     * unknown key returns an empty string, so position 0 never matches a key.
     */
    private String indexForApplicationType(String value, List<String> appTypes) {
        if (value == null) {
            return value;
        }
        switch(value) {
            case "owner_occupied_residential":
                return appTypes.get(1);
            case "other_commercial_application":
                return appTypes.get(2);
            case "other_residential_application":
                return appTypes.get(3);
            default:
                return "";
        }
    }

    /**
     * Inverse of indexForApplicationType: positions 1 to 3 give their keys, and position 0 or any
     * other index gives null, which clears the stored type.
     */
    private String applicationTypeName(int index) {
        switch(index) {
            case 1:
                return "owner_occupied_residential";
            case 2:
                return "other_commercial_application";
            case 3:
                return "other_residential_application";
        }
        return null;
    }

    /**
     * Exact, case-sensitive match: "US" gives position 0 and any other non-empty code gives
     * position 1.
     */
    private int getCountryIndex() {
        return claim.customerDetails.address.country.equals("US") ? 0 : 1;
    }

    /**
     * Looks the stored region up among the values of the states map and uses its list position as
     * the spinner position. The adapter in loadStates is built from the keys of the same map,
     * iterated in the same order, and a region that is not found falls back to 0.
     */
    private int getRegionIndex() {
        ArrayList<String> states = new ArrayList<>();
        states.addAll(country.states.values());
        int index = states.indexOf(claim.customerDetails.address.region);
        return index == -1 ? 0 : index;
    }

    /**
     * The country spinner position doubles as the Country index, so the spinner order and the
     * Country constructor must agree. The spinner shows the map keys, and their values are what
     * regionListener stores.
     */
    private void loadStates(int index) {
        country = new Country(getActivity(), index);
        ArrayList<String> stateArray = new ArrayList<>();
        stateArray.addAll(country.states.keySet());
        TextListAdapter adapter = new TextListAdapter(getActivity(), stateArray);
        regionSpinner.setAdapter(adapter);
    }

    /**
     * Type 0 adds the base required labels, type 1 adds the company name label, and type 2 removes
     * it again; any other type changes nothing. The base labels are never removed, so calling type
     * 0 again only re-adds the same set entries.
     */
    private void updateRequiredFields(int type) {
        switch(type) {
            case 0:
                requiredFields.add(getResources().getString(StringIds.applicationTypeLabel));
                requiredFields.add(getResources().getString(StringIds.firstNameLabel));
                requiredFields.add(getResources().getString(StringIds.lastNameLabel));
                requiredFields.add(getResources().getString(StringIds.addressLabel));
                requiredFields.add(getResources().getString(StringIds.cityLabel));
                requiredFields.add(getResources().getString(StringIds.zipcodeLabel));
                requiredFields.add(getResources().getString(StringIds.regionLabel));
                break;
            case 1:
                requiredFields.add(getResources().getString(StringIds.companyNameLabel));
                break;
            case 2:
                requiredFields.remove(getResources().getString(StringIds.companyNameLabel));
                break;
        }
    }

    private rx.functions.Action1 fieldChangeHandler = new rx.functions.Action1<Pair<String, Boolean>>() {
        @Override
        public void call(Pair<String, Boolean> field) {
            // Example: after only the first name is reported filled, filledFields holds one label,
            // which is not empty and lacks the other required labels, so the status is INCOMPLETE.
            if (field.second) {
                filledFields.add(field.first);
            } else {
                filledFields.remove(field.first);
            }
            // Any filled label counts here, so a tab with only the optional email filled reports
            // INCOMPLETE rather than EMPTY.
            if (filledFields.size() == 0) {
                statusSubject.onNext(new Pair<>(ClaimTab.CUSTOMER, TabStatus.EMPTY));
            } else if (filledFields.containsAll(requiredFields)) {
                statusSubject.onNext(new Pair<>(ClaimTab.CUSTOMER, TabStatus.COMPLETED));
            } else {
                statusSubject.onNext(new Pair<>(ClaimTab.CUSTOMER, TabStatus.INCOMPLETE));
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener ownerCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only updates the claim and emits no field-change event, so toggling the switch never
            // changes the tab status.
            claim.customerDetails.isOriginalOwner = isChecked;
        }
    };

    private AdapterView.OnItemSelectedListener applicationTypeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Selecting position 2 makes the company name required, so COMPLETED then also needs
            // that label filled; leaving position 2 removes the requirement again.
            if (position==2) {
                updateRequiredFields(1);
                // Set the company name to visible
                companyNameForm.setVisibility(View.VISIBLE);
                // Animating up to the first-name form's current height gives the revealed company
                // field the same height as its sibling form.
                Utility.animateHeight(companyNameForm, firstNameForm.getHeight());
                originalOwnerSubject.onNext(true);
            } else {
                // Collapse the company name
                updateRequiredFields(2);
                Utility.animateHeight(companyNameForm, 0);
                originalOwnerSubject.onNext(false);
            }
            // Position 0 maps to null, so choosing the placeholder entry clears the stored
            // application type.
            claim.generalDetails.applicationType = applicationTypeName(position);
            // Position 0 is reported as unfilled, which removes the application-type label from
            // filledFields and keeps the tab from completing.
            fieldChangeSubject.onNext(new Pair<>(getResources().getString(StringIds.applicationTypeLabel),
                    position == 0 ? false : true));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener countryListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The state list is reloaded before the comparison below, because country must already
            // describe the newly selected entry.
            loadStates(position);
            // The comparison ignores case, and only a real change of country clears the zip code,
            // so selecting the same country again keeps it.
            if (!country.toString().equalsIgnoreCase(claim.customerDetails.address.country)) {
                zipcodeForm.setText("");
            }
            claim.customerDetails.address.country = country.toString();
            // The region position is worked out again against the new state list; a stored region
            // that is not in the new list falls back to 0.
            regionSpinner.setSelection(claim.customerDetails.address.region== null|| claim.customerDetails.address.region.isEmpty() ?
                    0 : getRegionIndex());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener regionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The row view can be null, and then the stored region is left unchanged while the
            // filled state is still reported.
            if (view != null) {
                // The displayed label is the map key, so the claim stores the mapped value rather
                // than the text shown in the spinner.
                claim.customerDetails.address.region = country.states.get(((TextView) view).getText().toString());
            }
            // Position 0 counts as no region chosen, so the region label leaves filledFields.
            fieldChangeSubject.onNext(new Pair<>(getResources().getString(StringIds.regionLabel),
                    position == 0 ? false : true));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
}
