package com.es.CEdev.fragments.productdetails;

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

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Specifications of a product: its name and description, then one line per specification in
 * the given order.
 */
public class SpecsFragment extends Fragment {

    public String description;
    public String productName;
    public String imageUrl;
    public LinkedHashMap<String, String> specifications = new LinkedHashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity context = getActivity();
        ScrollView scroll = new ScrollView(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        if (imageUrl != null && !imageUrl.isEmpty()) {
            android.widget.ImageView image = new android.widget.ImageView(context);
            image.setAdjustViewBounds(true);
            image.setMaxHeight((int) (160 * getResources().getDisplayMetrics().density));
            content.addView(image);
            com.es.CEdev.utils.AppServices.getInstance().getImageLoader(context).loadUrl(context, imageUrl, image);
        }
        add(content, productName);
        add(content, description);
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
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentChanged(getTag());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentHidden(getTag());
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
