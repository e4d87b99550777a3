/*
 * Lets the user pick filter values for AHRI match results. onCreate starts the choice from the
 * "filtersSelected" argument, and onCreateView draws a titled group of check boxes for each
 * attribute the filter store offers. Each check or uncheck updates selectedFilters in place, and
 * because filters is the same map object, it always holds the same choice.
 */
package com.es.CEdev.filters;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.es.CEdev.listeners.FragmentListener;
import com.es.CEdev.utils.AppServices;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Filters of the AHRI match results: one group per attribute (system type, brand) with a check box
 * per value of the current results. The chosen values are kept in selectedFilters (started from
 * the "filtersSelected" argument) and in filters, which the filter service applies.
 */
public class FilterFragment extends Fragment {

    /**
     * Reported to a FragmentListener activity on resume and pause.
     */
    public static final String TAG = "FilterFragment";

    /** Chosen values per group. */
    public HashMap<String, HashSet<String>> selectedFilters = new HashMap<>();
    /** The filters to apply; the same choice as selectedFilters. */
    public HashMap<String, HashSet<String>> filters = new HashMap<>();

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instanceof check covers both a missing argument and a value of another type; in
        // either case the choice starts empty.
        if (getArguments() != null && getArguments().getSerializable("filtersSelected") instanceof HashMap) {
            // The map is copied, but the HashSets inside it are still the argument's own objects,
            // so checking a value in a group that already has a set changes that set too.
            selectedFilters = new HashMap<>((HashMap<String, HashSet<String>>) getArguments().getSerializable("filtersSelected"));
        }
        // Makes filters the same object as selectedFilters, not a copy, so later choices show up
        // in both.
        filters = selectedFilters;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity context = getActivity();
        ScrollView scroll = new ScrollView(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        // The groups appear in the order the store's map iterates.
        Map<String, Set<String>> options = AppServices.getInstance().getFilterStore().getFilterOptions();
        for (Map.Entry<String, Set<String>> group : options.entrySet()) {
            // A group with no values gets no title either.
            if (group.getValue().isEmpty()) {
                continue;
            }
            TextView title = new TextView(context);
            title.setText(group.getKey());
            content.addView(title);
            for (final String value : group.getValue()) {
                final String groupName = group.getKey();
                CheckBox box = new CheckBox(context);
                box.setText(value);
                HashSet<String> chosen = selectedFilters.get(groupName);
                // The box is set before its listener is attached, so restoring a saved choice does
                // not call choose.
                box.setChecked(chosen != null && chosen.contains(value));
                box.setOnCheckedChangeListener((button, checked) -> choose(groupName, value, checked));
                content.addView(box);
            }
        }
        // No children means every group was empty, or there were no groups at all.
        if (content.getChildCount() == 0) {
            TextView none = new TextView(context);
            none.setText("There is nothing to filter.");
            content.addView(none);
        }
        scroll.addView(content);
        return scroll;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentReady(TAG);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentPaused(TAG);
        }
    }

    /**
     * Creates a group's set the first time one of its values is checked. Unchecking the last value
     * leaves an empty set under the group rather than removing the key.
     */
    private void choose(String group, String value, boolean checked) {
        HashSet<String> chosen = selectedFilters.get(group);
        if (chosen == null) {
            chosen = new HashSet<>();
            selectedFilters.put(group, chosen);
        }
        if (checked) {
            chosen.add(value);
        } else {
            chosen.remove(value);
        }
    }
}
