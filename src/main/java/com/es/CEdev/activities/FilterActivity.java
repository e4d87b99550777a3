/*
 * Hosts FilterFragment in frame_body and hands it the launching intent's extras as its arguments.
 * On back, the fragment's selectedFilters go back to the caller in a bundle under
 * "filtersSelected", wrapped in the extra "filterReturn", and the fragment's filters are passed to
 * the filter service's applyFilters. filterFragment is created in onCreate and read in
 * onBackPressed, so back only works after onCreate has run.
 */
package com.es.CEdev.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;

import com.es.CE.R;
import com.es.CEdev.base.BaseActivity;
import com.es.CEdev.filters.FilterFragment;
import com.es.CEdev.listeners.FragmentListener;
import com.es.CEdev.utils.AppServices;

public class FilterActivity extends BaseActivity implements FragmentListener {
    private FilterFragment filterFragment;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The toolbar is made visible and its up button shows the cancel icon, so the up button
        // serves as the way out of the screen.
        toolbar = (Toolbar) findViewById(getToolbarId());
        setupToolbar(toolbar);
        toolbar.setVisibility(View.VISIBLE);
        setToolbarTitle(getResources().getString(R.string.filter_results));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.cancel_white);
        
        // Both the flag and the item are switched off, so search stays hidden on this screen.
        showSearch = false;
        setSearchVisible(false);

        filterFragment = new FilterFragment();
        Bundle extras = getIntent().getExtras();
        // With no extras the fragment gets no arguments at all, not an empty bundle.
        if (extras != null) {
            filterFragment.setArguments(extras);
        }

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The third argument is true, so the filter screen goes on the back stack under
        // FilterFragment.TAG.
        attachFragment(fragmentTransaction, filterFragment, true, FilterFragment.TAG, R.id.frame_body);
    }

    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        Bundle results = new Bundle();
        results.putSerializable("filtersSelected", filterFragment.selectedFilters);
        AppServices.getInstance().getFilterService().applyFilters(this, filterFragment.filters);
        resultIntent.putExtra("filterReturn", results);

        // The result is set before super.onBackPressed, because the caller only receives what was
        // set before the activity finishes.
        setResult(RESULT_OK, resultIntent);
        super.onBackPressed();
    }

    @Override
    public void onFlagChanged(Boolean flag) {

    }

    @Override
    protected int getToolbarId() {
        return R.id.default_toolbar;
    }

    @Override
    public void onFragmentReady(String currentFragmentReady) {

    }

    @Override
    public void onFragmentPaused(String fragmentTag) {

    }
}
