package com.es.CEdev.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.es.CEdev.listeners.FragmentListener;
import com.es.CEdev.refrigerants.RefrigerantDetails;

import java.util.Locale;
import java.util.Map;

/**
 * Details of one refrigerant (the "refrigerantDetails" argument): description, safety group,
 * glide and its pressure-temperature table.
 */
public class DetailsFragment extends Fragment {

    public static final String TAG = "DetailsFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity context = getActivity();
        ScrollView scroll = new ScrollView(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        RefrigerantDetails refrigerant = getArguments() == null ? null
                : (RefrigerantDetails) getArguments().getSerializable("refrigerantDetails");
        if (refrigerant == null) {
            content.addView(text(context, "No refrigerant chosen."));
        } else {
            content.addView(text(context, refrigerant.name));
            if (refrigerant.description != null) {
                content.addView(text(context, refrigerant.description));
            }
            if (refrigerant.safetyGroup != null) {
                content.addView(text(context, "Safety group: " + refrigerant.safetyGroup));
            }
            content.addView(text(context, String.format(Locale.US, "Glide: %.1f °F", refrigerant.glide)));
            for (Map.Entry<Double, Double> row : refrigerant.pressureByTemperature.entrySet()) {
                content.addView(text(context, String.format(Locale.US, "%.0f °F    %.1f psig", row.getKey(), row.getValue())));
            }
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

    private static TextView text(Activity context, String value) {
        TextView view = new TextView(context);
        view.setText(value);
        return view;
    }
}
