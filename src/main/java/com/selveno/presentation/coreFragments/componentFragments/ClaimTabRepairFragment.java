/*
 * Builds and runs a claim's repair tab: a repair-category spinner, a causal-part defect-code
 * spinner, seven edit forms and a collapsible furnace section. Each of them reads from and writes
 * back into the shared claim object, which must be assigned before the view is created. The edit
 * forms and the defect spinner feed validationSubject, and validationCallback folds those events
 * into filledFields and publishes an EMPTY, INCOMPLETE or COMPLETED status for the tab on
 * repairStatusSubject. Defect codes are requested from the repository when the tab becomes visible
 * and arrive later through its subjects, which refill the defect spinner.
 */
package com.selveno.presentation.coreFragments.componentFragments;

import android.os.Bundle;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.es.CEdev.customViews.EditTextForm;
import com.es.CEdev.framework.BaseFragment;
import com.selveno.domain.models.claims.Claim;
import com.selveno.domain.models.claims.WarrantyDefectCode;

import app.home.adapter.TextListAdapter;

import claimtabs.ClaimTab;
import claimtabs.TabStatus;

import app.contractor.web.AppUtils;
import app.contractor.web.FormViewFactory;

import app.locator.ServiceLocator;

import app.contractor.ClaimRepository;

import resources.Arrays2;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

import xn.b_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClaimTabRepairFragment extends BaseFragment {

    /**
     * Created in onCreate and reused by every onCreateView call to build the field rows.
     */
    private FormViewFactory viewFactory;

    /**
     * These are rebuilt on each onCreateView. replacementModeCallback dereferences all seven, so
     * it must not run before a view exists.
     */
    private EditTextForm laborHoursForm, localTaxForm, freightForm, weightForm, materialsForm, travelHoursForm, diagnosticHoursForm  ;

    private LinearLayout contentLayout, defectCodeLayout;
    private View rootView;
    /**
     * Shared repository from ServiceLocator. Results of loadDefectCodes come back through its
     * defectCodesSubject and failures through defectCodesErrorSubject, both subscribed in
     * onCreate.
     */
    private ClaimRepository viewModel;
    private rx.Subscription defectCodesErrorSubscription;
    private rx.Subscription defectCodesSubscription;
    /**
     * Each edit form gets this subject as its statusSubject, and causalPartListener pushes (label,
     * isValid) pairs into it. It is subscribed once, in onCreate.
     */
    public b_2<Pair<String,Boolean>> validationSubject = b_2.P();
    public Claim claim;
    /**
     * Keys most recently reported as filled. Because it is a set, a repeated true report for the
     * same key changes nothing.
     */
    private HashSet<String> filledFields = new HashSet<>();
    /**
     * Label strings that must all be in filledFields for the COMPLETED status. It starts with the
     * causal defect-code label, and the six replacement-mode labels are added or removed by
     * updateRequiredFields.
     */
    private HashSet<String> requiredFields = new HashSet<>();

    /**
     * Passed to viewFactory in onCreateView, so it must be assigned before the view is created.
     */
    public subjects.Subject2<Object> formEventSubject;
    /**
     * Receives every tab status this fragment computes, so it must be assigned before the first
     * validation event.
     */
    public b_2<Object> repairStatusSubject;

    /**
     * Told by the general or customer tab that claim details changed. The no-replacement-part
     * warning is worked out again from the claim's first part, as when the tab is shown.
     */
    public final rx.functions.Action1<Object> detailsCallback = new rx.functions.Action1<Object>() {
        @Override
        public void call(Object details) {
            if (claim == null || getActivity() == null) {
                return;
            }
            // Only the first part is checked, and it counts only with a non-null, non-empty
            // replacement MPN.
            boolean hasReplacementPart = claim.partsDetailsList.size() > 0
                    && claim.partsDetailsList.get(0).replacementPartMpn != null
                    && !claim.partsDetailsList.get(0).replacementPartMpn.isEmpty();
            setPartWarningVisible(hasReplacementPart);
        }
    };

    /**
     * Each map goes from a stored key to its display string and keeps the order of the resource
     * arrays. That order becomes the order of the matching spinner list.
     */
    private LinkedHashMap<String, String> fuelTypeMap;
    private LinkedHashMap<String, String> furnaceLocationMap;
    private LinkedHashMap<String, String> furnaceOrientationMap;
    /**
     * MPN the defect codes were last loaded for. It starts from the MPN the first part's codes
     * would be loaded for, or "" when the part has no replacement MPN.
     */
    private String lastPartMpn = null;
    /**
     * When true, setDefectCodeItems reselects the claim's saved defect code after swapping in a
     * new list. It is set only in setUserVisibleHint and stays as set until the next call there.
     */
    private boolean causalSelectionPending = false;

    private ScrollView scrollView;

    static {
        ClaimTabRepairFragment.class.toString();
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentClaimTabRepair;
    }

    /**
     * Pairs keysList.get(i) with valuesList.get(i) by index. The loop runs over the values list,
     * so the key array needs at least as many entries. A repeated key keeps its first position but
     * takes the later value.
     */
    private LinkedHashMap<String, String> zipToMap(LinkedHashMap<String, String> map,
                                                   ArrayList<String> keysList,
                                                   ArrayList<String> valuesList) {
        for (int i = 0; i < valuesList.size(); i++) {
            map.put(keysList.get(i), valuesList.get(i));
        }
        return map;
    }

    private void loadFuelTypeMap() {
        // The display and key arrays must list matching entries in the same order, since they are
        // zipped by position. The same holds for the two loaders below.
        fuelTypeMap = new LinkedHashMap<String, String>();

        ArrayList<String> values = new ArrayList<>();
        values.addAll(Arrays.asList(getActivity().getResources().getStringArray(Arrays2.furnaceFuelTypeValues)));

        ArrayList<String> keys = new ArrayList<>();
        keys.addAll(Arrays.asList(getActivity().getResources().getStringArray(Arrays2.furnaceFuelTypeKeys)));

        fuelTypeMap = zipToMap(fuelTypeMap, keys, values);
    }

    private void loadFurnaceLocationMap() {
        furnaceLocationMap = new LinkedHashMap<String, String>();

        ArrayList<String> values = new ArrayList<>();
        values.addAll(Arrays.asList(getActivity().getResources().getStringArray(Arrays2.furnaceLocationValues)));

        ArrayList<String> keys = new ArrayList<>();
        keys.addAll(Arrays.asList(getActivity().getResources().getStringArray(Arrays2.furnaceLocationKeys)));

        furnaceLocationMap = zipToMap(furnaceLocationMap, keys, values);
    }

    private void loadFurnaceOrientationMap() {
        furnaceOrientationMap = new LinkedHashMap<String, String>();

        ArrayList<String> values = new ArrayList<>();
        values.addAll(Arrays.asList(getActivity().getResources().getStringArray(Arrays2.furnaceOrientationValues)));

        ArrayList<String> keys = new ArrayList<>();
        keys.addAll(Arrays.asList(getActivity().getResources().getStringArray(Arrays2.furnaceOrientationKeys)));

        furnaceOrientationMap = zipToMap(furnaceOrientationMap, keys, values);
    }

    /**
     * Scans linearly and returns the key of the first entry whose display string equals the
     * target, or null when none matches. The listeners use it to turn a spinner row back into a
     * stored key.
     */
    public String findKeyByValue(Map<String, String> map, String targetValue) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue().equals(targetValue)) {
                return entry.getKey();
            }
        }
        return null;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Subscriptions and the required-field seed are set up here rather than in onCreateView,
        // so they last across view recreation.
        super.onCreate(savedInstanceState);
        viewFactory = new FormViewFactory(getActivity());

        viewModel = ServiceLocator.get(ClaimRepository.class);
        defectCodesErrorSubscription = viewModel.defectCodesErrorSubject.subscribe(emptyDefectCodeCallback);
        defectCodesSubscription = viewModel.defectCodesSubject.subscribe(defectCodesCallback);
        // Mode 0 adds only the causal defect-code label, so before replacement mode is entered a
        // single required field decides COMPLETED.
        updateRequiredFields(0);
        this.validationSubject.subscribe(validationCallback);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The subjects belong to the shared repository, so ending these subscriptions stops
        // defect-code callbacks from reaching this fragment after it is destroyed.
        defectCodesErrorSubscription.unsubscribe();
        defectCodesSubscription.unsubscribe();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        // The factory keeps the reference it has now, so a later reassignment of formEventSubject
        // does not reach it.
        viewFactory.updateCallback = this.formEventSubject;

        scrollView = (ScrollView)rootView.findViewById(ViewIds.repairScrollView);

        contentLayout = (LinearLayout)rootView.findViewById(ViewIds.repairContentLayout);

        ArrayList<String> repairCategoryIndexStringValues = new ArrayList<>();
        repairCategoryIndexStringValues.addAll(Arrays.asList(getActivity().getResources().getStringArray(Arrays2.repairCategories)));
        // The stored key is turned into its display string so the spinner can preselect it, and a
        // null category passes "" instead.
        String repairCategoryIndex = claim.serviceDetails.repairCategory!=null? repairCategoryIndex(claim.serviceDetails.repairCategory,repairCategoryIndexStringValues):"";
        LinearLayout repairCategoryLayout = (LinearLayout)viewFactory.addSpinnerField(contentLayout,StringIds.repairCategoryLabel,repairCategoryListener, repairCategoryIndexStringValues, repairCategoryIndex, true, StringIds.repairCategoryLabelDescription, StringIds.repairCategoryFieldDescription);

        ArrayList<String> causalPartDefectCodeSelectItems = new ArrayList<>();
        // The defect spinner starts with one row, either the saved code or the placeholder.
        // setDefectCodeItems replaces that list once codes are loaded.
        causalPartDefectCodeSelectItems.add(
                (claim.serviceDetails.causalPartDefectCode!=null&&!claim.serviceDetails.causalPartDefectCode.isEmpty())?claim.serviceDetails.causalPartDefectCode:getResources().getString(StringIds.defectSelectItem));

        defectCodeLayout = (LinearLayout)viewFactory.addSpinnerField(contentLayout,StringIds.causalPartDefectCodeLabel,causalPartListener, causalPartDefectCodeSelectItems, null, true, StringIds.causalPartDefectCodeLabelDescription, StringIds.causalPartDefectCodeFieldDescription);

        // This follows the same rule as setUserVisibleHint: a warranty type containing "unit" maps
        // to "UnitExchange". When the tab is first shown with the same part,
        // causalSelectionPending becomes true and the saved code is reselected.
        lastPartMpn = (claim.partsDetailsList.size() > 0 && claim.partsDetailsList.get(0).replacementPartMpn != null)?((claim.generalDetails.warrantyType != null && claim.generalDetails.warrantyType.contains("unit"))?"UnitExchange":claim.partsDetailsList.get(0).replacementPartMpn):"";

        // Each new view gets its own forms, so the ones built for an earlier layout are dropped
        // first.
        laborHoursForm = localTaxForm = freightForm = weightForm = materialsForm = travelHoursForm = diagnosticHoursForm = null;
        if(this.laborHoursForm == null) {
            laborHoursForm = viewFactory.addEditTextField(contentLayout, StringIds.laborHoursLabel, StringIds.laborHoursLabel, true, StringIds.laborHoursLabelDescription, StringIds.laborHoursFieldDescription);
            laborHoursForm.statusSubject = this.validationSubject;
            laborHoursForm.claim = claim;
            laborHoursForm.sectionName = "generalDetails";
            laborHoursForm.fieldName = "laborHours";
            laborHoursForm.setInputType(InputType.TYPE_CLASS_NUMBER );
            laborHoursForm.loadValue();
        }

        if(this.localTaxForm == null){
            localTaxForm = viewFactory.addEditTextField(contentLayout,StringIds.localTaxAmountLabel,StringIds.localTaxAmountLabel, true, StringIds.localTaxAmountLabelDescription, StringIds.localTaxAmountFieldDescription);
            localTaxForm.statusSubject = this.validationSubject;
            localTaxForm.claim = claim;
            localTaxForm.sectionName = "generalDetails";
            localTaxForm.fieldName = "localTaxAmount";
            localTaxForm.loadValue();
        }

        if(this.freightForm == null) {
            freightForm = viewFactory.addEditTextField(contentLayout, StringIds.freightAmountLabel, StringIds.freightAmountLabel, true, StringIds.freightAmountLabelDescription, StringIds.freightAmountFieldDescription);
            freightForm.statusSubject = this.validationSubject;
            freightForm.claim = claim;
            freightForm.sectionName = "generalDetails";
            freightForm.fieldName = "freightAmount";
            freightForm.configureNumberInput(3, false);
            freightForm.loadValue();
        }

        if(this.weightForm == null) {
            weightForm = viewFactory.addEditTextField(contentLayout, StringIds.weightLabel, StringIds.weightLabel, true, StringIds.weightLabelDescription, StringIds.weightFieldDescription);
            weightForm.statusSubject = this.validationSubject;
            weightForm.claim = claim;
            weightForm.sectionName = "generalDetails";
            weightForm.fieldName = "weight";
            weightForm.configureNumberInput(InputType.TYPE_CLASS_NUMBER, false);
            weightForm.loadValue();
        }

        if(this.materialsForm == null){
            materialsForm = viewFactory.addEditTextField(contentLayout,StringIds.serviceMaterialsLabel,StringIds.serviceMaterialsLabel, true, StringIds.serviceMaterialsLabelDescription, StringIds.serviceMaterialsFieldDescription);
            materialsForm.statusSubject = this.validationSubject;
            materialsForm.claim = claim;
            materialsForm.sectionName = "serviceDetails";
            materialsForm.fieldName = "serviceMaterials";
            materialsForm.loadValue();
        }

        if(this.travelHoursForm == null){
            travelHoursForm = viewFactory.addEditTextField(contentLayout,StringIds.travelHoursLabel,StringIds.travelHoursLabel, true, StringIds.travelHoursLabelDescription, StringIds.travelHoursFieldDescription);
            travelHoursForm.statusSubject = this.validationSubject;
            travelHoursForm.claim = claim;
            travelHoursForm.sectionName = "serviceDetails";
            travelHoursForm.fieldName = "travelHours";
            travelHoursForm.setInputType(InputType.TYPE_CLASS_NUMBER );
            travelHoursForm.loadValue();
        }

        if(this.diagnosticHoursForm == null){
            diagnosticHoursForm = viewFactory.addEditTextField(contentLayout,StringIds.diagnosticHoursLabel,StringIds.diagnosticHoursLabel, true, StringIds.diagnosticHoursLabelDescription, StringIds.diagnosticHoursFieldDescription);
            diagnosticHoursForm.statusSubject = this.validationSubject;
            diagnosticHoursForm.claim = claim;
            diagnosticHoursForm.sectionName = "serviceDetails";
            diagnosticHoursForm.fieldName = "diagnosticHours";
            diagnosticHoursForm.setInputType(InputType.TYPE_CLASS_NUMBER );
            diagnosticHoursForm.loadValue();
        }

        LinearLayout furnaceLayout = (LinearLayout)rootView.findViewById(ViewIds.furnaceDetailsLayout);
        LinearLayout furnaceLayoutHeader = (LinearLayout)rootView.findViewById(ViewIds.furnaceDetailsHeader);
        // Links the furnace header to its body so the section can collapse inside scrollView.
        viewFactory.bindCollapsibleSection(furnaceLayout, furnaceLayoutHeader, scrollView);
        furnaceLayoutHeader.setVisibility(View.VISIBLE);

        loadFurnaceLocationMap();
        ArrayList<String> furnaceLocationStringValues = new ArrayList<>(furnaceLocationMap.values());
        // The stored key is looked up to get the display string to preselect. A key that is not in
        // the map gives null from get, and an unset location gives "".
        String furnaceLocation = ((claim.furnaceDetails.furnaceLocation!=null)&&(!claim.furnaceDetails.furnaceLocation.isEmpty()))?furnaceLocationMap.get(claim.furnaceDetails.furnaceLocation):"";
        LinearLayout furnaceLocationItem = (LinearLayout)viewFactory.addSpinnerField(furnaceLayout, StringIds.furnaceLocationLabel, furnaceLocationListener, furnaceLocationStringValues, furnaceLocation, false, StringIds.furnaceLocationLabelDescription, StringIds.furnaceLocationFieldDescription);

        loadFurnaceOrientationMap();
        ArrayList<String> furnaceOrientationStringValues = new ArrayList<>(furnaceOrientationMap.values());
        String furnaceOrientation = ((claim.furnaceDetails.furnaceOrientation!=null)&&!claim.furnaceDetails.furnaceOrientation.isEmpty())?furnaceOrientationMap.get(claim.furnaceDetails.furnaceOrientation):"";
        LinearLayout furnaceOrientationItem = (LinearLayout)viewFactory.addSpinnerField(furnaceLayout, StringIds.furnaceOrientationLabel, furnaceOrientationListener, furnaceOrientationStringValues, furnaceOrientation, false, StringIds.furnaceOrientationLabelDescription, StringIds.furnaceOrientationFieldDescription);

        loadFuelTypeMap();
        ArrayList<String> fuelTypeStringValues = new ArrayList<>(fuelTypeMap.values());
        String fuelType = ((claim.furnaceDetails.furnaceFuelType!=null)&&!claim.furnaceDetails.furnaceFuelType.isEmpty())?fuelTypeMap.get(claim.furnaceDetails.furnaceFuelType):"";
        LinearLayout furnaceFuelType = (LinearLayout)viewFactory.addSpinnerField(furnaceLayout, StringIds.furnaceFuelTypeLabel, fuelTypeListener, fuelTypeStringValues, fuelType, false, StringIds.furnaceFuelTypeLabelDescription, StringIds.furnaceFuelTypeFieldDescription);

        return rootView;
    }



    private rx.functions.Action1 validationCallback = new rx.functions.Action1<Pair<String, Boolean>>() {
        @Override
        public void call(Pair<String, Boolean> eventField) {
            // Example: ("Labor hours", true) adds that key, and a later ("Labor hours", false)
            // removes it again.
            if (eventField.second) {
                filledFields.add(eventField.first);
            } else {
                filledFields.remove(eventField.first);
            }
            // Example: required = {defect label} and filled = {defect label} gives COMPLETED. Once
            // replacement mode adds six labels, the same filled set gives INCOMPLETE, and an empty
            // filled set always gives EMPTY.
            if (filledFields.size() == 0) {
                repairStatusSubject.onNext(new Pair(ClaimTab.REPAIR, TabStatus.EMPTY));
            } else if (filledFields.containsAll(requiredFields)) {
                repairStatusSubject.onNext(new Pair(ClaimTab.REPAIR, TabStatus.COMPLETED));
            } else {
                repairStatusSubject.onNext(new Pair(ClaimTab.REPAIR, TabStatus.INCOMPLETE));
            }
        }
    };


    public rx.functions.Action1<Boolean> replacementModeCallback = new rx.functions.Action1<Boolean>() {
        @Override
        public void call(Boolean replacementMode) {
            // In replacement mode the six cost forms are shown and diagnostic hours is hidden;
            // outside it the reverse applies.
            materialsForm.setVisibility((replacementMode)?View.VISIBLE:View.GONE);
            travelHoursForm.setVisibility((replacementMode)?View.VISIBLE:View.GONE);
            freightForm.setVisibility((replacementMode)?View.VISIBLE:View.GONE);
            weightForm.setVisibility((replacementMode)?View.VISIBLE:View.GONE);
            localTaxForm.setVisibility((replacementMode)?View.VISIBLE:View.GONE);
            laborHoursForm.setVisibility((replacementMode)?View.VISIBLE:View.GONE);
            diagnosticHoursForm.setVisibility((replacementMode)?View.GONE:View.VISIBLE);
            // Replacement mode adds the six form labels to the required set and drops diagnostic
            // hours. Leaving it removes them again.
            updateRequiredFields((replacementMode)?1:2);
            // No key is "", so the removal is a no-op. This event only makes validationCallback
            // evaluate the status again against the new required set.
            validationSubject.onNext(new Pair("",false));
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        boolean replacementPartDetectedPartMpn = false;
        // -1 marks an empty parts list so the following get(0) is never reached.
        int containtener = (claim.partsDetailsList.size()>0)?0:-1;
        if(containtener!= -1 && claim.partsDetailsList.get(0).replacementPartMpn != null && !claim.partsDetailsList.get(0).replacementPartMpn.isEmpty()) {
            replacementPartDetectedPartMpn = true;
        }
        // The warning is refreshed whether the tab is being shown or hidden.
        setPartWarningVisible(replacementPartDetectedPartMpn);
        if(isVisibleToUser) {

            if(replacementPartDetectedPartMpn) {
                if(getActivity()!=null) {
                    String actualPartMpn;
                    // Unit-type warranties load codes under the fixed key "UnitExchange" instead
                    // of the part's own MPN.
                    if (claim.generalDetails.warrantyType.contains("unit"))
                        actualPartMpn = "UnitExchange";
                    else
                        actualPartMpn = claim.partsDetailsList.get(0).replacementPartMpn;

                    // Example: lastPartMpn "ABC" with actual "ABC" gives true. Actual "XYZ" gives
                    // false, so a code saved for one part is not reselected in another part's
                    // list.
                    causalSelectionPending = (lastPartMpn == null|| lastPartMpn.equals(actualPartMpn))?true:false;
                    // The load is asynchronous. Its result reaches defectCodesCallback or
                    // emptyDefectCodeCallback, so lastPartMpn is updated before the list arrives.
                    viewModel.loadDefectCodes(actualPartMpn);
                    lastPartMpn = actualPartMpn;
                }
            }
            else {
                // Resetting to "" makes the next part that has an MPN compare unequal, so no saved
                // code is reselected for it.
                lastPartMpn = "";
                if(getActivity() != null && defectCodeLayout != null) {
                    ArrayList<String> defectCodesList = new ArrayList<>();
                    defectCodesList.add(getResources().getString(StringIds.defectSelectItem));
                    setDefectCodeItems(defectCodesList);
                }
            }
        }
    }

    rx.functions.Action1<Object> emptyDefectCodeCallback = new rx.functions.Action1<Object>() {
        @Override
        public void call(Object o) {
            // The activity is needed for resources and the adapter, and the layout exists only
            // after onCreateView.
            if(getActivity() == null || defectCodeLayout == null) return;
            ArrayList<String> defectCodesList = new ArrayList<>();
            defectCodesList.add(getResources().getString(StringIds.defectSelectItem));
            Spinner spinner = (Spinner)defectCodeLayout.findViewById(ViewIds.formSpinner);
            // Sets the adapter directly, bypassing setDefectCodeItems, so the saved code is never
            // reselected here.
            spinner.setAdapter(new TextListAdapter(getActivity(),defectCodesList));
        }
    };

    rx.functions.Action1<Object> defectCodesCallback = new rx.functions.Action1<Object>() {
        @Override
        public void call(Object defectCodesObject) {
            if(defectCodeLayout == null) return;
            List<WarrantyDefectCode.WarrantyDefectCodeData> defectCodesList = (List<WarrantyDefectCode.WarrantyDefectCodeData>)defectCodesObject;
            ArrayList<String> defectCodeDescList = new ArrayList<>();
            if(defectCodesList!= null && defectCodesList.size()>0) {
                // The hint is always the first row, followed by one row per code in the form "code
                // | description".
                defectCodeDescList.add(((getActivity() != null) ? getResources().getString(StringIds.defectCodeSelectHint) : ""));
                for (WarrantyDefectCode.WarrantyDefectCodeData defectCode : defectCodesList) {
                    defectCodeDescList.add(defectCode.defectCode + " | " + defectCode.defectDescription);
                }
            }
            else {
                // A null or empty result falls back to the single placeholder row.
                defectCodeDescList.add(getResources().getString(StringIds.defectSelectItem));
            }
            setDefectCodeItems(defectCodeDescList);
        }
    };

    private void updateRequiredFields(int mode) {
        switch(mode) {
            case 0:
                requiredFields.add(this.getString(StringIds.causalPartDefectCodeLabel));
                break;
            case 1:
                requiredFields.add(getResources().getString(StringIds.laborHoursLabel));
                requiredFields.add(getResources().getString(StringIds.localTaxAmountLabel));
                requiredFields.add(getResources().getString(StringIds.freightAmountLabel));
                requiredFields.add(getResources().getString(StringIds.weightLabel));
                requiredFields.add(getResources().getString(StringIds.serviceMaterialsLabel));
                requiredFields.add(getResources().getString(StringIds.travelHoursLabel));
                // Entering replacement mode also drops diagnostic hours, whose form is hidden
                // then.
                requiredFields.remove(this.getString(StringIds.diagnosticHoursLabel));
                break;
            case 2:
                requiredFields.remove(getResources().getString(StringIds.laborHoursLabel));
                requiredFields.remove(getResources().getString(StringIds.localTaxAmountLabel));
                requiredFields.remove(getResources().getString(StringIds.freightAmountLabel));
                requiredFields.remove(getResources().getString(StringIds.weightLabel));
                requiredFields.remove(getResources().getString(StringIds.serviceMaterialsLabel));
                requiredFields.remove(getResources().getString(StringIds.travelHoursLabel));
                // Leaving replacement mode removes diagnostic hours as well, so only the causal
                // defect-code label stays required.
                requiredFields.remove(this.getString(StringIds.diagnosticHoursLabel));
                break;
        }
    }

    private boolean isDefectCodeValid(String defectCode) {
        // Both placeholder rows, the select item and the hint, count as no selection.
        if((defectCode.equals(getResources().getString(StringIds.defectSelectItem)))||(defectCode.equals(getResources().getString(StringIds.defectCodeSelectHint)))) {
            return false;
        }
        return true;
    }

    private AdapterView.OnItemSelectedListener repairCategoryListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            claim.serviceDetails.repairCategory = repairCategoryKey(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) { }
    };


    private AdapterView.OnItemSelectedListener causalPartListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            if(view instanceof TextView) {
                // Only the code part of a "code | description" row is kept, so the claim stores
                // just the code.
                String selectedDefectCode = AppUtils.stripPipeSuffix(((TextView) view).getText().toString());
                // A placeholder stores null, and false is reported so the defect label leaves
                // filledFields.
                claim.serviceDetails.causalPartDefectCode = (isDefectCodeValid(selectedDefectCode))?selectedDefectCode:null;
                validationSubject.onNext(new Pair<>(ClaimTabRepairFragment.this.getString(StringIds.causalPartDefectCodeLabel),isDefectCodeValid(selectedDefectCode)));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) { }
    };

    private AdapterView.OnItemSelectedListener furnaceLocationListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            if(!(view instanceof TextView)) return;
            String furnaceLocationStringValue = ((TextView)view).getText().toString();
            // The select-item row clears the stored location. Any other row is mapped back to its
            // key, which is null when no display string matches.
            if(!furnaceLocationStringValue.equals(getResources().getString(StringIds.furnaceLocationSelectItem))) {
                String furnaceLocationValue= findKeyByValue(furnaceLocationMap, furnaceLocationStringValue);
                claim.furnaceDetails.furnaceLocation = furnaceLocationValue;
            }
            else {
                claim.furnaceDetails.furnaceLocation = null;
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) { }
    };

    private AdapterView.OnItemSelectedListener furnaceOrientationListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            if(!(view instanceof TextView)) return;
            String furnaceOrientationStringValue = ((TextView)view).getText().toString();
            if(!furnaceOrientationStringValue.equals(getResources().getString(StringIds.furnaceOrientationSelectItem))) {
                String furnaceOrientationValue= findKeyByValue(furnaceOrientationMap, furnaceOrientationStringValue);
                claim.furnaceDetails.furnaceOrientation = furnaceOrientationValue;
            }
            else {
                claim.furnaceDetails.furnaceOrientation = null;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) { }
    };

    private AdapterView.OnItemSelectedListener fuelTypeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            if(!(view instanceof TextView)) return;
            String fuelTypeStringValue = ((TextView)view).getText().toString();
            if(!fuelTypeStringValue.equals(getResources().getString(StringIds.furnaceFuelTypeSelectItem))) {
                String fuelTypeValue= findKeyByValue(fuelTypeMap, fuelTypeStringValue);
                claim.furnaceDetails.furnaceFuelType = fuelTypeValue;
            }
            else {
                claim.furnaceDetails.furnaceFuelType = null;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {  }
    };

    /**
     * Returns the first row whose code, the text before " | ", equals s, so a saved "A1" picks
     * "A1 | ..." and not an earlier "A10 | ...". No match at all gives 0, the first row.
     */
    private int indexOfPrefix(String s, ArrayList<String> list) {
        for (int i = 0; i < list.size(); i++) {
            if (AppUtils.stripPipeSuffix(list.get(i)).equals(s)) return i;
        }
        return 0;
    }

    private void setDefectCodeItems(ArrayList<String> defectCodeItems) {
        // The spinner is looked up on each call because defectCodeLayout is rebuilt with the view.
        Spinner defectSpinner =  defectCodeLayout.findViewById(ViewIds.formSpinner);
        defectSpinner.setAdapter(new TextListAdapter(getActivity(),defectCodeItems));
        if(causalSelectionPending) {
            String causalPartDefectCode = (claim.serviceDetails.causalPartDefectCode != null && !claim.serviceDetails.causalPartDefectCode.isEmpty()) ? claim.serviceDetails.causalPartDefectCode : "";
            // Example: saved "A1" with rows [hint, "A10 | …", "A1 | …"] selects index 2. An empty
            // saved code matches no row and selects index 0.
            defectSpinner.setSelection(indexOfPrefix(causalPartDefectCode,defectCodeItems));
        }
    }

    private void setPartWarningVisible(boolean visible) {
        // Here "visible" means a replacement part exists: true hides the warning and false shows
        // it.
        if(defectCodeLayout!=null) {
            TextView warningTextView = ((TextView) defectCodeLayout.findViewById(ViewIds.formWarningText));
            if(visible) {
                warningTextView.setText("");
                warningTextView.setVisibility(View.GONE);
            }
            else {
                warningTextView.setText(getActivity().getResources().getString(StringIds.noReplacementPartWarning));
                warningTextView.setContentDescription(getActivity().getString(StringIds.noReplacementPartWarningDescription));
                warningTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    private String repairCategoryKey(int position) {
        // The positions must follow the order of the repairCategories array. Example: position 5
        // gives "doa_leak_repair_tubing", and any position above 7 gives "".
        switch(position) {
            case 0:
                return "no_doa_labor";
            case 1:
                return "doa_minor_component";
            case 2:
                return "doa_compressor_ac_hp_spp_1_to_5_tons";
            case 3:
                return "doa_primary_heat_exchanger";
            case 4:
                return "doa_secondary_heat_exchanger";
            case 5:
                return "doa_leak_repair_tubing";
            case 6:
                return "doa_leak_repair_valves";
            case 7:
                return "doa_leak_repair_coil_1_to_5_tons";

        }
        return "";
    }

    private String repairCategoryIndex(String repairCategory, List<String> valuesList) {
        // This is the reverse of repairCategoryKey and uses the same indices into the display
        // list. Example: "doa_leak_repair_tubing" gives valuesList.get(5), and an unmatched key
        // gives the default string.
        switch(repairCategory) {
            case "no_doa_labor":
                return valuesList.get(0);
            case "doa_minor_component":
                return valuesList.get(1);
            case "doa_compressor_ac_hp_spp_1_to_5_tons":
                return valuesList.get(2);
            case "doa_primary_heat_exchanger":
                return valuesList.get(3);
            case "doa_secondary_heat_exchanger":
                return valuesList.get(4);
            case "doa_leak_repair_tubing":
                return valuesList.get(5);
            case "doa_leak_repair_valves":
                return valuesList.get(6);
            case "doa_leak_repair_coil_1_to_5_tons":
                return valuesList.get(7);
            default: return "unknow";
        }
    }

}
