package com.es.CEdev.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.es.CEdev.listeners.FragmentLifecycleListener;
import com.es.CEdev.utils.DateUtils;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import warranty.model.WarrantyResponse;

/**
 * A unit's warranty (the "entitlementResultObject" argument, JSON): model, serial number, dates
 * and coverage. The service history and service contracts open on their own screens: the choice
 * is emitted on resultSelected as a map with "serviceHistory" (the warranty JSON), the section
 * name ("warrantyResultSectionServiceDetail") and "detailManufacturerKey".
 */
public class EntitlementResultsFragment extends Fragment {

    private static final String NAME = "entitlementResult";

    /** The section of the warranty the user opened. */
    public g.h.b_2<Object> resultSelected = g.h.b_2.e();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity context = getActivity();
        ScrollView scroll = new ScrollView(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        final String json = args.getString("entitlementResultObject");
        final String manufacturer = args.getString("detailManufacturerKey", "");
        WarrantyResponse response = DateUtils.parseResponse(json);
        if (response == null || response.data == null) {
            text(content, "No warranty to show.");
        } else {
            text(content, "Model: " + orEmpty(response.data.model));
            text(content, "Serial number: " + orEmpty(response.data.serialNum));
            text(content, "Installed: " + date(response.data.installDate));
            text(content, "Registered: " + date(response.data.registerDate));
            text(content, "Shipped: " + date(response.data.shippedDate));
            if (response.data.coverageTerms != null) {
                text(content, response.data.coverageTerms);
            }
            if (response.data.warning != null) {
                text(content, response.data.warning);
            }
            section(content, json, manufacturer, "Service History");
            section(content, json, manufacturer, "Service Contracts");
        }
        scroll.addView(content);
        return scroll;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof FragmentLifecycleListener) {
            ((FragmentLifecycleListener) getActivity()).onFragmentAttached(NAME);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof FragmentLifecycleListener) {
            ((FragmentLifecycleListener) getActivity()).onFragmentDetached(NAME);
        }
    }

    private void section(LinearLayout content, final String json, final String manufacturer, final String name) {
        Button button = new Button(getActivity());
        button.setText(name);
        button.setOnClickListener(view -> {
            Map<String, String> event = new HashMap<>();
            event.put("serviceHistory", json);
            event.put("warrantyResultSectionServiceDetail", name);
            event.put("detailManufacturerKey", manufacturer);
            resultSelected.a_(event);
        });
        content.addView(button);
    }

    private static String date(String apiDate) {
        if (apiDate == null) {
            return "";
        }
        try {
            return DateUtils.formatDate(apiDate);
        } catch (ParseException unreadable) {
            return apiDate;
        }
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    private static void text(LinearLayout content, String value) {
        TextView view = new TextView(content.getContext());
        view.setText(value);
        content.addView(view);
    }
}
