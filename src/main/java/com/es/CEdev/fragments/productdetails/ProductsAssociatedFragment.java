package com.es.CEdev.fragments.productdetails;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.es.CEdev.listeners.FragmentListener;
import com.es.CEdev.models.product.ProductItem;
import com.es.CEdev.utils.AppServices;

import java.util.ArrayList;
import java.util.List;

/**
 * Products associated with a matched system or product (the "producsAssociatedKey" argument, an
 * ArrayList of {@link ProductItem}). Signed-in users can add all of them to the cart
 * (addToCartClicks emits the list); guests are offered sign-in (signInClicks).
 */
public class ProductsAssociatedFragment extends Fragment {

    public g.h.b_2<Object> signInClicks = g.h.b_2.e();
    public g.h.b_2<Object> addToCartClicks = g.h.b_2.e();

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        final List<ProductItem> products = getArguments() != null
                && getArguments().getSerializable("producsAssociatedKey") instanceof List
                ? (List<ProductItem>) getArguments().getSerializable("producsAssociatedKey")
                : new ArrayList<ProductItem>();
        Button action = new Button(context);
        if (AppServices.getInstance().getSessionHandler(context).isLoggedIn()) {
            action.setText("Add all to cart");
            action.setEnabled(!products.isEmpty());
            action.setOnClickListener(view -> addToCartClicks.a_(new ArrayList<>(products)));
        } else {
            action.setText("Sign in to buy");
            action.setOnClickListener(view -> signInClicks.a_(false));
        }
        root.addView(action);
        if (products.isEmpty()) {
            TextView empty = new TextView(context);
            empty.setText("No associated products.");
            root.addView(empty);
        }
        List<String> rows = new ArrayList<>();
        for (ProductItem product : products) {
            rows.add((product.modelNumber == null ? "" : product.modelNumber)
                    + (product.description == null ? "" : " - " + product.description));
        }
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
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
}
