/*
 * Reads the stored lists through ScanListFragment.storedLists on every resume and after a clear,
 * writing one row per item and summing the quantities as it goes. Clearing removes the shared
 * preferences key directly, and storedLists then reads that as an empty list. Resume and pause are
 * reported to a FragmentListener host under a fixed name.
 */
package com.es.CEdev.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.es.CEdev.framework.BaseFragment;
import com.es.CEdev.listeners.FragmentListener;
import com.es.CEdev.models.scan.stock.ScanItemList;

import java.util.ArrayList;
import java.util.List;

/**
 * Summary of the stock counted in the scanning session: every stored list with its items and
 * quantities, and the total. The session's lists can be cleared here.
 */
public class SummaryListFragment extends BaseFragment {

    private static final String NAME = "SummaryListFragment";

    private ArrayAdapter<String> adapter;
    private TextView total;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        total = new TextView(context);
        root.addView(total);
        Button clear = new Button(context);
        clear.setText("Clear lists");
        clear.setOnClickListener(view -> {
            // Removes the key rather than writing an empty array; the reload right after sees no
            // lists because apply updates the in-memory preferences at once.
            context.getSharedPreferences(ScanListFragment.PREFS, Context.MODE_PRIVATE).edit()
                    .remove(ScanListFragment.KEY_LISTS).apply();
            reload();
        });
        root.addView(clear);
        ListView list = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentReady(NAME);
        }
        reload();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentPaused(NAME);
        }
    }

    /**
     * A stored list with no items adds no rows but still makes the list non-empty, so the total
     * then reads 0 rather than the nothing-counted text.
     */
    private void reload() {
        List<ScanItemList> lists = ScanListFragment.storedLists(requireContext());
        adapter.clear();
        int sum = 0;
        for (ScanItemList list : lists) {
            for (ScanItemList.Item item : list.items) {
                // Example: code C1 with an item described Bolt, quantity 4, gives "C1: Bolt x4";
                // without a description it gives "C1: x4".
                adapter.add(list.code + ": " + (item.description != null ? item.description + " " : "")
                        + "x" + item.quantity);
                sum += item.quantity;
            }
        }
        total.setText(lists.isEmpty() ? "Nothing counted yet." : "Total counted: " + sum);
    }
}
