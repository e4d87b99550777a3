/*
 * Shows a stock list's pending jobs in a RecyclerView and offers three buttons that start the
 * scan-and-stock, scan-truck-job and request activities, each passing fields of the StockListItem
 * read from the arguments. onCreateView finds the list and buttons and attaches click handlers.
 * Every onResume calls loadPendingJobs with the item's id, which checks connectivity, then
 * subscribes on an IO thread and handles results on the main thread. A result either fills the
 * list with a new PendingJobsAdapter or shows an empty state. Errors and the offline case show an
 * error text and a retry button, which opens a waiting popup and loads again; hideProgress
 * dismisses that popup in every outcome.
 */
package com.selveno.presentation.coreFragments;

import app.settings.AppSettings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import logging.Logger;

import app.repository.StockSource;

import com.es.CEdev.framework.BaseFragment;
import com.urbanairship.UAirship;
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJobItem;
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJobsListResult;
import com.selveno.domain.models.stock.stockCardList.StockListItem;
import com.selveno.presentation.activity.ScanAndStockFragmentActivity;
import com.selveno.presentation.activity.TruckListRequestActivity;

import adapters.PendingJobsAdapter;
import app.contractor.EntitlementPopUpController;

import app.locator.ServiceLocator;

import network.ConnectivityService;

import app.contractor.web.FontLoader;
import app.contractor.web.ViewStateHelper;

import java.util.List;

import analytics.Analytics;

import res.StringIds;
import res.ViewIds;
import res.LayoutIds;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;

public class TruckListUsageFragment extends BaseFragment {

  /**
   * Class.toString() prefixes the name with "class ", and this value is the tag passed to the
   * logger.
   */
  static public final String TAG = TruckListUsageFragment.class.toString();

  private View rootView;
  private Typeface typeface;
  private Context context;

  private io.reactivex.rxjava3.disposables.CompositeDisposable disposables;

  /**
   * Replaced by each successful load.
   */
  private List<PendingJobItem> pendingJobs;
  private StockSource stockService;

  private StockListItem stockListItem;
  private boolean autoApprove;
  private boolean enterPoNumber;
  private RecyclerView jobsRecyclerView;
  private PendingJobsAdapter pendingJobsAdapter;

  private Button scanAndStockButton;
  private Button scanTruckJobButton;
  private Button requestButton;

  /**
   * Dismisses the waiting popup first, then reads data.pendingJobs from the response and the type,
   * name and branch fields from stockListItem.
   */
  private Consumer<PendingJobsListResult> onPendingJobsLoaded = new Consumer<PendingJobsListResult>() {
    @Override
    public void accept(PendingJobsListResult pendingJobsListResult) {

      hideProgress();

      pendingJobs = pendingJobsListResult.data.pendingJobs;
      ViewStateHelper.showContent(rootView, jobsRecyclerView, ViewIds.loading_spinner);

      // A fresh adapter is built on each non-empty load; an empty list shows the empty-state image
      // instead.
      if (pendingJobs.size() > 0) {
        pendingJobsAdapter = new PendingJobsAdapter(
                   getActivity(),
                   pendingJobs,
                   stockListItem.type,
                   stockListItem.name,
                   stockListItem.conduitSupplierBranches);

        jobsRecyclerView.setAdapter(pendingJobsAdapter);

      } else {
        ViewStateHelper.showEmptyState(context, rootView, jobsRecyclerView, AppSettings.emptyJobHelperImage);

      }
    }
  };

  /**
   * Logs the throwable's message at level 'd', then shows the generic server_error text with a
   * retry button.
   */
  private Consumer<Throwable> onPendingJobsError = new Consumer<Throwable>() {
    @Override
    public void accept(Throwable throwable) {
      hideProgress();

      ServiceLocator.get(Logger.class).log(TAG, 'd', throwable.getMessage(), true);
      showError(getActivity().getResources().getString(StringIds.server_error));
    }
  };

  /**
   * Reads the same argument keys as the parent fragment, but takes autoApprove before
   * enterBranchNumber.
   */
  public static TruckListUsageFragment newInstance(StockListItem stockListItem, boolean autoApprove, boolean enterBranchNumber) {
    TruckListUsageFragment fragment = new TruckListUsageFragment();

    Bundle args = new Bundle();
    args.putParcelable("StockListItemKey", stockListItem);
    args.putBoolean("stockListAutoApprove", autoApprove);
    args.putBoolean("stockListEnterPoNumber", enterBranchNumber);

    fragment.setArguments(args);

    return fragment;
  }


  // region --- Load Data ----

  private void loadPendingJobs(Integer orderId) {
    // When offline no request is made; the same server_error message and retry button appear as
    // for a failed load.
    ConnectivityService connectivityService = new ConnectivityService();
    if(connectivityService.isConnected(getActivity())) {
      disposables.add(stockService.getPendingJobs(orderId)
          .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(onPendingJobsLoaded, onPendingJobsError));
    } else {
      hideProgress();
      showError(getActivity().getResources().getString(StringIds.server_error));
    }
  }

  // endregion

  // region --- Setup ---

  private void setupButtons() {
    scanAndStockButton = (Button) rootView.findViewById(ViewIds.scan_and_stock_button);
    scanAndStockButton.setTypeface(typeface);

    scanTruckJobButton = (Button) rootView.findViewById(ViewIds.scan_truck_job_button);
    scanTruckJobButton.setTypeface(typeface);

    requestButton = (Button) rootView.findViewById(ViewIds.request_button);
    requestButton.setTypeface(typeface);

    // The button title depends on isRequestAll(); with no item the button keeps whatever text the
    // layout gives it.
    if (stockListItem != null) {
      String requestButtonTitle = stockListItem.isRequestAll() ?
          context.getResources().getString(StringIds.scan_and_stock_request_all_item) :
          context.getResources().getString(StringIds.scan_and_stock_request_item);

      requestButton.setText(requestButtonTitle);
    }


  }

  private void setupRecyclerView() {
    jobsRecyclerView = (RecyclerView) rootView.findViewById(ViewIds.jobs_list);

    LinearLayoutManager layoutManager = new LinearLayoutManager(UAirship.l());

    jobsRecyclerView.setLayoutManager(layoutManager);
    jobsRecyclerView.setItemAnimator(new DefaultItemAnimator());

    // The divider uses the layout manager's orientation so separators fall between rows.
    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
            jobsRecyclerView.getContext(),
        layoutManager.getOrientation());

    jobsRecyclerView.addItemDecoration(dividerItemDecoration);

  }

  private void setupClickListeners() {

    // Both scan buttons send identical extras except the "currentFragment" value; the conduit
    // branches travel in a nested bundle under "commonBundleForAllScanAndStockItems".
    scanAndStockButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(context, ScanAndStockFragmentActivity.class);

        intent.putExtra("currentFragment", "scanAndStock");
        intent.putExtra("stockListIdKey", stockListItem.id);
        intent.putExtra("stockListNameKey", stockListItem.name);
        intent.putExtra("stockListTypeKey", stockListItem.type);
        intent.putExtra("stockListAutoApprove", autoApprove);

        Bundle commonBundle = new Bundle();
        commonBundle.putParcelableArrayList("stockConduitSupplierBranchInfo",
            stockListItem.conduitSupplierBranches);

        intent.putExtra("commonBundleForAllScanAndStockItems",commonBundle);
        context.startActivity(intent);
      }
    });

    scanTruckJobButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(context, ScanAndStockFragmentActivity.class);
        // FLAG_ACTIVITY_NO_HISTORY keeps the started activity out of the back stack once the user
        // leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("currentFragment", "scanTruckJobInformation");
        intent.putExtra("stockListIdKey", stockListItem.id);
        intent.putExtra("stockListNameKey", stockListItem.name);
        intent.putExtra("stockListTypeKey", stockListItem.type);
        intent.putExtra("stockListAutoApprove", autoApprove);

        Bundle commonBundle = new Bundle();
        commonBundle.putParcelableArrayList("stockConduitSupplierBranchInfo",
            stockListItem.conduitSupplierBranches);
        intent.putExtra("commonBundleForAllScanAndStockItems",commonBundle);

        context.startActivity(intent);
      }
    });

    requestButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Unlike the scan buttons, this sends the whole item as a parcelable in the nested bundle,
        // plus both booleans as top-level extras.
        Intent intent = new Intent(context, TruckListRequestActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle commonBundle = new Bundle();
        commonBundle.putParcelable("StockListItemKey", stockListItem);
        intent.putExtra("commonBundleForAllScanAndStockItems",commonBundle);
        intent.putExtra("stockListEnterPoNumber", enterPoNumber);
        intent.putExtra("stockListAutoApprove", autoApprove);

        context.startActivity(intent);
      }
    });
  }


  // endregion

  // region ----- Helpers ------

  private void showError(String errorMessage) {
    // Hides the list and spinner, shows the message and the retry button; each call sets a new
    // retry listener in place of the old one.
    jobsRecyclerView.setVisibility(View.GONE);

    rootView.findViewById(ViewIds.loading_spinner).setVisibility(View.GONE);

    TextView errorText = (TextView) rootView.findViewById(ViewIds.error_text);
    errorText.setTypeface(typeface);
    errorText.setText(errorMessage);
    errorText.setVisibility(View.VISIBLE);

    Button retryButton = (Button) rootView.findViewById(ViewIds.btn_retry);
    retryButton.setVisibility(View.VISIBLE);
    retryButton.setTypeface(typeface);
    retryButton.setText(getActivity().getResources().getString(StringIds.retry_button));
    setRetryOnClick(retryButton);
  }

  /**
   * Dismisses the waiting popup that the retry handler opens; it runs on success, failure and the
   * offline path alike.
   */
  private void hideProgress()
  {
    ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
  }

  // endregion

  // region ---- LifeCycle -----
  @Override
  protected int getLayoutId()
  {
    return LayoutIds.fragment_truck_list_usage;
  }


  /**
   * The popup opened here stays up until the reload reaches hideProgress.
   */
  public void setRetryOnClick(Button retryButton) {
    retryButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ServiceLocator.get(EntitlementPopUpController.class).showWaiting(getActivity());

        loadPendingJobs(stockListItem.id);
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The context must be set before the font is loaded, because the loader needs it.
    this.context = getActivity();
    typeface = FontLoader.getRegularFont(context);
    stockService = ServiceLocator.get(StockSource.class);

    if (getArguments() != null) {
      stockListItem = getArguments().getParcelable("StockListItemKey");
      autoApprove = getArguments().getBoolean("stockListAutoApprove");
      enterPoNumber = getArguments().getBoolean("stockListEnterPoNumber");
    }

    disposables = new io.reactivex.rxjava3.disposables.CompositeDisposable();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Unlike the parent fragment, the view is inflated on every call, so the setup below runs each
    // time.
    rootView = inflater.inflate( getLayoutId(), container, false );

    setupRecyclerView();
    // setupButtons must come before setupClickListeners, which reads the button fields it assigns.
    setupButtons();
    setupClickListeners();

    return rootView;
  }

  @Override
  public void onPause()
  {
    super.onPause();

    // Cancels any in-flight load so its callbacks do not run while the fragment is paused.
    disposables.clear();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Reloads on every resume and reads stockListItem.id, so the item must have been given in the
    // arguments.
    loadPendingJobs(stockListItem.id);

    Analytics.trackScreen("Stock Truck Usage");
  }

  // endregion
}
