/*
 * Shows one section of a warranty response as a list. onCreate parses the response JSON and reads
 * which section was asked for, and onCreateView fills the ListView with either the claim history
 * or the service contracts. Both values come from the fragment arguments, so the arguments must
 * carry both keys before onCreate runs.
 */
package com.dallaria.presentation.coreFragments.pagesForEntitlement.sectionsDetailsFragments;

import warranty.model.WarrantyResponse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.es.CEdev.framework.BaseFragment;
import com.es.CEdev.utils.DateUtils;

import java.util.ArrayList;

import resources.ViewIds;
import resources.LayoutIds;

import contracts.ServiceContractsAdapter;

import app.ui.history.ItemListAdapter;

public class WarrantyServiceSectionDetailFragment extends BaseFragment {
    private WarrantyResponse entitlementResult;
    private ListView listView;
    private View rootView;
    private String sectionType;
    private ItemListAdapter serviceHistoryAdapter;
    private ServiceContractsAdapter serviceContractsAdapter;

    @Override
    protected int getLayoutId() {
        return LayoutIds.warranty_service_section_detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        String _json = bundle.getString("entitlementResultObject");
        // onCreateView uses this value to choose the list, and it handles only "Service History"
        // and "Service Contracts".
        sectionType = bundle.getString("warrantyResultSectionServiceDetail");
        entitlementResult = DateUtils.parseResponse(_json);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        listView = rootView.findViewById(ViewIds.section_detail_list);

        // Matching is exact and case-sensitive. Any other section type leaves the ListView with no
        // adapter, so the page shows an empty list.
        if(sectionType.equals("Service History")){
            // The service history is the unit's claim history, the list the details page counts.
            serviceHistoryAdapter = new ItemListAdapter(getActivity(),
                    (ArrayList) entitlementResult.data.claimHistory);
            listView.setAdapter(serviceHistoryAdapter);
        }
        else if(sectionType.equals("Service Contracts")){
            // Contract rows come from the nested contracts.items list of the parsed data.
            serviceContractsAdapter = new ServiceContractsAdapter(getActivity(),
                    (ArrayList) entitlementResult.data.contracts.items);
            listView.setAdapter(serviceContractsAdapter);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        // Nothing is refreshed on resume, so the list set in onCreateView stays as it was.
        super.onResume();
    }
}
