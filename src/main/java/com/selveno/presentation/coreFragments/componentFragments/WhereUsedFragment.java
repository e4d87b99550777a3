/*
 * Screen that searches where a part is used, by a part number that is typed, picked from search
 * history or scanned, plus an optional last name. onCreate looks up the services and builds the
 * history adapter, and onCreateView wires the views through initViews. Each onResume subscribes to
 * entitlement and history events, and each onPause drops every subscription. performSearch
 * re-subscribes to the result and error streams before each request. searchMode and barcodeLength
 * together track whether the field still holds scanned text, so that the history entry can be
 * saved with a "Scan:" prefix.
 */
package com.selveno.presentation.coreFragments.componentFragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.locator.ServiceLocator;

import com.es.CEdev.framework.BaseFragment;
import com.es.CEdev.utils.DateUtils;
import com.selveno.presentation.activity.ScannerActivity;

import scan.ScanSource;

import api.ValidationListener;

import app.contractor.web.FontLoader;
import preferences.AppPreferences;
import app.contractor.BarcodeRulesController;
import app.contractor.SearchController;
import app.contractor.FlagStore;
import app.contractor.EntitlementPopUpController;

import resources.DrawableIds;
import resources.ViewIds;
import resources.LayoutIds;
import resources.StringIds;

import suggestions.SearchSuggestionAdapter;

import adapters.HistoryAdapter;

import rx.Subscription;

import warranty.model.WarrantyResponse;

import model.SearchResults;

import subjects.Subject2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import callbacks.ActionCallback;

import analytics.Analytics;

public class WhereUsedFragment extends BaseFragment {

	private View rootView;
	private HistoryAdapter historyAdapter;
	private AppPreferences historyStore;

	private TextView messageView;
	private LinearLayout messageContainer;
	private ImageButton backButton;
	private ImageButton cameraButton;
	private ImageButton toggleButton;
	private ImageButton clearLastNameButton;
	private ImageButton clearSearchButton;
	private Button searchButton;
	private EditText lastNameInput;
	private AutoCompleteTextView searchInput;

	private TextView firstLabelView;
	private TextView secondLabelView;
	private TextView labelView;
	private TextView subtitleView;

	private SearchSuggestionAdapter suggestionAdapter;
	/**
	 * Created fresh in onCreate; performSearch emits a SearchResults here only when its item list
	 * is not empty.
	 */
	public Subject2<SearchResults> resultSubject;
	private EntitlementPopUpController progressManager;
	private SearchController searchService;
	/**
	 * The hosting activity cast in onCreate, so an activity that does not implement
	 * ValidationListener fails there with ClassCastException; it gets onFailure on resume and
	 * onSuccess on pause, both with this fragment's name.
	 */
	private ValidationListener hostListener;


	/**
	 * The two search subscriptions are replaced on every performSearch, and the other five are
	 * made in subscribeToEvents; unsubscribeAll releases all seven in onPause.
	 */
	Subscription searchResultSubscription;
	Subscription searchFailureSubscription;
	Subscription entitlementSubscription;
	Subscription searchMessageSubscription;
	Subscription searchErrorSubscription;
	Subscription historySelectSubscription;
	Subscription historyRemoveSubscription;

	/**
	 * Mirrors the toggle icon and the FlagStore flag; the toggle listener and resetToggle keep all
	 * three in step.
	 */
	private boolean filterActive = false;
	/**
	 * Set when the scanner is started so that onPause leaves the toggle alone while the scanner is
	 * showing; onResume clears it.
	 */
	private boolean cameraLaunched = false;
	private ScanSource searchMode = ScanSource.STANDARD;
	/**
	 * Length of the scanned or history-restored barcode; searchMode stays BARCODE only while the
	 * text has exactly this length.
	 */
	private int barcodeLength = 0;

	private OnClickListener cameraClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Without camera permission this click only requests it, with request code 4, and does
			// not start the scanner.
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(getActivity(),
						new String[] { Manifest.permission.CAMERA },
						4);
			}
			else {
				launchScanner();//This function launches the Scanner intent.
				cameraLaunched = true;
			}
		}

	};

	private OnClickListener toggleClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// resetToggle acts only while filterActive is true, so the flip must come after this
			// branch; switching on sets the flag to true and shows the "on" icon.
			if(filterActive) {
				resetToggle();
			}
			else {
				ServiceLocator.get(FlagStore.class).setFlag(getActivity(), true);
				toggleButton.setImageResource(DrawableIds.toggleOn);
			}

			filterActive = !filterActive;
		}

	};

	private OnClickListener hideClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			hideMessage();
		}

	};

	private OnClickListener searchClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Hides the soft keyboard before the search so the message or results are not covered.
			InputMethodManager imm =  (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			submitSearch();
		}

	};

	// Initialize the UI
	private void initViews() {

		messageView = rootView.findViewById(ViewIds.messageText);

		messageContainer = rootView.findViewById(ViewIds.messageContainer);
		messageView.setTypeface(FontLoader.getRegularFont(getActivity()));
		// Only the error text in the message container is used, so the green message stays hidden.
		View greenMessageView = messageContainer.findViewById(ViewIds.greenMessage);
		greenMessageView.setVisibility(View.GONE);

		firstLabelView = rootView.findViewById(ViewIds.firstLabel);
		firstLabelView.setTypeface(FontLoader.getRegularFont(getActivity()));
		secondLabelView = rootView.findViewById(ViewIds.secondLabel);
		secondLabelView.setTypeface(FontLoader.getRegularFont(getActivity()));
		subtitleView = rootView.findViewById(ViewIds.subtitle);
		subtitleView.setTypeface(FontLoader.getRegularFont(getActivity()));

		backButton = rootView.findViewById(ViewIds.hideMessageButton);
		backButton.setOnClickListener(hideClickListener);

		labelView = rootView.findViewById(ViewIds.titleLabel);
		labelView.setTypeface(FontLoader.getRegularFont(getActivity()));

		lastNameInput = rootView.findViewById(ViewIds.lastNameInput);
		lastNameInput.setTypeface(FontLoader.getRegularFont(getActivity()));

		cameraButton = rootView.findViewById(ViewIds.cameraButton);
		cameraButton.setOnClickListener(cameraClickListener);

		toggleButton = rootView.findViewById(ViewIds.toggleButton);
		toggleButton.setOnClickListener(toggleClickListener);

		clearSearchButton = rootView.findViewById(ViewIds.clearSearchButton);
		clearSearchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				searchInput.setText("");
			}

		});

		searchInput = rootView.findViewById(ViewIds.searchInput);
		searchInput.setTypeface(FontLoader.getRegularFont(getActivity()));
		// Starts with an empty list; it becomes the input's adapter once the text reaches three
		// characters.
		suggestionAdapter = new SearchSuggestionAdapter(getActivity(),
				android.R.layout.simple_list_item_1, new ArrayList<String>());
		suggestionAdapter.attach(searchInput);

		searchInput.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching an empty field shows the saved history as a drop-down; returning false
				// lets the normal touch handling, such as focus and cursor, still run.
				if(searchInput.getText().length() == 0 && historyAdapter.getCount() > 0) {
					searchInput.setAdapter(historyAdapter);
					searchInput.showDropDown();
				}
				return false;
			}

		});

		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// With empty text, history is reloaded and the search button is disabled. With one
				// or two characters, no adapter is set, so no drop-down shows. From three
				// characters on, server suggestions are used: "ab" clears the adapter, and "abc"
				// switches to suggestionAdapter.
				if(s.length() == 0) {
					historyAdapter.setItems(loadHistory());
					searchInput.setAdapter(historyAdapter);
					if(searchInput.isPerformingCompletion()) {
						searchInput.showDropDown();
					}
					searchButton.setEnabled(false);
					clearSearchButton.setVisibility(View.GONE);
				}
				else {
					if (s.length() > 0 && s.length() < 3) {
						searchInput.dismissDropDown();
					}
					searchButton.setEnabled(true);
					clearSearchButton.setVisibility(View.VISIBLE);
					if(s.length() >= 3) {
						searchInput.setAdapter(suggestionAdapter);
					}
					else {
						searchInput.setAdapter((SearchSuggestionAdapter) null);
					}
				}
				// Any edit that changes the length drops barcode mode. For example, after scanning
				// "12345" (length 5), typing "6" gives length 6 and STANDARD. Deleting back to
				// "12345" stays STANDARD because the current mode must already be BARCODE.
				searchMode = searchMode == ScanSource.BARCODE
						&& barcodeLength == s.toString().length() ? ScanSource.BARCODE
						: ScanSource.STANDARD;
			}

		});

		lastNameInput.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
						(keyCode == KeyEvent.KEYCODE_ENTER)) {
					// Enter on the last-name field is consumed whenever the search button is
					// enabled, but the search itself is not started here.
					return searchButton.isEnabled();
				}
				return false;
			}
		});

		lastNameInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the clear button as soon as there is text; only the button's own click
				// hides it again.
				if(s.length() > 0) {
					clearLastNameButton.setVisibility(View.VISIBLE);
				}
			}

		});

		// Looked up after the last-name watcher is attached; the watcher only reads it on a text
		// change, which happens later.
		clearLastNameButton = rootView.findViewById(ViewIds.clearLastNameButton);
		clearLastNameButton.setVisibility(View.GONE);
		clearLastNameButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				lastNameInput.setText("");
				clearLastNameButton.setVisibility(View.GONE);
			}

		});

		// The input starts on the history adapter, and the search button stays disabled until text
		// is entered.
		searchInput.setAdapter(historyAdapter);
		searchButton = rootView.findViewById(ViewIds.searchButton);
		searchButton.setTypeface(FontLoader.getRegularFont(getActivity()));
		searchButton.setEnabled(false);
		searchButton.setOnClickListener(searchClickListener);
	}

	// Hide activity indicator
	private void hideProgress() {
		// Dismisses the same waiting indicator that performSearch shows through the
		// progressManager field.
		ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
	}

	// Hide error message
	private void hideMessage() {
		messageContainer.setVisibility(View.GONE);
	}

	// Perform the search. Triggered by search button click
	private void performSearch(String partNumber, String lastName) {
		// Old result and error subscriptions are dropped first so that repeated searches do not
		// stack callbacks on the same streams.
		if(searchResultSubscription != null)
			searchResultSubscription.unsubscribe();
		if(searchFailureSubscription != null)
			searchFailureSubscription.unsubscribe();
		searchResultSubscription = searchService.whereUsedParts
		.subscribe(new ActionCallback() {
			public void call(Object items) {
				progressManager.dismissCurrentWaiting();

				SearchResults results = (SearchResults) items;

				// An empty item list shows the "no results" message in place of emitting.
				if(results.items.size() > 0) {
					resultSubject.onNext(results);
				}
				else {
					showMessage(getActivity().getResources().getString(
							StringIds.noResultsFound));
				}
			}
		});

		searchFailureSubscription = searchService.whereUsedPartsError
		.subscribe(new ActionCallback() {
			public void call(Object message) {
				progressManager.dismissCurrentWaiting();

				showMessage(getActivity().getResources().getString(StringIds.searchError));
			}
		});

		// The indicator is shown after both callbacks are subscribed and before the request;
		// either callback dismisses it.
		progressManager.showWaiting(getActivity());

		searchService.searchWhereUsedPartsModels(partNumber, lastName);
	}

	private List<String> loadHistory() {
		// History for this screen is stored under the "historyWhereUsedSearch" key, the same key
		// used for adding and removing entries.
		return ServiceLocator.get(AppPreferences.class).getHistory(getActivity(), true, "historyWhereUsedSearch");
	}

	// Show an error message
	private void showMessage(String message) {
		messageView.setText(message);
		messageContainer.setVisibility(View.VISIBLE);
	}

	// Submit the search. Triggered by search button click
	private void submitSearch() {
		// Any active filter is switched off on every submit, including one that fails the length
		// check.
		resetToggle();
		filterActive = false;

		String searchTerm = searchInput.getText().toString().trim();
		// The length check uses trimmed text, so " ab " becomes "ab" (length 2) and only shows the
		// too-short message.
		if(searchTerm.length() < 3) {
			showMessage(getActivity().getResources().getString(StringIds.searchTermTooShort));
			return;
		}

		// The "Scan:" prefix is applied only to the history entry and the last-name key. A scanned
		// "12345" is saved as "Scan:12345", but the request is sent with "12345".
		if(searchMode == ScanSource.BARCODE) {
			searchTerm = "Scan:" + searchTerm;
		}

		historyStore.addToHistory(getActivity(), searchTerm, "historyWhereUsedSearch");
		historyAdapter.setItems(loadHistory());
		hideMessage();
		// The last name is saved under the prefixed history entry, which is the key the
		// history-select handler later reads back.
		if(lastNameInput.getText().length() > 0) {
			historyStore.saveLastName(getActivity(),
					searchTerm,
					lastNameInput.getText().toString());
		}
		// Only the first line of the trimmed text is sent as the part number; for "abc" the result
		// is "abc".
		String[] skus = searchInput.getText().toString().trim().split("\n");
		performSearch(
				skus.length > 0 ? skus[0] : "",
						lastNameInput.getText().toString().trim()
				);
	}

	/**
	 * Subscribe to entitlement and search history events.
	 */
	@SuppressWarnings("unchecked")
	private void subscribeToEvents() {
		entitlementSubscription = searchService.entitlement
				.subscribe(new ActionCallback<WarrantyResponse>() {
					public void call(WarrantyResponse response) {
						hideProgress();

						Map attrs = new ArrayMap<>();
						attrs.put(
								"entitlementResult",
								DateUtils.format(response));
						attrs.put(
								"sentLastName",
								lastNameInput.getText().toString());
					}
				});

		// Entitlement errors and not-found events both arrive as String messages and are shown in
		// the message container.
		searchErrorSubscription = searchService.entitlementError
				.subscribe(new ActionCallback() {
					public void call(Object message) {
						hideProgress();
						showMessage((String) message);
					}
				});

		searchMessageSubscription = searchService.entitlementNotFound
				.subscribe(new ActionCallback() {
					public void call(Object message) {
						hideProgress();
						showMessage((String) message);
					}
				});

		// Removing a history row deletes it from storage, reloads the list and reopens the
		// drop-down so the list stays visible.
		historyRemoveSubscription = historyAdapter.itemRemoved
		.subscribe(new ActionCallback() {
			public void call(Object item) {
				String message = (String) item;
				historyStore.removeFromHistory(
						getActivity(),
						message,
						"historyWhereUsedSearch");
				historyAdapter.setItems(loadHistory());
				searchInput.showDropDown();
			}
		});

		historySelectSubscription = historyAdapter.itemSelected
		.subscribe(new ActionCallback() {
			public void call(Object item) {
				final String selected = (String) item;
				String message = selected;

				// A "Scan:" entry restores barcode mode. "Scan:12345" becomes "12345" with
				// barcodeLength 5, set before setText, so the text watcher sees equal lengths and
				// keeps BARCODE.
				if(message.contains("Scan:")) {
					message = message.replace("Scan:", "");
					barcodeLength = message.length();
					searchMode = ScanSource.BARCODE;
				}
				searchInput.setText(message);
				searchInput.setSelection(0);
				// The clear button is hidden even though the field now has text, as also happens
				// after a scan.
				clearSearchButton.setVisibility(View.GONE);

				// The lookup uses the unstripped entry, which matches the key submitSearch saved
				// the last name under.
				String lastName = historyStore
						.getLastName(getActivity(), selected);
				lastNameInput.setText(lastName);
				lastNameInput.requestFocus();
				lastNameInput.setSelection(lastNameInput.getText().length());
			}
		});
	}

	// Reset the toggle UI
	private void resetToggle() {
		// Does not change filterActive; each caller sets it to false itself.
		if(filterActive) {
			ServiceLocator.get(FlagStore.class).setFlag(getActivity(), false);
			toggleButton.setImageResource(DrawableIds.toggleOff);
		}
	}

	// Unsubscribe from the search result, entitlement and history events
	private void unsubscribeAll() {
		if(searchResultSubscription != null)
			searchResultSubscription.unsubscribe();
		if(searchFailureSubscription != null)
			searchFailureSubscription.unsubscribe();
		if(entitlementSubscription != null)
			entitlementSubscription.unsubscribe();
		if(searchErrorSubscription != null)
			searchErrorSubscription.unsubscribe();
		if(searchMessageSubscription != null)
			searchMessageSubscription.unsubscribe();
		if(historyRemoveSubscription != null)
			historyRemoveSubscription.unsubscribe();
		if(historySelectSubscription != null)
			historySelectSubscription.unsubscribe();
	}

	@Override
	protected int getLayoutId() {
		return LayoutIds.fragmentWhereUsed;
	}

	// Launch the scanner
	public void launchScanner() {
		Intent intent = new Intent(getActivity(), ScannerActivity.class);
		// Uses request code 4; onActivityResult checks only the result code, not this code.
		startActivityForResult(intent, 4);
	}

	// Result from the scanner activity
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The raw "text_result" extra is formatted by the barcode rules. Mode and length are set
		// before setText, so the watcher keeps BARCODE for that text.
		if (resultCode == Activity.RESULT_OK) {
			String result = data.getStringExtra("text_result");
			String formattedResult = ServiceLocator.get(BarcodeRulesController.class).resolveRuleValue(result);
			searchMode = ScanSource.BARCODE;
			barcodeLength = formattedResult.length();
			searchInput.setText(formattedResult);
			clearSearchButton.setVisibility(View.GONE);
			lastNameInput.requestFocus();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both the service lookups and the history adapter are set up here, before onCreateView
		// and initViews use them.
		progressManager = ServiceLocator.get(EntitlementPopUpController.class);

		resultSubject = Subject2.create();
		hostListener = (ValidationListener) getActivity();

		Subject2.create();

		historyStore = ServiceLocator.get(AppPreferences.class);
		// Built with the application context and the saved history, so the list is ready when the
		// input's touch and text listeners first use it.
		historyAdapter = new HistoryAdapter(
				getActivity().getApplicationContext(),
				LayoutIds.historyItem,
				ViewIds.historyItemText,
				loadHistory());

		searchService = ServiceLocator.get(SearchController.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(getLayoutId(),
				container, false);

		initViews();

		hideMessage();

		// On a device where FlagStore reports no support, the toggle is hidden and never clicked.
		// Otherwise it starts in the "off" state.
		if(!ServiceLocator.get(FlagStore.class).isSupported()) {
			toggleButton.setVisibility(View.GONE);
		}
		else {
			toggleButton.setVisibility(View.VISIBLE);
			toggleButton.setImageResource(DrawableIds.toggleOff);
		}

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// After returning from the scanner, the filter stays on; any other pause switches it off.
		if(!cameraLaunched) {
			resetToggle();
			filterActive = false;
		}
		hostListener.onSuccess("WhereUsedFragment");
		// Unsubscribing here pairs with subscribeToEvents in onResume, so each resume makes a
		// single set of event subscriptions.
		unsubscribeAll();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Writes the stored flag value back through setFlag on every resume.
		ServiceLocator.get(FlagStore.class).setFlag(getActivity(), ServiceLocator.get(FlagStore.class).flag);

		cameraLaunched = false;

		// Subscriptions are made after cameraLaunched is cleared, so a later pause resets the
		// toggle unless the scanner is launched again.
		subscribeToEvents();
		hostListener.onFailure("WhereUsedFragment");

		Analytics.logScreen("Where Used Search");
	}

}
