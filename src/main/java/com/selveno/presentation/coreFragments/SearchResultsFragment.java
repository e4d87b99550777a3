/*
 * Shows one page of search results for the mode in searchMode, building a product, model-lookup,
 * parts or document layout in onCreateView from the result held in searchResult. While the
 * fragment is resumed, product results arrive from SearchController.productResults, and each one
 * rebuilds the SearchResultsAdapter and the empty state. The stock switch and the two branch
 * buttons edit both the controller's filters map and the searchParameters map from the launching
 * intent, show a waiting popup and start a new search. A session banner can start a session
 * refresh, and a successful refresh reapplies the current filter. Search subscriptions live from
 * onResume to onPause; facet and session subscriptions last until onDestroyView.
 */
package com.selveno.presentation.coreFragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.repository.RelayState;

import com.es.CEdev.framework.BaseFragment;
import com.lornelix.presentation.coreFragments.AddToCartDialogFragment;
import com.selveno.domain.models.documents.SuccessSearchDocuments;
import com.selveno.domain.models.partsList.PartsData;
import com.selveno.domain.models.partsList.PartsSearch;
import com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch;
import com.selveno.domain.models.productSearch.productSearchSuccess.SuccessResultsProductSearch;
import com.selveno.presentation.activity.BranchInformationActivity;
import com.selveno.presentation.activity.SearchResultsActivity;

import app.adapters.list.SearchResultsAdapter;
import app.contractor.BranchRepository;
import app.contractor.EntitlementPopUpController;
import app.contractor.SearchController;
import preferences.AppPreferences;
import app.contractor.web.DialogHelper;
import app.contractor.web.FontLoader;
import app.contractor.web.NavigationHelper;
import app.contractor.web.Utility;
import app.contractor.web.AppUtils;
import kotlin.jvm.functions.Function0;
import app.brivino.PartsDataHolder;
import app.usecase.BranchIdUseCase;
import app.usecase.FacetSearchSource;
import app.locator.ServiceLocator;

import api.ValidationListener;

import logging.Logger;

import ui.AppNavigator;
import config.AppConstants;

import scan.ScanSource;

import schedulers.MainScheduler;
import schedulers.IoSchedulers;
import mainthread.MainSchedulers;
import schedulers.IoScheduler;

import app.products.ProductModel;
import facets.FacetProductSearchModel;
import mappers.RxSingleKt;
import disposables.DisposableBag;
import subjects.Subject;
import callbacks.ActionCallback;
import rx.Subscription;
import kotlin.Unit;

import resources.ColorIds;
import resources.DrawableIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The host must implement ValidationListener, which onAttach checks, and must be a
 * SearchResultsActivity, because setAdapterData casts to it. searchMode must hold a value by
 * onCreateView, since the dispatch there calls equals on it.
 */
public class SearchResultsFragment extends BaseFragment {

    private LinearLayout bannerLayout;
    private TextView messageText;
    /**
     * Used by runSearch as the query text for the stock-switch searches.
     */
    public String searchText;
    /**
     * "searchProducts", "ahri", "searchOutdoorModel", "searchBom" and "searchDocs" each select a
     * layout in onCreateView; any other value gives no view.
     */
    public String searchMode;
    public SearchResultsAdapter adapter;
    private RecyclerView resultsList;

    private TextView headerText;
    private ConstraintLayout filterLayout;
    private ImageView
            filterIcon;
    private TextView filterLabel;
    private SwitchCompat stockOnlySwitch;
    /**
     * An empty string means the branch is not resolved yet. The product and model-lookup views
     * fill it from BranchIdUseCase, and the my-branch button sends it as branch_id.
     */
    public String branchId = "";
    public ArrayList<ProductModel> productItems = new ArrayList<>();
    public ArrayList<PartsDataHolder> partItems = new ArrayList<>();
    private Button allBranchesButton;
    private Button branchButton;
    /**
     * Handed to every adapter built in setAdapterData as its loadMoreSubject, so it stays
     * connected across adapter rebuilds.
     */
    public Subject<Object> pageSubject;
    Subscription adapterSubscription;
    /**
     * Reapplied to each new adapter in setAdapterData, so the chosen page survives a rebuild
     * caused by a new result.
     */
    private int selectedIndex;
    private TextView subtitleText;

    private TextView primaryText;
    private TextView secondaryText;
    /**
     * Runs when the relogin dialog opened from the session banner is dismissed.
     */
    private Function0<Unit> dismissAction = new Function0<Unit>() {
        @Override
        public Unit invoke() {
            NavigationHelper.handleSessionDialog(activity);
            return null;
        }
    };

    /**
     * Read from the intent's "search_parameters" extra and null when the intent has no extras. The
     * filter controls add and remove the "branch_id" and "stock_only" keys, and the ahri
     * empty-result check reads "stock_only".
     */
    private HashMap<String, Object> searchParameters;
    private EntitlementPopUpController searchStore;
    private Context context;
    private Activity activity;
    private View rootView;
    private RelayState sessionManager;

    Subscription searchSubscription;
    Subscription errorSubscription;
    private Subscription productSubscription;
    private Subscription pendingSubscription;
    private Subscription stateSubscription;

    /**
     * Re-emits each model selected in the current adapter. It outlives the adapters, so its
     * observers need not resubscribe after a rebuild.
     */
    public Subject<DataProductSearch> productSearchSubject = Subject.create();
    public Subject<Object> toggleSubject;
    public Subject<Object> resultSubject;
    /**
     * The result last handed to an adapter, and the value onSaveInstanceState writes. searchResult
     * holds the latest incoming result.
     */
    private Object currentResult;
    public Object searchResult;
    private DisposableBag subscriptions;

    /**
     * Opens branch lookup in change-branch mode with request code 1. onActivityResult handles that
     * code when the result is RESULT_OK.
     */
    private View.OnClickListener branchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent switchBranchIntent = new Intent(context, BranchInformationActivity.class);
            switchBranchIntent.putExtra("currentFragment", "branchLookup");
            switchBranchIntent.putExtra("branchLookupModeKey", "branchLookupChangeBranch");
            switchBranchIntent.putExtra("closeOnResultKey", true);
            startActivityForResult(switchBranchIntent, 1);
        }
    };

    /**
     * Subscribed to each adapter's headerSubject. It does nothing when canAddToCart is false;
     * otherwise the emitted object must be a ProductModel, whose product id and name open the
     * add-to-cart dialog.
     */
    ActionCallback<Object> addToCartListener = new ActionCallback<Object>() {
        @Override
        public void call(Object paramProductSearch) {
            if (ServiceLocator.get(AppPreferences.class).canAddToCart(context)) {
                ProductModel item = (ProductModel) paramProductSearch;
                DataProductSearch data = item.getData();
                AddToCartDialogFragment newFragmentAC = AddToCartDialogFragment.newInstance(data.getProductId(), data.getProductName(), "addToCartProductSearch");
                FragmentManager fm = getActivity().getSupportFragmentManager();
                newFragmentAC.show(fm, "addToCartProductSearch");
            }
        }
    };

    ValidationListener listener;

    /**
     * Passed only to the no-stock dialog, which is shown only in "ahri" mode, where
     * allBranchesButton exists. The click drops branch_id and stock_only and searches across all
     * branches.
     */
    private Function0<Unit> createRetryAction(){
        return new Function0<Unit>() {
            @Override
            public Unit invoke() {
                allBranchesButton.performClick();
                return null;
            }
        };
    }

    /**
     * Keeps the controller's filter map and searchParameters in step. When searchParameters is
     * null, only the controller filter changes and no search starts.
     */
    private void clearStockFilter() {
        setStockOnlyFilter(false);

        if (searchParameters != null) {
            searchStore.showWaiting(getActivity());
            searchParameters.remove("stock_only");
            // The search takes searchText and the current facet values, not searchParameters. The
            // edited map is what later branch-button searches and the ahri empty-result check
            // read.
            runSearch();
        }
    }

    /**
     * Same as clearStockFilter but adds the key. The controller map gets the value 1 and
     * searchParameters gets true.
     */
    private void applyStockFilter() {
        setStockOnlyFilter(true);

        if (searchParameters != null) {
            searchStore.showWaiting(getActivity());
            searchParameters.put("stock_only", true);
            runSearch();
        }
    }

    /**
     * Inserts the automatic query into the autoQueryFormat string and shows it in a strip that its
     * close button hides.
     */
    private void showFacetMessage(FacetProductSearchModel facetProductSearchModel) {
        ConstraintLayout autoQueryLayout = rootView.findViewById(ViewIds.autoQueryLayout);
        ImageButton closeAutoQueryLayoutBtn = rootView.findViewById(ViewIds.autoQueryCloseButton);
        TextView autoQueryText = rootView.findViewById(ViewIds.autoQueryText);

        String facetText = String.format(getString(StringIds.autoQueryFormat), facetProductSearchModel.getAutoQuery());
        autoQueryText.setText(facetText);
        closeAutoQueryLayoutBtn.setOnClickListener(v -> hideFacetLayout(autoQueryLayout, v));

        autoQueryLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Must run before updateResults or setAdapterData, which use resultsList, and before
     * createProductsView sets bannerLayout's layout params.
     */
    private void initProductViews() {
        bannerLayout = rootView.findViewById(ViewIds.bannerLayout);
        messageText = rootView.findViewById(ViewIds.bannerMessage);
        messageText.setTypeface(FontLoader.getRegularFont(context));
        messageText.setTextColor(Utility.getColorCompat(context, ColorIds.bannerText));

        subtitleText = rootView.findViewById(ViewIds.bannerSubtitle);
        subtitleText.setTypeface(FontLoader.getRegularFont(context));
        subtitleText.setTextColor(Utility.getColorCompat(context, ColorIds.bannerText));

        primaryText = rootView.findViewById(ViewIds.branchName);
        primaryText.setTypeface(FontLoader.getRegularFont(context));
        secondaryText = rootView.findViewById(ViewIds.changeBranch);
        secondaryText.setTypeface(FontLoader.getRegularFont(context));

        ImageView chevron = (ImageView) rootView.findViewById(ViewIds.chevron);

        resultsList = (RecyclerView) rootView.findViewById(ViewIds.resultsList);
        resultsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        resultsList.setNestedScrollingEnabled(false);
        resultsList.setFocusable(false);
    }

    /**
     * Wires the filter header of the product layout. setStockOnlyFilter does not move the switch,
     * so calling it after the listener is set fires no search. This facet subscription only drives
     * the auto-query strip; the filter button styling comes from subscribeFilterState.
     */
    private void initFilterViews() {
        rootView.findViewById(ViewIds.filterHeader).setVisibility(View.VISIBLE);
        stockOnlySwitch = (SwitchCompat) rootView.findViewById(ViewIds.stockOnlySwitch);

        headerText = (TextView) rootView.findViewById(ViewIds.branchHeader);
        headerText.setTypeface(FontLoader.getRegularFont(context));

        filterLayout = (ConstraintLayout) rootView.findViewById(ViewIds.facetsButton);
        filterIcon = (ImageView) rootView.findViewById(ViewIds.facetsIcon);
        filterLabel = (TextView) rootView.findViewById(ViewIds.facetsLabel);
        filterLabel.setTypeface(FontLoader.getRegularFont(context));

        filterLayout.setOnClickListener(v -> openFacets(v));
        stockOnlySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onStockToggled(buttonView, isChecked));
        headerText.setOnClickListener(branchClickListener);

        // Starts the controller filter without stock_only, matching the unchecked switch.
        setStockOnlyFilter(false);

        subscriptions.add(ServiceLocator.get(FacetSearchSource.class)
                .invoke()
                .subscribeOn(IoSchedulers.io())
                .observeOn(MainSchedulers.mainThread())
                .subscribe(
                        model -> onFacetLoaded(model),
                        error -> onFacetError(error)
                ));
    }

    /**
     * isStage true gives the all-branches look and false gives the my-branch look: "ahri" passes
     * false, so my branch appears selected and the controller gets stock_only=1. No search runs
     * here, because the first result is what updateResults shows.
     */
    private void initBranchButtons(boolean isStage) {
        rootView.findViewById(ViewIds.branchButtons).setVisibility(View.VISIBLE);
        allBranchesButton = rootView.findViewById(ViewIds.allBranchesButton);
        allBranchesButton.setTypeface(FontLoader.getRegularFont(context));
        allBranchesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectBranchMode already clears the controller filter. The explicit call repeats
                // that before searchParameters is edited, and searchParameters must be non-null
                // here, unlike in the stock-switch handlers.
                selectBranchMode(true);
                setStockOnlyFilter(false);

                searchStore.showWaiting(getActivity());
                searchParameters.remove("branch_id");
                searchParameters.remove("stock_only");

                ServiceLocator.get(SearchController.class).searchProductResultsByFilters(searchParameters);
            }
        });

        branchButton = rootView.findViewById(ViewIds.myBranchButton);
        String text = getActivity().getResources().getString(StringIds.myBranch) + " " + getActivity().getResources().getString(StringIds.branch);
        branchButton.setText(text);
        branchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBranchMode(false);
                setStockOnlyFilter(true);

                searchStore.showWaiting(getActivity());
                // Limits the search to the resolved branch and to items in stock.
                searchParameters.put("branch_id", branchId);
                searchParameters.put("stock_only", true);

                ServiceLocator.get(SearchController.class).searchProductResultsByFilters(searchParameters);
            }
        });

        selectBranchMode(isStage);
    }

    /**
     * Posted to the UI thread. It closes the waiting popup before the no-results message, so the
     * two never overlap.
     */
    private void showErrorDialog() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
                DialogHelper.showMessage(context, StringIds.noResultsTitle, StringIds.noResultsMessage, android.R.string.ok);
            }
        });
    }

    /**
     * The retry action passed to showConfirm clicks the all-branches button, which reruns the
     * search without the branch and stock limits.
     */
    private void showStockDialog() {
        String message = AppUtils.getAhriNoMatchMessage(context);
        DialogHelper.showConfirm(context, StringIds.noResultsTitle, message, StringIds.stockDialogPositive, StringIds.stockDialogNegative, createRetryAction());
    }

    /**
     * Turns the shared banner into the session banner, with no info icon and a close icon that
     * only hides it. A tap on the banner either forces a relogin or starts a refresh.
     */
    private void showBanner() {
        bannerLayout.setBackgroundResource(ColorIds.sessionBannerBackground);
        bannerLayout.setVisibility(View.VISIBLE);
        ImageView infoIcon = (ImageView) bannerLayout.findViewById(ViewIds.bannerIcon);
        infoIcon.setVisibility(View.GONE);

        ImageView faI = (ImageView) bannerLayout.findViewById(ViewIds.bannerClose);
        faI.setVisibility(View.VISIBLE);
        faI.setColorFilter(Utility.getColorCompat(context, ColorIds.secondary));

        faI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bannerLayout.setVisibility(View.GONE);
            }
        });

        String text = "<font color=" + getResources().getString(StringIds.highlightColor) + ">" + getResources().getString(StringIds.sessionBannerAction) + "</font> " + getResources().getString(StringIds.sessionBannerText);
        Utility.setHtmlText(messageText, text);

        bannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For example, a profile with reloginRequired and no refresh in progress
                        // clears the session and shows the dialog. No profile, no relogin flag, or
                        // a refresh already running all lead to subscribeSession.
                        if (sessionManager.getProfile() != null && sessionManager.getProfile().reloginRequired && !sessionManager.isRefreshing()){
                            sessionManager.clearSession();
                            DialogHelper.showDismissible(activity,
                                    StringIds.sessionDialogTitle,
                                    StringIds.sessionDialogMessage,
                                    dismissAction);
                        } else {
                            subscribeSession();
                        }
                    }
                });
            }
        });
    }

    /**
     * Requires a non-null adapter. onCreateView's four layouts each build one, so it exists by the
     * first onResume.
     */
    private void subscribeProductSearch() {
        // Tied to the current adapter, and made again after each new result rebuilds it.
        // Selections from that adapter are forwarded to productSearchSubject.
        productSubscription = (adapter.selectedModels.subscribe(new ActionCallback<DataProductSearch>() {
            @Override
            public void call(final DataProductSearch paramProductSearch) {
                productSearchSubject.onNext(paramProductSearch);
            }
        }));
    }

    /**
     * Paired with unsubscribeAll in onPause, so results emitted while paused are not applied. In
     * the result handler, updateResults rebuilds the adapter first; only then is the old selection
     * subscription replaced with one on the new adapter and the waiting popup closed.
     */
    private void subscribeResults() {
        searchSubscription = ServiceLocator.get(SearchController.class).productResults.subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object object) {
                searchResult = object;
                updateResults();
                if (productSubscription != null) productSubscription.unsubscribe();
                subscribeProductSearch();
                searchStore.dismissCurrentWaiting();
            }
        });
        errorSubscription = ServiceLocator.get(SearchController.class).productResultsError.subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object object) {
                // The error stream is expected to carry a Throwable. Its localized message is
                // shown as a short toast.
                Throwable throwable = (Throwable) object;
                Toast.makeText(getActivity(), throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                searchStore.dismissCurrentWaiting();
            }
        });
        subscribeProductSearch();
    }

    private void unsubscribeAll() {
        if (searchSubscription != null) searchSubscription.unsubscribe();
        if (errorSubscription != null) errorSubscription.unsubscribe();
        if (productSubscription != null) productSubscription.unsubscribe();
    }

    /**
     * Called from updateResults in product mode, so each result adds another subscription to the
     * bag. All of them are disposed together in onDestroyView.
     */
    private void subscribeFilterState() {
        subscriptions.add(
                ServiceLocator.get(FacetSearchSource.class)
                        .invoke()
                        .subscribeOn(IoSchedulers.io())
                        .observeOn(MainSchedulers.mainThread())
                        .subscribe(
                                model -> onFilterUpdate(model),
                                error -> onFilterError(error)
                        )
        );
    }

    /**
     * Touches only the controller's shared filters map, not the switch or searchParameters.
     */
    private void setStockOnlyFilter(boolean enabled) {
        if (enabled) {
            ServiceLocator.get(SearchController.class).filters.put("stock_only", 1);
        } else {
            ServiceLocator.get(SearchController.class).filters.remove("stock_only");
        }
    }

    /**
     * Casts searchResult to SuccessResultsProductSearch, so it serves only the product and
     * model-lookup layouts. A null result becomes an empty list and shows the no-results view.
     * resultSubject receives every result, while toggleSubject emits true only for a non-empty
     * one.
     */
    private void updateResults() {
        String mode = searchMode;

        if (mode.equals("searchProducts")) {
            subscribeFilterState();
        }

        productItems = toProductItems((SuccessResultsProductSearch) searchResult);
        setAdapterData(productItems);
        currentResult = searchResult;
        resultSubject.onNext(currentResult);
        TextView noResultsView = rootView.findViewById(ViewIds.noResults);

        if (productItems.size() == 0) {
            noResultsView.setVisibility(View.VISIBLE);
            // Only ahri mode explains an empty list with a dialog: a stock-only search offers the
            // all-branches retry, and any other empty search shows the plain no-results message.
            if (searchMode.equals("ahri")) {
                ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();

                if (searchParameters.containsKey("stock_only")) {
                    showStockDialog();
                } else {
                    showErrorDialog();
                }
            }
        } else {
            noResultsView.setVisibility(View.GONE);
            toggleSubject.onNext(true);
        }

    }

    /**
     * The selected button gets the primary color at full alpha and the other gets the secondary
     * color at 0.54 alpha. Selecting all branches removes the controller's stock_only filter, and
     * selecting my branch sets it. applyCurrentFilter reads the isSelected state set here.
     */
    private void selectBranchMode(boolean selectAll) {
        setStockOnlyFilter(!selectAll);

        if (selectAll) {
            allBranchesButton.setSelected(true);
            allBranchesButton.setTextColor(Utility.getColorCompat(getActivity(), ColorIds.primary));
            allBranchesButton.setAlpha(1);

            branchButton.setSelected(false);
            branchButton.setTextColor(Utility.getColorCompat(getActivity(), ColorIds.secondary));
            branchButton.setAlpha(0.54f);
        } else {
            branchButton.setSelected(true);
            branchButton.setTextColor(Utility.getColorCompat(getActivity(), ColorIds.primary));
            branchButton.setAlpha(1);

            allBranchesButton.setSelected(false);
            allBranchesButton.setTextColor(Utility.getColorCompat(getActivity(), ColorIds.secondary));
            allBranchesButton.setAlpha(0.54f);
        }
    }

    /**
     * searchResult must be a PartsSearch here. This layout hides the search bar and has no branch
     * or filter controls.
     */
    private View createPartsView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        rootView.findViewById(ViewIds.searchBar).setVisibility(View.GONE);
        resultsList = (RecyclerView) rootView.findViewById(ViewIds.resultsList);
        resultsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        resultsList.setNestedScrollingEnabled(false);
        resultsList.setFocusable(false);
        this.partItems = toPartItems((PartsSearch) searchResult);
        setAdapterData(this.partItems);
        currentResult = searchResult;
        return rootView;
    }

    /**
     * The document result goes to the adapter unconverted.
     */
    private View createDocsView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        rootView.findViewById(ViewIds.searchBar).setVisibility(View.GONE);
        resultsList = (RecyclerView) rootView.findViewById(ViewIds.resultsList);
        resultsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        resultsList.setNestedScrollingEnabled(false);
        resultsList.setFocusable(false);

        setAdapterData(searchResult);
        currentResult = searchResult;
        return rootView;
    }

    /**
     * The branch id is resolved before the views are built. The order is filter views, then
     * product views, then the banner placement, then updateResults, because each step uses views
     * found by the one before.
     */
    private View createProductsView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        rootView.findViewById(ViewIds.searchBar).setVisibility(View.GONE);

        if (branchId.equals("")) {
            branchId = ServiceLocator.get(BranchIdUseCase.class).invoke();
        }

        initFilterViews();
        initProductViews();

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Place the banner below the filter header
        layoutParams.addRule(RelativeLayout.BELOW, ViewIds.filterHeader);
        bannerLayout.setLayoutParams(layoutParams);
        updateResults();

        return rootView;
    }

    private View createAhriView(LayoutInflater inflater, ViewGroup container) {

        rootView = inflater.inflate(getLayoutId(), container, false);

        if (branchId.equals("")) {
            branchId = ServiceLocator.get(BranchIdUseCase.class).invoke();
        }

        // "ahri" gives false (my branch preselected); "searchOutdoorModel" gives true (all
        // branches preselected).
        boolean isStage = searchMode.equals("ahri") ? false : true;

        initBranchButtons(isStage);
        initProductViews();

        updateResults();
        return rootView;
    }

    /**
     * A null result yields an empty list rather than an error.
     */
    private ArrayList<ProductModel> toProductItems(SuccessResultsProductSearch searchProductResult) {
        ArrayList<ProductModel> itemModels = new ArrayList<>();
        if (searchProductResult != null) {
            for (DataProductSearch data : searchProductResult.getResults()) {
                itemModels.add(new ProductModel(data));
            }
        }

        return itemModels;
    }

    private ArrayList<PartsDataHolder> toPartItems(PartsSearch partsSearch) {
        ArrayList<PartsDataHolder> partItems = new ArrayList<>();
        for (PartsData parts : partsSearch.parts) {
            PartsDataHolder part = new PartsDataHolder(parts);
            partItems.add(part);
        }

        return partItems;
    }

    /**
     * A false emission leaves both session subscriptions active for a later one. A true emission
     * reruns the search for the current selection, then drops both.
     */
    private void onSearchFinished(Boolean isComplete) {
        if (isComplete) {
            applyCurrentFilter();
            stateSubscription.unsubscribe();
            pendingSubscription.unsubscribe();
        }
    }

    /**
     * Shows the session banner again so the user can retry, and stops listening to both refresh
     * streams before showing the error dialog.
     */
    private void onSessionError(Object error) {
        showBanner();
        stateSubscription.unsubscribe();
        pendingSubscription.unsubscribe();

        DialogHelper.showWithAction(
                context,
                StringIds.sessionErrorTitle,
                StringIds.sessionErrorMessage,
                () -> emptyAction()
        );
    }

    // No-op callback for the session error dialog
    private static Unit emptyAction(){
        return null;
    }

    private static void hideFacetLayout(ConstraintLayout layout, View view) {
        layout.setVisibility(View.GONE);
    }

    /**
     * Started without a request code, so onActivityResult receives nothing from the filters
     * screen.
     */
    private void openFacets(View view) {
        AppNavigator navigator = ServiceLocator.get(AppNavigator.class);
        Intent intent = navigator.productFiltersIntent(context);
        startActivity(intent);
    }

    private void onStockToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            applyStockFilter();
        } else {
            clearStockFilter();
        }
    }

    /**
     * The strip appears only when the facet model carries an automatic query.
     */
    private void onFacetLoaded(FacetProductSearchModel it) throws Throwable {
        if (it.getAutoQuery() != null) {
            showFacetMessage(it);
        }
    }

    private void onFacetError(Throwable error) throws Throwable {
        ((ConstraintLayout) rootView.findViewById(ViewIds.autoQueryLayout)).setVisibility(View.GONE);
        ServiceLocator.get(Logger.class).log(101, "SearchResultFragment", "auto query from facets product search was null");
    }

    /**
     * Examples: filtered gives a primary icon and label, enabled; facets but no filter give an
     * inactive icon, a primary label, enabled; neither gives both inactive, disabled; a null model
     * gives both inactive but enabled.
     */
    private void onFilterUpdate(FacetProductSearchModel it) throws Throwable {
        if (it != null && it.isFiltered()) {
            ColorStateList primaryColor = ColorStateList.valueOf(ContextCompat.getColor(context, ColorIds.primary));
            filterIcon.setImageTintList(primaryColor);
        } else {
            ColorStateList defaultColor = ColorStateList.valueOf(ContextCompat.getColor(context, ColorIds.iconInactive));
            filterIcon.setImageTintList(defaultColor);
        }

        if (it != null && (it.isFiltered() || it.hasFacets())) {
            filterLabel.setTextColor(ContextCompat.getColor(context, ColorIds.primary));
        } else {
            filterLabel.setTextColor(ContextCompat.getColor(context, ColorIds.labelInactive));
        }

        filterLayout.setEnabled(it == null || it.isFiltered() || it.hasFacets());
    }

    /**
     * A facet load failure disables the filters button and reports the error.
     */
    private void onFilterError(Throwable error) throws Throwable {
        filterLayout.setEnabled(false);
        DialogHelper.showError(context, StringIds.facetsError);
    }

    /**
     * When a refresh is possible, listens for both its outcome and its error on the main thread.
     * onSearchFinished and onSessionError drop the two subscriptions. Otherwise an alert says that
     * refresh is unavailable.
     */
    private void subscribeSession() {
        if (sessionManager.canRefresh(context)) {
            NavigationHelper.prepareRefresh(activity);
            final SearchResultsFragment fragment = this;

            stateSubscription = ServiceLocator.get(RelayState.class).refreshResult
                    .subscribeOn(IoScheduler.io())
                    .observeOn(MainScheduler.mainThread())
                    .subscribe(res -> fragment.onSearchFinished(res));

            pendingSubscription = sessionManager.refreshError
                    .subscribeOn(IoScheduler.io())
                    .observeOn(MainScheduler.mainThread())
                    .subscribe(res -> fragment.onSessionError(res));
        } else {
            DialogHelper.showAlert(context, StringIds.refreshUnavailable, android.R.string.ok);
        }
    }

    /**
     * The current FacetSearchSource value is converted to a string array and sent with the query;
     * searchParameters is not passed.
     */
    private void runSearch() {
        String[] list = RxSingleKt.toArray(ServiceLocator.get(FacetSearchSource.class).value());
        ServiceLocator.get(SearchController.class).searchProductResultsWithOptions(searchText, 75, ScanSource.STANDARD,true, list);
    }

    /**
     * Reruns the search that matches what the screen shows. Product mode follows the switch, and
     * other modes re-click the selected branch button, which shows the waiting popup again.
     */
    private void applyCurrentFilter() {
        if (searchMode.equals("searchProducts")) {
            if (stockOnlySwitch.isChecked()) {
                applyStockFilter();
            } else {
                clearStockFilter();
            }
        } else {
            if (branchButton.isSelected()) {
                branchButton.performClick();
            } else {
                allBranchesButton.performClick();
            }
        }
    }

    /**
     * The adapter must already exist. The index is also kept for the adapters that setAdapterData
     * builds later.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        adapter.setPage(index);
    }

    /**
     * Builds a new adapter on every call, carrying over selectedIndex and pageSubject. It replaces
     * adapterSubscription with one that routes header taps to addToCartListener. resultsList and
     * activity must already be set.
     */
    public void setAdapterData(Object page) {
        boolean isDeeplink = ((SearchResultsActivity) activity).isDeeplinkSearch();
        adapter = new SearchResultsAdapter(getActivity(), page, branchId, searchMode, isDeeplink);
        adapter.setPage(selectedIndex);
        adapter.loadMoreSubject = pageSubject;
        adapterSubscription = adapter.headerSubject.subscribe(addToCartListener);
        adapter.setHasStableIds(true);
        resultsList.setAdapter(adapter);
    }

    /**
     * Shows the session banner when the session is invalid. Product mode writes an HTML header
     * with either the branch name or a select-branch prompt; other modes fill the two branch
     * texts, and the second one opens branch lookup.
     */
    public void updateHeader() {
        boolean sessionExpired = !ServiceLocator.get(RelayState.class).isSessionValid();

        if (sessionExpired) {
            showBanner();
        } else {
            bannerLayout.setVisibility(View.GONE);
        }

        boolean hasBranch = ServiceLocator.get(BranchRepository.class).hasBranch();
        String branchName;

        if (hasBranch) {
            branchName = ServiceLocator.get(BranchRepository.class).getBranchName();
        } else {
            branchName = getResources().getString(StringIds.noBranch);
        }

        if (searchMode.equals("searchProducts")) {
            if (hasBranch) {
                String text = getResources().getString(StringIds.branchHeaderPrefix) + "<font color=" + getResources().getString(StringIds.highlightColor) + ">" + branchName + "</font> ";
                Utility.setHtmlText(headerText, text);
            } else {
                String text = "<font color=" + getResources().getString(StringIds.highlightColor) + ">" + getResources().getString(StringIds.selectBranchAction) + "</font> " + getResources().getString(StringIds.selectBranchText);
                Utility.setHtmlText(headerText, text);
            }
        } else {
            primaryText.setText(branchName);
            String secondaryName = getResources().getString(StringIds.changeLabel) + " " + getResources().getString(StringIds.branch);
            secondaryText.setText(secondaryName);
            secondaryText.setOnClickListener(branchClickListener);
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentSearchResults;
    }

    /**
     * Reuses the session banner's views with info colors. A tap on the banner opens branch lookup,
     * and the text is rendered as HTML.
     */
    public void showInfoBanner(String text) {
        bannerLayout.setVisibility(View.VISIBLE);
        bannerLayout.setOnClickListener(branchClickListener);
        bannerLayout.setBackgroundColor(Utility.getColorCompat(context, ColorIds.infoBackground));

        ImageView infoIcon = (ImageView) bannerLayout.findViewById(ViewIds.bannerIcon);
        infoIcon.setImageResource(DrawableIds.info);
        infoIcon.setVisibility(View.VISIBLE);
        infoIcon.setColorFilter(Utility.getColorCompat(context, ColorIds.infoForeground));

        ImageView closeIcon = (ImageView) bannerLayout.findViewById(ViewIds.bannerClose);
        closeIcon.setColorFilter(Utility.getColorCompat(context, ColorIds.infoForeground));
        closeIcon.setVisibility(View.VISIBLE);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bannerLayout.setVisibility(View.GONE);
            }
        });
        messageText.setTextColor(Utility.getColorCompat(context, ColorIds.infoForeground));

        Utility.setHtmlText(messageText, text);
    }

    /**
     * Shows or hides the host screen's full-screen overlay (shown while offline). Does nothing
     * when the fragment is not attached to a menu screen.
     */
    public void setOverlayVisible(boolean visible) {
        if (getActivity() instanceof app.drawer.BaseMenuActivity) {
            ((app.drawer.BaseMenuActivity) getActivity()).setOverlayVisible(visible);
        }
    }

    /**
     * Needs a valid session, a stored branch and show set to true. Even then, only product and
     * ahri modes display it, with a bold white action label after the message.
     */
    public void showAddToCartPrompt(boolean show) {
        if (sessionManager.isSessionValid() && ServiceLocator.get(BranchRepository.class).hasBranch() && show) {

            String spanText = "<font color=\"#FFFFFF\"><b>"
                    + getString(StringIds.promptAction) + "</b></font> ";

            String message = getActivity().getResources().getString(StringIds.promptMessage);

            if (searchMode.equals("searchProducts") || searchMode.equals("ahri")) {
                showInfoBanner(message + " " + spanText);
            }
        }
    }

    /**
     * Reuses the banner with warning colors. Tapping the message hides the banner and emits true
     * on toggleSubject, the same signal a non-empty result sends.
     */
    public void showWarningBanner(String text) {
        bannerLayout.setVisibility(View.VISIBLE);
        bannerLayout.setBackgroundColor(Utility.getColorCompat(context, ColorIds.warningBackground));

        ImageView warningIcon = (ImageView) bannerLayout.findViewById(ViewIds.bannerIcon);
        warningIcon.setVisibility(View.VISIBLE);
        warningIcon.setColorFilter(Utility.getColorCompat(context, ColorIds.warningForeground));

        ImageView closeIcon = (ImageView) bannerLayout.findViewById(ViewIds.bannerClose);
        closeIcon.setColorFilter(Utility.getColorCompat(context, ColorIds.warningForeground));
        closeIcon.setVisibility(View.VISIBLE);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bannerLayout.setVisibility(View.GONE);
            }
        });
        messageText.setTextColor(Utility.getColorCompat(context, ColorIds.warningForeground));

        String warningColor = getResources().getString(StringIds.highlightColor);
        String warningNone = getResources().getString(StringIds.warningAction);
        String actionText = "<font color=\"" + warningColor + "\"><b>" + warningNone + "</b></font> ";
        final String message = text + " " + actionText;

        Utility.setHtmlText(messageText, message);
        messageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bannerLayout.setVisibility(View.GONE);
                toggleSubject.onNext(true);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 comes only from branchClickListener, and only RESULT_OK counts. The cart prompt
        // is offered when not hidden and the flavor is "CE", and the search is rerun for the newly
        // chosen branch.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                showAddToCartPrompt(!ServiceLocator.get(AppPreferences.class).isPromptHidden(context) && AppConstants.flavor.equalsIgnoreCase("CE"));
                applyCurrentFilter();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that is not a ValidationListener fails here with a ClassCastException naming the
        // context.
        try {
            listener = (ValidationListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement FragmentShownInterface");
        }
    }

    /**
     * searchMode and searchResult are restored only from saved state; without it, whatever is
     * already in those public fields is used. currentResult starts as a plain Object until the
     * first adapter is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchStore = ServiceLocator.get(EntitlementPopUpController.class);
        final Logger log = ServiceLocator.get(Logger.class);
        toggleSubject = Subject.create();
        resultSubject = Subject.create();
        listener = (ValidationListener) getActivity();

        currentResult = new Object();
        sessionManager = ServiceLocator.get(RelayState.class);

        final Bundle extras = getActivity().getIntent().getExtras();

        if (extras != null) {
            // Unchecked cast of the serialized extra. A missing key leaves searchParameters null.
            searchParameters = (HashMap<String, Object>) extras.getSerializable("search_parameters");
        }

        if (savedInstanceState != null) {
            searchMode = savedInstanceState.getString("searchModeKey");
            searchResult = savedInstanceState.getParcelable("searchResult");
        }

        subscriptions = new DisposableBag();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // Cached before the layout builders run, because they and setAdapterData read these
        // fields.
        context = getActivity();
        activity = getActivity();
        String mode = searchMode;

        if (mode.equals("searchProducts")) {
            return createProductsView(inflater, container);
        }
        else if (mode.equals("ahri") || mode.equals("searchOutdoorModel")) {
            return createAhriView(inflater, container);
        }
        else if (mode.equals("searchBom")) {
            return createPartsView(inflater, container);
        }
        else if (mode.equals("searchDocs")) {
            return createDocsView(inflater, container);
        }

        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The bag's facet subscriptions and the session subscriptions are disposed here. The
        // search subscriptions are dropped in onPause.
        subscriptions.dispose();
        subscriptions = new DisposableBag();
        if (stateSubscription != null) stateSubscription.unsubscribe();
        if (pendingSubscription != null) pendingSubscription.unsubscribe();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops only the search subscriptions; the facet and session ones stay until
        // onDestroyView.
        unsubscribeAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resubscribes to search results and to the current adapter's selections.
        subscribeResults();
        String mode = searchMode;
        // Only "searchProducts" and "ahri" refresh the header; "searchOutdoorModel", the docs mode
        // and the BOM mode skip it.
        switch (mode) {
            case "searchProducts":
                updateHeader();
                break;
            case "ahri":
                updateHeader();
                break;
            case "searchDocs":
                break;
            case "searchBom":
                break;
        }
        // Passes this fragment's tag to the host listener on every resume.
        listener.onFailure(getTag());

        boolean show = !ServiceLocator.get(AppPreferences.class).isPromptHidden(context) && AppConstants.flavor.equalsIgnoreCase("CE");
        showAddToCartPrompt(show);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstance) {
        super.onSaveInstanceState(savedInstance);
        savedInstance.putString("searchModeKey", searchMode);
        // Writes the result with its own parcelable type. Any other value, as in document mode, is
        // written as SuccessSearchDocuments.
        if (currentResult instanceof SuccessResultsProductSearch) {
            savedInstance.putParcelable("searchResult", (SuccessResultsProductSearch) currentResult);
        } else if (currentResult instanceof PartsSearch) {
            savedInstance.putParcelable("searchResult", (PartsSearch) currentResult);
        } else {
            savedInstance.putParcelable("searchResult", (SuccessSearchDocuments) currentResult);
        }
    }
}
