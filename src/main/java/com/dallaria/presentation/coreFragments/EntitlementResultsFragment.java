/*
 * Shows the warranty results for one lookup as three tabs in a ViewPager and loads the product's
 * documents in the background. The host activity passes the raw response string and lookup details
 * as arguments. onCreateView hands these, with the bus subject, to the pager adapter and asks
 * ProductDetailController for the documents of the parsed response's id. Whichever of the
 * documents or error streams answers first fills the adapter, after which both subscriptions end
 * and the waiting dialog closes. onResume and onPause tell the host through ValidationListener to
 * start and stop listening to bus.
 */
package com.dallaria.presentation.coreFragments;

import warranty.model.WarrantyResponse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.locator.ServiceLocator;

import com.es.CEdev.framework.BaseFragment;
import com.es.CEdev.utils.DateUtils;
import com.google.android.material.tabs.TabLayout;
import com.selveno.domain.models.documents.SuccessResultsDocuments;

import api.ValidationListener;

import app.contractor.web.AppUtils;

import analytics.Analytics;

import resources.ColorIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

import callbacks.ActionCallback;

import rx.Subscription;

import app.contractor.EntitlementPopUpController;
import app.contractor.ProductDetailController;

import args.BundleArgs;

import adapters.ResultsPagerAdapter;

import subjects.Subject2;

public class EntitlementResultsFragment extends BaseFragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ResultsPagerAdapter adapter;

    private View rootView;

    private ValidationListener listener;
    private String resultObject;
    private String manufacturerKey;
    private String lastName;

    private Subscription resultsSubscription;
    private Subscription errorSubscription;

    /**
     * Created in onCreate, before the view exists. It is given to the pager adapter, and the host
     * activity subscribes to it while this fragment is resumed.
     */
    public Subject2<Object> bus;

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragment_entitlement_results;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bus = Subject2.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        Bundle args = getArguments();
        // Requires arguments, which showResultsFragment supplies; a fragment created without them
        // fails at this first read.
        resultObject = args.getString("entitlementResultObject");
        manufacturerKey = BundleArgs.getManufacturerKey(args);
        lastName = BundleArgs.getLastName(args);
        String isInCalifornia = args.getString("isInCalifornia");

        viewPager = rootView.findViewById(ViewIds.view_pager);
        tabLayout = rootView.findViewById(ViewIds.tab_layout);

        adapter = new ResultsPagerAdapter(getChildFragmentManager(), getActivity()
                .getBaseContext(), resultObject, lastName, manufacturerKey, isInCalifornia, bus);
        viewPager.setAdapter(adapter);

        setupTabs(tabLayout);

        // The response string is parsed here only to obtain the id for the document request.
        WarrantyResponse warrantyResponse = DateUtils.parseWarrantyResponse(resultObject);

        // Load the product documents while a waiting dialog is shown
        ServiceLocator.get(EntitlementPopUpController.class).showWaiting(getActivity());
        final ProductDetailController productDetailController = ServiceLocator.get(ProductDetailController.class);
        productDetailController.requestProductDocuments(warrantyResponse.data.getId());
        // Both streams are subscribed right after the request is issued, and whichever callback
        // fires first cancels both.
        resultsSubscription = productDetailController.documentsSubject.subscribe(resultsCallback);
        errorSubscription = productDetailController.documentsError.subscribe(errorCallback);

        return rootView;
    }

    private void setupTabs(TabLayout tabLayout) {
        tabLayout.setSelectedTabIndicatorColor(AppUtils.getColorCompat(getActivity(), ColorIds.tab_selected));
        // Indicator height is 3 dp converted to pixels and truncated; for example, a density of
        // 2.75 gives 8.25 and so 8 pixels.
        tabLayout.setSelectedTabIndicatorHeight((int) (3 * getResources().getDisplayMetrics().density));
        tabLayout.setTabTextColors(AppUtils.getColorCompat(getActivity(), ColorIds.tab_unselected),
                AppUtils.getColorCompat(getActivity(), ColorIds.tab_selected));
        tabLayout.setupWithViewPager(viewPager);
        // Assumes the adapter supplies at least three pages, because setupWithViewPager creates
        // one tab per page.
        tabLayout.getTabAt(0).setContentDescription(StringIds.tab_one_description);
        tabLayout.getTabAt(1).setContentDescription(StringIds.tab_two_description);
        tabLayout.getTabAt(2).setContentDescription(StringIds.tab_three_description);
    }

    @Override
    public void onDestroyView() {
        // Releases the document subscriptions if neither callback arrived before the view went
        // away.
        resultsSubscription.unsubscribe();
        errorSubscription.unsubscribe();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // With this key, the activity drops its subscription to bus, so page events stop
        // navigating while the fragment is paused.
        listener.onSuccess("entitlementResult");
    }

    @Override
    public void onResume() {
        // The host must implement ValidationListener or this cast fails. onFailure then makes the
        // activity subscribe to bus and show the results title and share item.
        listener = (ValidationListener) getActivity();
        listener.onFailure("entitlementResult");
        super.onResume();
        Analytics.trackScreen("Warranty Details");
    }

    private ActionCallback<SuccessResultsDocuments> resultsCallback =
            new ActionCallback<SuccessResultsDocuments>() {
                @Override
                public void call(SuccessResultsDocuments results) {
                    cancelSubscriptions();
                    adapter.documents = results;
                }
            };

    private ActionCallback<Throwable> errorCallback =
            new ActionCallback<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    cancelSubscriptions();
                    adapter.errorMessage = throwable.getMessage();
                }
            };

    /**
     * Shared by both callbacks, so the first answer ends both streams and dismisses the waiting
     * dialog shown in onCreateView.
     */
    private void cancelSubscriptions() {
        resultsSubscription.unsubscribe();
        errorSubscription.unsubscribe();
        ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
    }
}
