/*
 * Lets the user choose a date range and search text and request a stock report for the stock items
 * handed in at creation. newInstance stores the search text and items in public fields. onCreate
 * fetches the host listener, the regular font and the InventoryStockRepository. onCreateView
 * inflates the layout once and binds the date fields, search input, item list and export button. A
 * valid export click subscribes to the repository's report result and error subjects, shows a
 * waiting popup and calls generateReport; a result closes the screen and an error shows a dialog,
 * and both release the subscriptions first.
 */
package com.selveno.presentation.coreFragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.NightModeUtils;

import com.es.CEdev.customViews.InputText;
import com.es.CEdev.customViews.SimpleDateFieldForm;
import com.es.CEdev.framework.BaseFragment;
import com.urbanairship.UAirship;
import com.selveno.domain.models.stock.stockCardList.StockListItem;

import app.contractor.EntitlementPopUpController;
import app.contractor.InventoryStockRepository;

import app.locator.ServiceLocator;

import api.ValidationListener;

import app.contractor.web.DialogHelper;
import app.contractor.web.FontLoader;
import app.contractor.web.Utility;

import schedulers.MainScheduler;

import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

import callbacks.ActionCallback;

import rx.Subscription;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TruckStockListExportFragment extends BaseFragment {
	public static final String TAG = TruckStockListExportFragment.class.toString();
	private ValidationListener hostActivity;
	private View rootView;
	private Context context;
	private InventoryStockRepository stockRepository;
	private Subscription exportSubscription;
	private Subscription refreshSubscription;
	private Typeface typeface;
	/**
	 * Set only by newInstance as a plain field, not through the arguments Bundle; setupInput
	 * copies it into the search box.
	 */
	public String searchText;
	private InputText searchInput;
	private SimpleDateFieldForm startDateField;
	private SimpleDateFieldForm endDateField;
	private RecyclerView recyclerView;
	private NightModeUtils adapter;
	private Button exportButton;
	/**
	 * Set only by newInstance; shown by the list adapter and passed unchanged to generateReport.
	 */
	public ArrayList<StockListItem> stockItems;

	public static TruckStockListExportFragment newInstance(String search, ArrayList<StockListItem> stockItemsList) {
		TruckStockListExportFragment frag = new TruckStockListExportFragment();
		frag.searchText = search;
		frag.stockItems = stockItemsList;
		return frag;
	}

	@Override
	protected int getLayoutId() {
		return LayoutIds.fragmentTruckStockListExport;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must implement ValidationListener, or this cast throws
		// ClassCastException.
		hostActivity = (ValidationListener) getActivity();
		context = getActivity();
		typeface = FontLoader.getRegularFont(context);
		stockRepository = ServiceLocator.getService(InventoryStockRepository.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view inflated earlier is returned as it is, so the binding steps below run once per
		// fragment instance and the entered dates and text are kept.
		if (rootView != null) {
			return rootView;
		}
		rootView = inflater.inflate(getLayoutId(), container, false);
		bindDateFields();
		setupInput();
		setupRecyclerView();
		bindExportButton();
		return rootView;
	}

	private void bindExportButton() {
		exportButton = (Button) rootView.findViewById(ViewIds.exportButton);
		exportButton.setTypeface(typeface);
		exportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!validateDateRange())
					return;

				// Subscribing before generateReport is called means a result published during that
				// call still reaches closeAction or errorAction, both observed on the main thread.
				exportSubscription = stockRepository.generateReportSubject.observeOn(MainScheduler.mainThread()).subscribe(closeAction);
				refreshSubscription = stockRepository.generateReportErrorSubject.observeOn(MainScheduler.mainThread()).subscribe(errorAction);

				String query = searchInput.editText.getText().toString();
				// Both calendars are non-null here, because validateDateRange returned false
				// otherwise.
				String start = Utility.formatApiCalendar(context, startDateField.calendar);
				String end = Utility.formatApiCalendar(context, endDateField.calendar);

				ServiceLocator.getService(EntitlementPopUpController.class).showWaiting(getActivity());

				stockRepository.generateReport(query, start, end, stockItems);
			}
		});
	}

	// Both dates must be set, not in the future, in order and at most 90 days apart.
	private boolean validateDateRange() {
		Calendar start = startDateField.calendar;
		Calendar end = endDateField.calendar;
		Calendar now = Calendar.getInstance();
		boolean startIsValid = true;
		boolean endIsValid = true;
		int title = StringIds.dateErrorTitle;
		if (start != null && end != null) {
			// These flags are true when the date lies after the current moment, which is the
			// rejection case below, not the accepted one.
			startIsValid = start.after(now);
			endIsValid = end.after(now);
		} else {
			showMessage(StringIds.dateErrorTitle, StringIds.dateRangeMissing);
			return false;
		}
		int message;
		if (startIsValid) {
			message = StringIds.dateInFuture;
			showMessage(title, message);
			return false;
		} else if (endIsValid) {
			message = StringIds.dateInFuture;
			showMessage(title, message);
			return false;
		}
		Date startDate = start.getTime();
		Date endDate = end.getTime();
		// Only an end strictly before the start is rejected, so equal start and end dates pass.
		boolean dateRangeIsInvalid = endDate.compareTo(startDate) < 0;
		if (dateRangeIsInvalid) {
			message = StringIds.endDateBeforeStartDate;
			showMessage(title, message);
			return false;
		}
		long diff = endDate.getTime() - startDate.getTime();
		// Whole days come from truncating integer division. A gap of 7,905,600,000 ms gives 91 and
		// is rejected; 7,853,760,000 ms, about 90.9 days, truncates to 90 and passes.
		int diffDays = (int) (diff / (24 * 60 * 60 * 1000));
		if (diffDays > 90) {
			message = StringIds.dateRangeTooLong;
			showMessage(title, message);
			return false;
		}
		return true;
	}

	/**
	 * Handles a published report result: releases the subscriptions and dismisses the waiting
	 * popup, then presses back to leave this screen.
	 */
	ActionCallback<Object> closeAction = new ActionCallback<Object>() {
		@Override
		public void call(Object obj) {
			releaseSubscriptions();
			getActivity().onBackPressed();
		}
	};
	/**
	 * Handles a report error: the screen stays open with its inputs, so the export can be clicked
	 * again after the dialog.
	 */
	ActionCallback<Object> errorAction = new ActionCallback<Object>() {
		@Override
		public void call(Object obj) {
			releaseSubscriptions();
			showMessage(StringIds.exportErrorTitle, StringIds.exportErrorMessage);
		}
	};

	/**
	 * Only valid after an export click has assigned both subscriptions; called from closeAction,
	 * errorAction and onDestroy.
	 */
	private void releaseSubscriptions() {
		exportSubscription.unsubscribe();
		refreshSubscription.unsubscribe();
		ServiceLocator.getService(EntitlementPopUpController.class).dismissCurrentWaiting();
	}

	private void bindDateFields() {
		startDateField = (SimpleDateFieldForm) rootView.findViewById(ViewIds.startDateField);
		startDateField.activity = getActivity();
		endDateField = (SimpleDateFieldForm) rootView.findViewById(ViewIds.endDateField);
		endDateField.activity = getActivity();
	}

	private void setupRecyclerView() {
		recyclerView = (RecyclerView) rootView.findViewById(ViewIds.exportRecyclerView);
		// The adapter is built over the same stockItems list that the export click sends.
		adapter = new NightModeUtils(getActivity(), stockItems);
		LinearLayoutManager llm = new LinearLayoutManager(UAirship.getApplicationContext());
		recyclerView.setLayoutManager(llm);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), llm.getOrientation());
		recyclerView.addItemDecoration(dividerItemDecoration);
		recyclerView.setAdapter(adapter);

	}

	private void setupInput() {
		searchInput = (InputText) rootView.findViewById(ViewIds.searchInput);
		searchInput.editText.setTypeface(typeface);
		searchInput.editText.setText(searchText);
	}

	private void showMessage(int title, int message) {
		// Each dialog here has a single confirm button.
		DialogHelper.showDialog(context, title, message, StringIds.dialogConfirm);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// The null check covers the case where export was never clicked; an already-unsubscribed
		// pair means closeAction or errorAction has released it.
		if (exportSubscription != null && !exportSubscription.isUnsubscribed()) {
			releaseSubscriptions();
		}
		super.onDestroy();
	}
}
