/*
 * Shows the entitlement details page: onCreate parses the warranty response JSON and the last name
 * from the fragment arguments, onCreateView inflates the layout and has a WarrantyDetailView fill
 * each section of it, and onResume refreshes the product info. The fields set in onCreate must
 * exist before onCreateView builds the presenter, and onResume relies on that presenter. The usual
 * fragment order of these callbacks is therefore required.
 */
package com.dallaria.presentation.coreFragments.pagesForEntitlement;

import warranty.model.WarrantyResponse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.es.CEdev.framework.BaseFragment;
import com.es.CEdev.utils.DateUtils;

import resources.LayoutIds;

import app.contractor.WarrantyDetailView;

import reactive.EventSubject;

public class DetailsPageFragment extends BaseFragment {
    private WarrantyResponse entitlementResult;
    private View rootView;
    /**
     * Assign this before the view is created. The presenter receives the reference held at
     * construction, so a later assignment does not reach it.
     */
    public EventSubject<Object> callback;
private String lastName;
    private WarrantyDetailView presenter;

    @Override
    protected int getLayoutId() {
        return LayoutIds.details_page;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String json = getArguments().getString("entitlementResultObject");
        entitlementResult = DateUtils.parseResponse(json);
        lastName = getArguments().getString("sentLastName");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        presenter = new WarrantyDetailView(getActivity(), entitlementResult, callback,lastName,"");
        presenter.bindClaimsCard(rootView);
        presenter.bindProductInfo(rootView);
        presenter.bindAddressSection(rootView);
        presenter.bindSections(rootView, inflater);
        presenter.bindHistoryEntry(rootView);
        presenter.bindContractsEntry(rootView);
        presenter.bindBulletins(rootView, inflater);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.bindProductInfo(rootView);
    }
}
