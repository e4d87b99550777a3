/*
 * Shows the WhereUsedResult that a caller places in items, as a divided RecyclerView list. It also
 * reports the screen to the host activity, which must implement ValidationListener. items must be
 * set before the view is created, because it is bound to the adapter there.
 */
package com.selveno.presentation.coreFragments.componentFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.framework.BaseFragment;

import analytics.Analytics;

import helpers.ListDividerDecoration;

import api.ValidationListener;

import resources.LayoutIds;
import resources.ViewIds;

import results.WhereUsedResult;

import whereused.WhereUsedAdapter;

public class WhereUsedDetailFragment extends BaseFragment {

    public WhereUsedResult items;
    private ValidationListener tracker;
    private View rootView;
    private RecyclerView recyclerView;

    private WhereUsedAdapter adapter;


    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentWhereUsedDetail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The cast fails with ClassCastException when the host activity does not implement
        // ValidationListener.
        tracker = (ValidationListener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(getLayoutId(), container, false);

        recyclerView = (RecyclerView)rootView.findViewById(ViewIds.whereUsedRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);
        recyclerView.addItemDecoration(new ListDividerDecoration(getActivity()));

        setupAdapter(items);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The screen tag goes to onSuccess on pause and to onFailure on resume, so each visit
        // produces one call of each.
        tracker.onSuccess("WhereUsedFragmentDetail");
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.onFailure("WhereUsedFragmentDetail");
        Analytics.logScreen( "Where Used Results");
    }

    private void setupAdapter(WhereUsedResult items) {
        adapter = new WhereUsedAdapter(getActivity(), items);
        // Stable ids must be set before setAdapter, because RecyclerView rejects the change once
        // the adapter has observers.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

    }
}
