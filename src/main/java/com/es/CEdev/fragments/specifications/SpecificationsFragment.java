package com.es.CEdev.fragments.specifications;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.es.CEdev.listeners.FragmentLifecycleListener;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Specifications of an AHRI product: its name and number, then one line per specification in
 * the given order.
 */
public class SpecificationsFragment extends Fragment {

    public LinkedHashMap<String, String> specifications = new LinkedHashMap<>();
    public String productName;
    public String productNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity context = getActivity();
        ScrollView scroll = new ScrollView(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        add(content, productName);
        add(content, productNumber);
        if (specifications == null || specifications.isEmpty()) {
            add(content, "No specifications.");
        } else {
            for (Map.Entry<String, String> specification : specifications.entrySet()) {
                add(content, specification.getKey() + ": " + specification.getValue());
            }
        }
        scroll.addView(content);
        return scroll;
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

    private static void add(LinearLayout content, String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        TextView view = new TextView(content.getContext());
        view.setText(text);
        content.addView(view);
    }
}
