package com.es.CEdev.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.es.CEdev.framework.BaseFragment;
import com.es.CEdev.listeners.FragmentListener;
import com.es.CEdev.services.ClaimsService;
import com.es.CEdev.utils.AppServices;
import com.selveno.domain.models.claims.Claim;
import com.selveno.domain.models.claims.WarrantyData;

import java.util.HashMap;

/**
 * Warranty claim form: the unit (model, serial number, install date), the customer's name, the
 * complaint and the service notes. A new claim starts from the warranty data it was opened with.
 * A claim already submitted (it has a claim number) is read only. Saving keeps the claim on the
 * device through the claims service.
 */
public class FormClaimsFragment extends BaseFragment {

    public static final String FRAGMENT_TAG = "FormClaimsFragment";

    /** Warranty data a new claim starts from. */
    public WarrantyData warrantyData;
    /** Status of the claim as listed. */
    public String status;
    /** The form has changes that were not saved. */
    public boolean hasChanges;
    /** State of the form's input. */
    public FormData formData = new FormData();

    /** Emits {"isEditable": Boolean} when the form becomes editable or read only. */
    public g.h.b_2<Object> editableObservable = g.h.b_2.e();
    /** Emits when the user opens the Service Bench settings. */
    public g.h.b_2<Object> settingsObservable = g.h.b_2.e();

    /**
     * Saves the form when a save is requested: false from the save item, true from the back
     * dialog, which then leaves the form.
     */
    public g.c.b_2<Object> formDataObservable = new g.c.b_2<Object>() {
        @Override
        public void a(Object leaveAfterSave) {
            save(Boolean.TRUE.equals(leaveAfterSave));
        }
    };

    /**
     * Input state of the form.
     */
    public static class FormData {
        /** The input differs from the claim. */
        public boolean isDirty;
    }

    private Claim claim = new Claim();
    private EditText modelNumber;
    private EditText serialNumber;
    private EditText installDate;
    private EditText firstName;
    private EditText lastName;
    private EditText complaint;
    private EditText serviceNotes;
    private TextView header;
    private boolean filling;

    /**
     * The claim to show; a new Claim when null.
     */
    public void setClaim(Claim claim) {
        this.claim = claim == null ? new Claim() : claim;
        if (modelNumber != null) {
            resetForm();
        }
    }

    /** A claim without a claim number has not been submitted and can be edited. */
    public boolean isEditing() {
        return claim.claimDetails == null || claim.claimDetails.claimNum == null || claim.claimDetails.claimNum.isEmpty();
    }

    /**
     * The claim with the form's input written into it.
     */
    public Claim getClaimData() {
        if (modelNumber != null && isEditing()) {
            claim.unitDetails.modelNumber = value(modelNumber);
            claim.unitDetails.serialNumber = value(serialNumber);
            claim.unitDetails.installDate = value(installDate);
            claim.customerDetails.firstName = value(firstName);
            claim.customerDetails.lastName = value(lastName);
            claim.generalDetails.customerComplaint = value(complaint);
            claim.serviceDetails.serviceExplanation = value(serviceNotes);
        }
        return claim;
    }

    /**
     * Shows the claim's values again, dropping unsaved input.
     */
    public void resetForm() {
        if (modelNumber == null) {
            return;
        }
        filling = true;
        modelNumber.setText(claim.unitDetails.modelNumber);
        serialNumber.setText(claim.unitDetails.serialNumber);
        installDate.setText(claim.unitDetails.installDate);
        firstName.setText(claim.customerDetails.firstName);
        lastName.setText(claim.customerDetails.lastName);
        complaint.setText(claim.generalDetails.customerComplaint);
        serviceNotes.setText(claim.serviceDetails.serviceExplanation);
        filling = false;
        hasChanges = false;
        formData.isDirty = false;
        boolean editable = isEditing();
        for (EditText field : new EditText[]{modelNumber, serialNumber, installDate, firstName, lastName, complaint, serviceNotes}) {
            field.setEnabled(editable);
        }
        String number = claim.claimDetails == null ? null : claim.claimDetails.claimNum;
        header.setText(number == null || number.isEmpty()
                ? "New claim" : "Claim " + number + (status == null || status.isEmpty() ? "" : " - " + status));
        HashMap<String, Object> event = new HashMap<>();
        event.put("isEditable", editable);
        editableObservable.a_(event);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        ScrollView scroll = new ScrollView(context);
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding, padding, padding);
        header = new TextView(context);
        form.addView(header);
        modelNumber = field(form, "Model number");
        serialNumber = field(form, "Serial number");
        installDate = field(form, "Install date (yyyy-MM-dd)");
        firstName = field(form, "Customer first name");
        lastName = field(form, "Customer last name");
        complaint = field(form, "Customer complaint");
        serviceNotes = field(form, "Service performed");
        Button settings = new Button(context);
        settings.setText("Service Bench settings");
        settings.setOnClickListener(view -> settingsObservable.a_(true));
        form.addView(settings);
        scroll.addView(form);
        return scroll;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isEditing() && warrantyData != null && claim.unitDetails.modelNumber.isEmpty()) {
            claim.unitDetails.modelNumber = warrantyData.modelNumber == null ? "" : warrantyData.modelNumber;
            claim.unitDetails.serialNumber = warrantyData.serialNumber == null ? "" : warrantyData.serialNumber;
            claim.unitDetails.installDate = warrantyData.installDate;
            claim.customerDetails.firstName = warrantyData.firstName == null ? "" : warrantyData.firstName;
            claim.customerDetails.lastName = warrantyData.lastName == null ? "" : warrantyData.lastName;
        }
        resetForm();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentShown(FRAGMENT_TAG);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentHidden(FRAGMENT_TAG);
        }
    }

    private void save(boolean leaveAfterSave) {
        if (!isEditing()) {
            return;
        }
        ClaimsService claims = AppServices.getInstance().getClaimsService(requireContext());
        claims.saveClaim(getClaimData());
        hasChanges = false;
        formData.isDirty = false;
        Toast.makeText(requireContext(), "Claim saved", Toast.LENGTH_SHORT).show();
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onSaveResult(true);
        }
        if (leaveAfterSave && getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    private EditText field(LinearLayout form, String hint) {
        EditText field = new EditText(requireContext());
        field.setHint(hint);
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!filling) {
                    hasChanges = true;
                    formData.isDirty = true;
                }
            }
        });
        form.addView(field);
        return field;
    }

    private static String value(EditText field) {
        return field.getText().toString().trim();
    }
}
