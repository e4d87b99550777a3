/*
 * Shows the usage rows of one pending job, lets the user edit, scan and save them, and reloads the
 * job when needed. newInstance puts the job id, list type and supplier branches in arguments;
 * onCreate reads them and calls loadPendingJob. That method subscribes to the repository's job
 * result and two error subjects, shows a waiting popup and requests the details. A result turns
 * the job's items into scanItems and a new UsageListAdapter, whose subjects drive single-row
 * saves, scanner launches and a loading flag. Each request subscribes before calling the
 * repository, and its matching unsubscribe helper also dismisses the waiting popup.
 */
package com.selveno.presentation.coreFragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.UsageListAdapter;

import app.contractor.EntitlementPopUpController;
import app.contractor.InventoryStockRepository;

import logging.Logger;

import app.locator.ServiceLocator;

import com.es.CEdev.framework.BaseFragment;
import com.urbanairship.UAirship;
import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;
import com.selveno.domain.models.stock.scanAndStockTruck.CombineListsFromJobsResults;
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJob;
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJobResult;
import com.selveno.domain.models.stock.stockCardList.SupplierForConduit;
import com.selveno.presentation.activity.ScannerActivity;

import com.es.CEdev.enums.ScanMode;

import api.ValidationListener;

import inventory.ScanSummary;

import app.contractor.web.NavigationHelper;
import app.contractor.web.ViewStateHelper;
import app.contractor.web.FontLoader;
import app.contractor.web.ScanSummaryMapper;
import app.contractor.web.StringCallback;

import mappers.ScanListMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import schedulers.MainScheduler;

import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

import callbacks.ActionCallback;

import rx.Subscription;

import subjects.Subject2;

public class TruckUsageListForPendingJobFragment extends BaseFragment {
	/**
	 * Must be assigned by the owner before a job result arrives, because updateJobHeader calls it
	 * with the job number.
	 */
	public StringCallback headerController;
	private InventoryStockRepository viewModel;
	private Typeface typeface;
	private View rootView;
	private Button scanButton;
	private MenuItem mItem;
	private int jobId;
	private String stockListType;
	private ArrayList<SupplierForConduit> supplierBranches;
	private RecyclerView recyclerView;
	private UsageListAdapter adapter;
	public ValidationListener hostActivity;
	public static final String TAG = TruckUsageListForPendingJobFragment.class.getSimpleName();
	/**
	 * Set by reloadAction from shoppingListBooleanSubject; when true, the next onResume reloads
	 * the job.
	 */
	public boolean needsReload1 = false;
	private Subscription pendingJobErrorSub;
	private Subscription usageErrorSub;
	private Subscription pendingJobSub;
	private Subscription saveSuccessSub;
	private Subscription saveErrorSub;
	private Subscription jobLockSub;
	private Subscription loadItemSub;
	private Subscription adapterSub;
	private Subscription editSub;
	private Subscription editResultSub;
	private Subscription usageLockSub;
	/**
	 * Mirrors the adapter's loadingSubject; while true, a scan request is deferred through
	 * needToScan.
	 */
	public boolean usageLoader = false;
	/**
	 * Set when a scan is asked for while usageLoader is true; createCreateSuccess then opens the
	 * scanner, and onResume clears it.
	 */
	private boolean needToScan = false;

	public static TruckUsageListForPendingJobFragment newInstance(int jobId, String type, ArrayList<SupplierForConduit> supplierArrayList) {
		TruckUsageListForPendingJobFragment frag = new TruckUsageListForPendingJobFragment();
		Bundle args = new Bundle();
		args.putInt("stockListJobIdKey", jobId);
		args.putString("stockListTypeKey", type);
		args.putParcelableArrayList("stockConduitSupplierBranchInfo", supplierArrayList);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Subscribed in onResume to shoppingListErrorSubject, whose values are cast to ScanListItem
	 * here. Null values are ignored; otherwise the item's jobId becomes the current one and its
	 * values are copied onto the matching row.
	 */
	private ActionCallback<Object> loadItemAction = new ActionCallback<Object>() {
		@Override
		public void call(Object o) {
			if (o != null) {
				ScanListItem scannedItem = (ScanListItem) o;
				jobId = scannedItem.jobId;
				updateScanItem(scannedItem);
			}
		}
	};

	public PendingJob pendingJob;
	/**
	 * Handles the alternate offline error: logs it and shows the error state with code 1, whose
	 * button opens the account screen instead of retrying.
	 */
	private ActionCallback<Object> usageErrorAction = new ActionCallback<Object>() {
		@Override
		public void call(Object obj) {
			unsubscribeLoaders();
			String error = (String) obj;
			if (getActivity() != null) {
				ServiceLocator.getService(Logger.class).log(TAG, 'd', error, true);
				showErrorState(getActivity().getResources().getString(StringIds.usageLoadError), 1);
			}
		}
	};
	/**
	 * Handles a job result. A non-null PendingJobResult replaces pendingJob, updates the header
	 * and republishes the job on pendingJobSubject. It then rebuilds scanItems and a new adapter
	 * with its scan, edit and loading subscriptions; a null result shows the empty-job message.
	 */
	private ActionCallback<Object> loadActionData = new ActionCallback<Object>() {
		@Override
		public void call(Object obj) {
			unsubscribeLoaders();
			if (obj != null) {
				ViewStateHelper.showContent(rootView, recyclerView, ViewIds.usageSaveButton);
				PendingJobResult result = (PendingJobResult) obj;
				pendingJob = result.pendingJob;
				updateJobHeader();
				viewModel.pendingJobSubject.onNext(pendingJob);

				// scanItems is rebuilt on every load, so edits not yet saved are replaced by the
				// freshly loaded rows.
				scanItems = ScanListMapper.toScanList(pendingJob.jobItems);
				adapter = new UsageListAdapter(getActivity(), pendingJob, scanItems, stockListType, supplierBranches);
				adapter.scanSubject.subscribe(adapterAction);
				recyclerView.setAdapter(adapter);

				adapterSub = adapter.editItemSubject.subscribe(editStockItem);

				usageLockSub = adapter.loadingSubject.subscribe(toggleScanBarcodeButton);
			} else {
				ViewStateHelper.showError(rootView, recyclerView, typeface, getActivity().getResources().getString(StringIds.pendingJobEmptyMessage));
			}
		}
	};

	public List<ScanListItem> scanItems;
	/**
	 * Receives the adapter's loading flag through usageLockSub.
	 */
	private ActionCallback<Boolean> toggleScanBarcodeButton = new ActionCallback<Boolean>() {
		@Override
		public void call(Boolean obj) {
			usageLoader = obj;
		}
	};

	/**
	 * Saves one edited row right away. The row is wrapped in a one-item list, turned into a
	 * summary for the current job and sent, and the save button stays disabled until a result or
	 * error arrives.
	 */
	private ActionCallback<Object> editStockItem = new ActionCallback<Object>() {
		@Override
		public void call(Object obj) {
			if (obj != null) {
				ServiceLocator.getService(EntitlementPopUpController.class).showWaiting(getActivity());
				ScanListItem updatedItem = (ScanListItem) obj;
				ArrayList<ScanListItem> itemsToSend = new ArrayList<>(Arrays.asList(updatedItem));
				ScanSummary data = ScanSummaryMapper.createSummaryFromJob(pendingJob, itemsToSend);
				editSub = viewModel.createInventoryJobItemsSubject.subscribe(createCreateSuccess(updatedItem));
				// A result is handled by createCreateSuccess, which copies the saved ids back onto
				// updatedItem; whatever arrives on jobItemsErrorSubject is handled by doneAction.
				editResultSub = viewModel.createInventoryJobItemsErrorSubject.subscribe(doneAction);
				viewModel.createInventoryJobItems(data.key, data);
				scanButton.setEnabled(false);
			}
		}
	};

	/**
	 * Ends a single-row save that failed: drops the edit subscriptions and the waiting popup and
	 * enables the save button again.
	 */
	private ActionCallback<Object> doneAction = new ActionCallback<Object>() {
		@Override
		public void call(Object obj) {
			unsubscribeAdd();
			scanButton.setEnabled(true);
		}
	};

	/**
	 * Handles the main offline load error: logs it and shows the error state with code 0, whose
	 * button retries loadPendingJob.
	 */
	private ActionCallback<Object> errorAction = new ActionCallback<Object>() {
		@Override
		public void call(Object obj) {
			unsubscribeLoaders();
			String error = (String) obj;
			if (getActivity() != null) {
				ServiceLocator.getService(Logger.class).log(TAG, 'd', error, true);
				showErrorState(getActivity().getResources().getString(StringIds.pendingJobLoadError), 0);
			}
		}
	};
	private ActionCallback<Object> errorAction2 = new ActionCallback<Object>() {
		@Override
		public void call(Object obj) {
			// A failed save keeps the screen and its edits, so the rows can be saved again.
			unsubscribeSave();
			Toast.makeText(getActivity(), getString(StringIds.something_went_wrong), Toast.LENGTH_SHORT).show();
			scanButton.setEnabled(true);
		}
	};

	/**
	 * Replaces the list and save button with an error label and a button. For errorCode 0 the
	 * button reads as retry; for any other code, such as 1 from usageErrorAction, it reads as
	 * account.
	 */
	private void showErrorState(String error, final int errorCode) {
		recyclerView.setVisibility(View.GONE);
		rootView.findViewById(ViewIds.usageSaveButton).setVisibility(View.GONE);
		TextView errorLabel = (TextView) rootView.findViewById(ViewIds.errorText);
		errorLabel.setTypeface(typeface);
		errorLabel.setText(error);
		errorLabel.setVisibility(View.VISIBLE);
		Button retry = (Button) rootView.findViewById(ViewIds.retryButton);
		retry.setVisibility(View.VISIBLE);
		retry.setTypeface(typeface);
		int name = errorCode == 0 ? StringIds.retryButtonText : StringIds.accountButtonText;
		retry.setText(getActivity().getResources().getString(name));
		bindRetryButton(errorCode, retry);
	}

	public void bindRetryButton(final int errorCode, Button retry) {
		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry reloads the jobId held at click time, which loadItemAction may have
				// changed since the error.
				if (errorCode == 0) {
					loadPendingJob(jobId);
				} else {
					if (getActivity() != null) {
						NavigationHelper.openAccount(getActivity());
					}
				}

			}
		});
	}

	/**
	 * Requires loadPendingJob to have run, since the three subscriptions are dereferenced without
	 * null checks.
	 */
	private void unsubscribeLoaders() {
		ServiceLocator.getService(EntitlementPopUpController.class).dismissCurrentWaiting();
		usageErrorSub.unsubscribe();
		pendingJobSub.unsubscribe();
		pendingJobErrorSub.unsubscribe();
	}

	/**
	 * Pairs with initSaveButton and is called from both doneAction2 and errorAction2.
	 */
	private void unsubscribeSave() {
		ServiceLocator.getService(EntitlementPopUpController.class).dismissCurrentWaiting();
		saveSuccessSub.unsubscribe();
		saveErrorSub.unsubscribe();
	}

	/**
	 * Pairs with editStockItem and is called from both doneAction and createCreateSuccess.
	 */
	private void unsubscribeAdd() {
		ServiceLocator.getService(EntitlementPopUpController.class).dismissCurrentWaiting();
		editResultSub.unsubscribe();
		editSub.unsubscribe();
	}

	/**
	 * Only the adapter and lock subscriptions are released here; each may still be null, depending
	 * on whether a job loaded or onResume ran.
	 */
	private void unsubscribeAll() {
		if (adapterSub != null) {
			adapterSub.unsubscribe();
		}
		if (jobLockSub != null) {
			jobLockSub.unsubscribe();
		}
		if (loadItemSub != null) {
			loadItemSub.unsubscribe();
		}
		if (usageLockSub != null) {
			usageLockSub.unsubscribe();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unsubscribeAll();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewModel = ServiceLocator.getService(InventoryStockRepository.class);
		hostActivity = (ValidationListener) getActivity();
		typeface = FontLoader.getRegularFont(getActivity());
		Subject2.init();
		// Without a job id in the arguments, jobId stays 0 and type and branches stay null, yet a
		// load for id 0 is still requested.
		if (getArguments().get("stockListJobIdKey") != null) {
			jobId = getArguments().getInt("stockListJobIdKey");
			stockListType = getArguments().getString("stockListTypeKey");
			supplierBranches = getArguments().getParcelableArrayList("stockConduitSupplierBranchInfo");
		}
		loadPendingJob(jobId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(getLayoutId(), container, false);
		initViews();
		return rootView;
	}

	@Override
	protected int getLayoutId() {
		return LayoutIds.fragmentTruckUsageListForPendingJob;
	}

	/**
	 * The item starts hidden. A click scrolls the list to position 1 and switches the adapter into
	 * scanning, so a job must have loaded first.
	 */
	public void bindScanMenu(MenuItem menuItem) {
		mItem = menuItem;
		menuItem.setVisible(false);
		menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				recyclerView.getLayoutManager().scrollToPosition(1);
				adapter.setScanning(true);
				return true;
			}
		});
	}

	private void initViews() {
		recyclerView = (RecyclerView) rootView.findViewById(ViewIds.usageRecyclerView);
		LinearLayoutManager llm = new LinearLayoutManager(UAirship.getApplicationContext());
		recyclerView.setLayoutManager(llm);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), llm.getOrientation());
		recyclerView.addItemDecoration(dividerItemDecoration);

		// The save button is the usageSaveButton view, the same view that showErrorState hides and
		// ViewStateHelper.showContent shows again.
		scanButton = (Button) rootView.findViewById(ViewIds.usageSaveButton);
		scanButton.setTypeface(typeface);
		initSaveButton();
	}

	private void initSaveButton() {
		scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled right away so a second tap cannot send the job twice;
				// errorAction2 re-enables it, while success leaves the screen.
				scanButton.setEnabled(false);
				saveSuccessSub = viewModel.createInventoryJobItemsSubject.observeOn(MainScheduler.mainThread()).subscribe(doneAction2);
				saveErrorSub = viewModel.createInventoryJobItemsErrorSubject.observeOn(MainScheduler.mainThread()).subscribe(errorAction2);
				ServiceLocator.getService(EntitlementPopUpController.class).showWaiting(getActivity());
				// Unlike editStockItem, this sends every row in scanItems in one summary.
				ScanSummary data = ScanSummaryMapper.createSummaryFromJob(pendingJob, scanItems);
				viewModel.createInventoryJobItems(data.key, data);
			}
		});
	}

	private void updateJobHeader() {
		String jobNo = pendingJob.jobNumber;
		if (jobNo != null) {
			headerController.onValue(jobNo);
		}
	}

	// Copies the saved values onto the list row the scanned item refers to.
	private void updateScanItem(ScanListItem scannedItem) {
		// The search starts at index 2, so the first two rows are never matched. The row whose
		// rowId equals linkedRowId gets the job and item ids, plus updatedValue when present or
		// value otherwise; only the first match changes.
		int index = 2;
		for (int i = index; i < scanItems.size(); i++) {
			ScanListItem listItem = scanItems.get(i);
			if (listItem.rowId == scannedItem.linkedRowId.intValue()) {
				if (pendingJob.jobId == 0) {
					pendingJob.jobId = scannedItem.jobId;
				}
				listItem.jobId = scannedItem.jobId;
				listItem.itemId = scannedItem.itemId;
				listItem.value = scannedItem.updatedValue == null ? scannedItem.value : scannedItem.updatedValue;
				break;
			}
		}
	}

	/**
	 * A full save succeeded: shows a confirmation and presses back to leave the screen.
	 */
	private ActionCallback<Object> doneAction2 = new ActionCallback<Object>() {
		@Override
		public void call(Object obj) {
			unsubscribeSave();
			Toast.makeText(getActivity(), getString(StringIds.usageSavedMessage), Toast.LENGTH_SHORT).show();
			getActivity().onBackPressed();
		}
	};

	/**
	 * A scan request from the adapter opens the scanner at once unless a row is still loading;
	 * then it is deferred through needToScan.
	 */
	private ActionCallback<Object> adapterAction = new ActionCallback<Object>() {
		@Override
		public void call(Object obj) {
			rootView.requestFocus();
			if (!usageLoader) {
				openScannerActivity();
			} else {
				needToScan = true;
			}
		}
	};

	private void openScannerActivity() {
		Intent myIntent = new Intent(getActivity(), ScannerActivity.class);
		myIntent.putExtra("scanerModekey", ScanMode.SCAN_AND_STOCK);
		myIntent.putExtra("stockListTypeKey", stockListType);
		myIntent.putExtra("stockConduitSupplierBranchInfo", supplierBranches);
		Bundle bundle = new Bundle();
		bundle.putParcelable("stockListPendingJobKey", pendingJob);
		myIntent.putExtra("commonBundleForAllScanAndStockItems", bundle);
		// Request code 2 is matched in onActivityResult, which reloads the job whatever the result
		// code.
		startActivityForResult(myIntent, 2);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2) {
			loadPendingJob(jobId);
		}
	}

	/**
	 * Builds a success handler bound to the edited row. It copies the saved job, item and
	 * linked-row ids from the first combined item back onto that row, adopting the job id only
	 * while pendingJob.jobId is 0. It then re-enables saving and opens any deferred scan.
	 */
	private ActionCallback<Object> createCreateSuccess(final ScanListItem model) {
		return new ActionCallback<Object>() {
			@Override
			public void call(Object o) {
				unsubscribeAdd();
				if (o != null) {
					CombineListsFromJobsResults result = (CombineListsFromJobsResults) o;
					ScanListItem savedItem = result.combinedList.items.get(0);
					if (pendingJob.jobId == 0) {
						pendingJob.jobId = savedItem.jobId;
					}
					model.jobId = savedItem.jobId;
					model.itemId = savedItem.itemId;
					model.linkedRowId = savedItem.linkedRowId;
				}
				scanButton.setEnabled(true);
				if (needToScan) {
					openScannerActivity();
				}
			}
		};
	}

	/**
	 * A non-null pendingJobSub marks an earlier load, whose three subscriptions and popup are
	 * dropped before new ones are made, so handlers never pile up across reloads.
	 */
	private void loadPendingJob(int id) {
		if (pendingJobSub != null) {
			unsubscribeLoaders();
		}
		pendingJobErrorSub = viewModel.pendingJobsOfflineErrorSubject.observeOn(MainScheduler.mainThread()).subscribe(errorAction);
		pendingJobSub = viewModel.pendingJobsSubject.observeOn(MainScheduler.mainThread()).subscribe(loadActionData);
		usageErrorSub = viewModel.pendingJobsOfflineErrorSubjectAlt.observeOn(MainScheduler.mainThread()).subscribe(usageErrorAction);
		ServiceLocator.getService(EntitlementPopUpController.class).showWaiting(getActivity());
		viewModel.requestPendingJobDetails(id);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Reports this TAG to the host through onSuccess when pausing; onResume reports it through
		// onFailure.
		hostActivity.onSuccess(TAG);
	}

	@Override
	public void onResume() {
		super.onResume();
		hostActivity.onFailure(TAG);
		// Clearing the flag means a scan deferred before leaving the screen is not replayed after
		// returning.
		needToScan = false;
		if (needsReload1) {
			loadPendingJob(jobId);
		}
		// Kept while paused, because the scanner opened over this screen publishes on both
		// subjects; only the previous pair is dropped here.
		if (jobLockSub != null) {
			jobLockSub.unsubscribe();
		}
		if (loadItemSub != null) {
			loadItemSub.unsubscribe();
		}
		jobLockSub = viewModel.shoppingListBooleanSubject.subscribe(reloadAction);
		loadItemSub = viewModel.shoppingListErrorSubject.subscribe(loadItemAction);
	}

	/**
	 * Copies the reload flag to both this fragment and the current adapter, so a job must have
	 * loaded before this subject publishes.
	 */
	private ActionCallback<Boolean> reloadAction = new ActionCallback<Boolean>() {
		@Override
		public void call(Boolean fag) {
			needsReload1 = fag;
			adapter.needsReload = fag;
		}
	};
}
