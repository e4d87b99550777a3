/*
 * Turns one section of a serialized warranty answer into a plain list of text rows. onCreateView
 * parses the entitlementResultObject argument with DateUtils.parseResponse and picks the section
 * by a case-insensitive name match. It then turns each entry back into a JSON tree with Gson and
 * flattens it into "name: value" lines through describe(). Any section name other than the two
 * matched ones, including an empty one, shows the claim history. Resume and pause report the
 * fragment's tag to a host that implements FragmentLifecycleListener.
 */
package com.es.CEdev.fragments.warranty.details;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.es.CEdev.listeners.FragmentLifecycleListener;
import com.es.CEdev.utils.DateUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import warranty.model.ClaimRequest;
import warranty.model.WarrantyResponse;

/**
 * One section of a unit's warranty (the "warrantyResultSectionServiceDetail" argument): its
 * service history, its service contracts or its claim history, one row per entry. The warranty
 * comes as JSON in "entitlementResultObject".
 */
public class EntitlementResultsServiceHistoryDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        String section = args.getString("warrantyResultSectionServiceDetail", "");
        WarrantyResponse response = DateUtils.parseResponse(args.getString("entitlementResultObject"));
        List<String> rows = new ArrayList<>();
        // A null answer, or one without data, leaves rows empty, so only the "Nothing recorded."
        // header shows.
        if (response != null && response.data != null) {
            Gson gson = new Gson();
            if (section.equalsIgnoreCase("Service Contracts")) {
                if (response.data.serviceContractInfo != null) {
                    // Service contract info is a single entry, so this section has at most one
                    // row.
                    rows.add(describe(gson.toJsonTree(response.data.serviceContractInfo)));
                }
            } else if (section.equalsIgnoreCase("Service History")) {
                if (response.data.serviceHistory != null) {
                    for (Object entry : response.data.serviceHistory) {
                        rows.add(describe(gson.toJsonTree(entry)));
                    }
                }
            } else if (response.data.claimHistory != null) {
                for (ClaimRequest claim : response.data.claimHistory) {
                    rows.add(describe(gson.toJsonTree(claim)));
                }
            }
        }
        TextView header = new TextView(context);
        // The header shows the section name only when there is at least one row.
        header.setText(rows.isEmpty() ? "Nothing recorded." : section);
        root.addView(header);
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof FragmentLifecycleListener) {
            ((FragmentLifecycleListener) getActivity()).onFragmentAttached(getTag());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof FragmentLifecycleListener) {
            ((FragmentLifecycleListener) getActivity()).onFragmentDetached(getTag());
        }
    }

    /** One line per field of the entry: "name: value". */
    private static String describe(JsonElement entry) {
        // Entries that are not objects, such as a primitive or an array, become their JSON text,
        // and null becomes an empty row.
        if (entry == null || !entry.isJsonObject()) {
            return entry == null || entry.isJsonNull() ? "" : entry.toString();
        }
        StringBuilder text = new StringBuilder();
        JsonObject object = entry.getAsJsonObject();
        for (Map.Entry<String, JsonElement> field : object.entrySet()) {
            // Fields holding JSON null are left out, so an entry whose fields are all null gives
            // an empty row.
            if (field.getValue() == null || field.getValue().isJsonNull()) {
                continue;
            }
            if (text.length() > 0) {
                text.append('\n');
            }
            // Primitives use their raw text, so strings appear without quotes: "status": "Open"
            // shows as status: Open. Nested objects and arrays are written out as JSON text.
            text.append(field.getKey()).append(": ")
                    .append(field.getValue().isJsonPrimitive() ? field.getValue().getAsString() : field.getValue().toString());
        }
        return text.toString();
    }
}
