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
import com.es.CEdev.models.product.availability.AvailabilityData;

import java.util.Locale;

/**
 * Stock of a product per branch: the product (description and item number), the total available
 * and one line per branch with its quantity and distance.
 */
public class AvailabilityFragment extends Fragment {

    public String description;
    public String imageUrl;
    public String itemNumber;
    public AvailabilityData availability;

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
        add(content, description);
        if (itemNumber != null) {
            add(content, "Item " + itemNumber);
        }
        if (availability == null || availability.branches == null || availability.branches.isEmpty()) {
            add(content, "No stock information.");
        } else {
            add(content, "Available: " + availability.totalQuantity);
            for (AvailabilityData.BranchStock branch : availability.branches) {
                String name = branch.branchName != null ? branch.branchName : branch.branchId;
                String distance = branch.distance == null ? "" : String.format(Locale.US, " (%.1f mi)", branch.distance);
                add(content, name + ": " + branch.quantity + distance);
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
