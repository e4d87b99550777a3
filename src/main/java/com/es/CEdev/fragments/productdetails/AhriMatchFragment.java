package com.es.CEdev.fragments.productdetails;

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

import com.es.CEdev.listeners.FragmentListener;
import com.es.CEdev.models.ahri.results.AhriSystem;
import com.es.CEdev.models.product.ProductItem;
import com.es.CEdev.utils.AppServices;
import com.es.CEdev.utils.DateUtils;

import java.util.ArrayList;

/**
 * One AHRI matched system with its ratings and the catalogue products of its units. Signed-in
 * users can add the system's products to the cart (addToCartClicks emits the list); guests are
 * offered sign-in (signInClicks). The products can be listed on their own (associatedClicks emits
 * them as an ArrayList).
 */
public class AhriMatchFragment extends Fragment {

    /** The system shown, with its products. */
    public AhriSystem system;

    public g.h.b_2<Object> addToCartClicks = g.h.b_2.e();
    public g.h.b_2<Object> signInClicks = g.h.b_2.e();
    public g.h.b_2<Object> associatedClicks = g.h.b_2.e();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity context = getActivity();
        ScrollView scroll = new ScrollView(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        if (system == null) {
            text(content, "No matched system.");
            scroll.addView(content);
            return scroll;
        }
        if (system.ahriReferenceNumber != null) {
            text(content, "AHRI reference " + system.ahriReferenceNumber);
        }
        StringBuilder ratings = new StringBuilder();
        if (system.seer != null) {
            ratings.append(DateUtils.formatNumber(system.seer)).append(" SEER  ");
        }
        if (system.eer != null) {
            ratings.append(DateUtils.formatNumber(system.eer)).append(" EER  ");
        }
        if (system.afue != null) {
            ratings.append(DateUtils.formatNumber(system.afue)).append("% AFUE");
        }
        text(content, ratings.toString().trim());
        final ArrayList<ProductItem> products = new ArrayList<>(system.products == null
                ? new ArrayList<ProductItem>() : system.products);
        for (ProductItem product : products) {
            text(content, (product.modelNumber == null ? "" : product.modelNumber)
                    + (product.description == null ? "" : " - " + product.description));
        }
        if (products.isEmpty()) {
            text(content, "The system's products could not be found in the catalogue.");
        } else {
            Button list = new Button(context);
            list.setText("Show products");
            list.setOnClickListener(view -> associatedClicks.a_(new ArrayList<>(products)));
            content.addView(list);
            Button action = new Button(context);
            if (AppServices.getInstance().getSessionHandler(context).isLoggedIn()) {
                action.setText("Add system to cart");
                action.setOnClickListener(view -> addToCartClicks.a_(new ArrayList<>(products)));
            } else {
                action.setText("Sign in to buy");
                action.setOnClickListener(view -> signInClicks.a_(false));
            }
            content.addView(action);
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

    private static void text(LinearLayout content, String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        TextView view = new TextView(content.getContext());
        view.setText(value);
        content.addView(view);
    }
}
