/*
 * A search screen that looks up an entitlement result from a serial number and a last name, which
 * can be typed, picked from a per-manufacturer history dropdown or filled from a barcode scan.
 * onCreate sets defaults and builds the suggestion adapter. onCreateView inflates the layout and
 * wires every widget through initViews. onResume subscribes to the SearchController result streams
 * and the adapter click streams, and onPause unsubscribes the controller streams. Submissions pass
 * this fragment as the FormSubmitListener, and onFormSubmit shows a waiting popup and calls
 * searchEntitlement. The outcome comes back on the subscribed streams: a success is published on
 * resultSubject as a string map, and an error fills the result panel or opens a dialog.
 */
package com.dallaria.presentation.coreFragments;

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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import callbacks.ActionCallback;

import adapters.SuggestionAdapter;

import analytics.Analytics;

import app.usecase.BranchInfoUseCase;

import com.es.CEdev.coreFragments.UnprocessableEntityDialog;
import com.es.CEdev.framework.BaseFragment;
import com.es.CEdev.utils.DateUtils;
import com.selveno.domain.models.branchInformation.DataBranchInformation;

import app.settings.AppSettings;

import app.contractor.BarcodeRulesController;
import app.contractor.EntitlementPopUpController;
import app.contractor.FlagStore;
import app.contractor.SearchController;

import app.locator.ServiceLocator;

import warranty.model.WarrantyResponse;

import preferences.AppPreferences;
import app.contractor.web.DialogHelper;
import app.contractor.web.FontLoader;
import app.contractor.web.WarrantySearchHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import listeners.FormSubmitListener;
import api.ValidationListener;

import manufacturer.ManufacturerSelector;

import ui.AppNavigator;

import errors.ErrorResponse;

import resources.DrawableIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

import rx.Subscription;

import scan.ScanSource;

import subjects.Subject2;

import ui.EntitlementSearchViews;

/**
 * The fragment is its own FormSubmitListener, because onCreate sets listener to this, so every
 * helper call that receives listener ends in onFormSubmit below.
 */
public class EntitlementSearchFragment extends BaseFragment implements FormSubmitListener {
    private ValidationListener validationListener;
    private FormSubmitListener listener;
    private SearchController warrantyApi;
    private AutoCompleteTextView searchInput;
    private TextView resultTitle;
    private ImageButton closeResultButton;
    private LinearLayout resultPanel;
    private Activity hostActivity;
    private Spinner spinner;
    private TextView firstLabel;
    private TextView secondLabel;
    private SuggestionAdapter suggestionAdapter;
    private Button searchButton;
    private TextView instructionText;
    private TextView subtitleText;
    private TextView headerLabel;
    private ImageButton cameraButton;
    private ImageButton flashButton;
    private ImageButton clearSearchButton;
    private ImageButton clearLastNameButton;
    private EditText lastNameInput;
    /**
     * Handles for the subscriptions made in subscribeEvents on each resume, kept so they can be
     * cancelled on pause.
     */
    private Subscription entitlementSubscription;
    private Subscription messageSubscription;
    private Subscription validationSubscription;
    private Subscription failureSubscription;
    private Subscription historySubscription;
    private Subscription scanSubscription;
    private AppPreferences searchHistoryStore;
    /**
     * STANDARD by default. It becomes BARCODE after a scan or when a history entry carrying the
     * "Scan:" prefix is chosen. The search-field text watcher moves it back to STANDARD once the
     * text length no longer matches barcodeLength.
     */
    private ScanSource searchType;
    /**
     * Length of the last resolved scan value. For example, a 12-character scan followed by typing
     * a 13th character makes the length 13, which differs from 12, so searchType becomes STANDARD.
     * Deleting back to 12 characters does not restore BARCODE, because the watcher keeps BARCODE
     * only if it is already set.
     */
    private int barcodeLength;
    /**
     * Public stream that receives one string map per successful lookup, for observers outside this
     * fragment.
     */
    public Subject2<Object> resultSubject;
    /**
     * Tracks the flashlight as toggled by the flash button. onPause turns the flashlight off and
     * clears this flag unless the scanner was just launched.
     */
    private boolean flashEnabled;
    /**
     * True from launchScanner until the next onResume, so the pause caused by the scanner activity
     * keeps the flashlight as it is.
     */
    private boolean cameraLaunched;
    private String serialNumber;
    private ManufacturerSelector manufacturerInfo;
    private View rootView;
    /**
     * Boxed flag, set to false in onCreate and replaced through setInCalifornia. It is stringified
     * into the result map and passed to every submitSearch call.
     */
    private Boolean inCalifornia;
    private View dropdownContainer;

    /**
     * Needs the views from initViews, since the handlers read searchInput and lastNameInput, and
     * it is called from onResume, which runs after onCreateView.
     */
    private void subscribeEvents() {
        // On success the handler dismisses the waiting popup, then packs the serialized response,
        // the current manufacturer key, the typed last name and the California flag ("true" or
        // "false") into a map and publishes it. The inputs are cleared only afterwards, because
        // clearing first would put an empty last name into the map.
        entitlementSubscription = this.warrantyApi.entitlement.subscribe(new ActionCallback<WarrantyResponse>() {
                public void call(WarrantyResponse entitlementResultli) {
                    EntitlementSearchFragment.this.hideLoading();
                    Map<String,String> params = new ArrayMap<>();
                    params.put("entitlementResult", DateUtils.serialize(entitlementResultli));
                    params.put("detailManufacturerKey", EntitlementSearchFragment.this.manufacturerInfo.getManufacturerKey());
                    params.put("sentLastName",EntitlementSearchFragment.this.lastNameInput.getText().toString());
                    params.put("isInCalifornia",EntitlementSearchFragment.this.inCalifornia.toString());
                    EntitlementSearchFragment.this.resultSubject.onNext(params);
                    EntitlementSearchFragment.this.clearInputs();
                }
            });
        // Error and not-found messages are both cast to String and shown as the result panel
        // title. A payload that is not a String would throw ClassCastException here.
        this.failureSubscription = this.warrantyApi.entitlementError.subscribe(new ActionCallback<Object>() {
                public void call(Object message) {
                    EntitlementSearchFragment.this.hideLoading();
                    EntitlementSearchFragment.this.showResultTitle((String)message);
                }
            });
        this.messageSubscription = this.warrantyApi.entitlementNotFound.subscribe(new ActionCallback<Object>() {
                public void call(Object message) {
                    EntitlementSearchFragment.this.hideLoading();
                    EntitlementSearchFragment.this.showResultTitle((String)message);
                }
            });
        // The HTTP error payload is cast to ErrorResponse. If it has error details, the first
        // error's detail items are offered in a selection dialog, and the chosen item re-runs the
        // request through createSelectionCallback. Otherwise, if the first error has a detail, its
        // title is shown in a dialog. In any other case nothing is shown.
        this.validationSubscription = this.warrantyApi.entitlementHttpError.subscribe(new ActionCallback<Object>() {
            public void call(Object httpError) {
                EntitlementSearchFragment.this.hideLoading();
                ErrorResponse error = (ErrorResponse)httpError;
                FragmentActivity activity = EntitlementSearchFragment.this.getActivity();
                if(WarrantySearchHelper.hasErrorDetails(error)) {
                    List<String> detailString = error.errors.get(0).detail.items;
                    String selectText = EntitlementSearchFragment.this.getActivity().getResources().getString(StringIds.selectionDialogTitle);
                    DialogHelper.showSelectionDialog(EntitlementSearchFragment.this.getActivity(), detailString, selectText, EntitlementSearchFragment.this.createSelectionCallback());
                } else {
                    // getActivity is null once the fragment is detached, and the dialog needs the
                    // activity's fragment manager.
                    if(activity == null) return;
                    if(WarrantySearchHelper.hasFirstErrorDetail(error)) {
                        String detailTitle = error.errors.get(0).title;
                        UnprocessableEntityDialog.newInstance(detailTitle).show(activity.getSupportFragmentManager(), "unprocessableEntityDialog");
                    } else return;
                }
            }
        });
        // Deleting a history row removes it from stored recents for the current manufacturer,
        // reloads the adapter from stored history and reopens the dropdown so the shortened list
        // stays visible.
        this.historySubscription = this.suggestionAdapter.deleteClicks.subscribe(new ActionCallback<Object>() {
            public void call(Object value) {
                String serial = (String) value;
                ServiceLocator.get(AppPreferences.class).removeRecentEntry(EntitlementSearchFragment.this.getActivity(), serial, EntitlementSearchFragment.this.manufacturerInfo.getManufacturerKey());
                EntitlementSearchFragment.this.suggestionAdapter.setItems(WarrantySearchHelper.getSearchHistory(EntitlementSearchFragment.this.hostActivity, EntitlementSearchFragment.this.manufacturerInfo.getManufacturerKey()));
                EntitlementSearchFragment.this.searchInput.showDropDown();
            }
        });
        // Picking a history row looks up the stored last name using the raw value, prefix
        // included, before any "Scan:" prefix is stripped from the serial. The row is then marked
        // as a barcode search.
        this.scanSubscription = this.suggestionAdapter.itemClicks.subscribe(new ActionCallback<Object>() {
            public void call(Object value) {
                String serialNumber = (String)value;
                String lastName = searchHistoryStore.getModelNameByNumber(EntitlementSearchFragment.this.getActivity(), serialNumber);
                if (serialNumber.contains("Scan:")) {
                    serialNumber = serialNumber.replace("Scan:", "");
                    searchType = ScanSource.BARCODE;
                }

                EntitlementSearchFragment.this.searchInput.setText(serialNumber);
                EntitlementSearchFragment.this.lastNameInput.setText(lastName);
                EntitlementSearchFragment.this.lastNameInput.requestFocus();

                // Places the cursor after the filled-in last name so the user can keep typing.
                EntitlementSearchFragment.this.lastNameInput.setSelection(EntitlementSearchFragment.this.lastNameInput.getText().length());
            }
        });
    }

    /**
     * Adapts loadBranchInfo to a Unit-returning form for the manufacturer picker callback, and
     * returns null as its result.
     */
    private Unit onBranchInfoLoaded(DataBranchInformation it) {
        loadBranchInfo(it);
        return null;
    }

    /**
     * Receives the California flag that updateBranchInfo derives from the branch information.
     */
    private Unit setInCalifornia(Boolean it) {
        this.inCalifornia = it;
        return null;
    }

    /**
     * Runs in onPause and depends on subscribeEvents having set these fields in the matching
     * onResume. A null field here would throw NullPointerException.
     */
    private void unsubscribeEvents() {
        entitlementSubscription.unsubscribe();
        messageSubscription.unsubscribe();
        validationSubscription.unsubscribe();
        failureSubscription.unsubscribe();
    }

    /**
     * The item chosen in the selection dialog becomes the last argument of
     * requestWarrantyBySerial. The other arguments are the listener, both inputs, serialNumber
     * from the fragment arguments (null when there were none) and the first element of
     * AppSettings.carrierPair.
     */
    private Function1<String, Unit> createSelectionCallback() {
        return new Function1<String, Unit>() {
            @Override
            public Unit invoke(String value) {
                WarrantySearchHelper.requestWarrantyBySerial(EntitlementSearchFragment.this.listener, EntitlementSearchFragment.this.searchInput, EntitlementSearchFragment.this.serialNumber, EntitlementSearchFragment.this.lastNameInput, AppSettings.carrierPair.first, value);
                return null;
            }
        };
    }

    /**
     * Finds, styles and wires every widget inside rootView, so it must run after inflation. It
     * finishes by applying the current branch information.
     */
    private void initViews() {
        EntitlementSearchViews.setUpHeader(this.hostActivity, this.rootView);
        this.resultTitle = rootView.findViewById(ViewIds.resultTitle);
        this.resultPanel = rootView.findViewById(ViewIds.resultPanel);
        this.resultTitle.setTypeface(FontLoader.getRegularFont(getActivity()));
        // Hides the secondary view of the result panel, so only the title is shown there.
        this.resultPanel.findViewById(ViewIds.resultSecondaryView).setVisibility(View.GONE);
        this.dropdownContainer = rootView.findViewById(ViewIds.dropdownContainer);
        this.firstLabel = rootView.findViewById(ViewIds.firstLabel);
        firstLabel.setTypeface(FontLoader.getRegularFont(getActivity()));
        this.secondLabel = rootView.findViewById(ViewIds.secondLabel);
        secondLabel.setTypeface(FontLoader.getRegularFont(getActivity()));
        this.instructionText = rootView.findViewById(ViewIds.instructionText);
        instructionText.setTypeface(EntitlementSearchViews.getBoldFont(this.hostActivity));
        this.subtitleText = rootView.findViewById(ViewIds.subtitleText);
        subtitleText.setTypeface(FontLoader.getRegularFont(getActivity()));
        this.closeResultButton = rootView.findViewById(ViewIds.closeResultButton);
        this.closeResultButton.setOnClickListener(this.closeClickListener);

        this.headerLabel = rootView.findViewById(ViewIds.headerLabel);
        EntitlementSearchViews.styleHeaderLabel(this.hostActivity, this.headerLabel);
        this.headerLabel.setTypeface(FontLoader.getRegularFont(getActivity()));
        this.lastNameInput = rootView.findViewById(ViewIds.lastNameInput);
        lastNameInput.setTypeface(FontLoader.getRegularFont(getActivity()));
        this.cameraButton = rootView.findViewById(ViewIds.cameraButton);
        this.cameraButton.setOnClickListener(this.cameraClickListener);

        this.flashButton = rootView.findViewById(ViewIds.flashButton);
        this.flashButton.setOnClickListener(this.flashClickListener);

        this.clearSearchButton = rootView.findViewById(ViewIds.clearSearchButton);
        // Clearing the text fires the text watcher, which disables search, hides this button and
        // shows the camera and flash buttons again.
        this.clearSearchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EntitlementSearchFragment.this.searchInput.setText("");
            }
        });

        this.searchInput = rootView.findViewById(ViewIds.searchInput);
        searchInput.setTypeface(FontLoader.getRegularFont(getActivity()));
        // With a threshold of 1000 characters, typing never opens the suggestion dropdown by
        // filtering. The dropdown is opened explicitly by the touch listener and the text watcher.
        searchInput.setThreshold(1000);

        // Touching the empty field opens the history dropdown when the adapter has entries.
        // Returning false lets the normal touch handling (focus, cursor) continue.
        searchInput.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (EntitlementSearchFragment.this.searchInput.getText().length() == 0 && EntitlementSearchFragment.this.suggestionAdapter.getCount() > 0) {
                    EntitlementSearchFragment.this.searchInput.showDropDown();
                }
                return false;
            }
        });

        EntitlementSearchViews.setUpInstructionTexts(getActivity(), instructionText, subtitleText);
        searchInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Empty text disables search and shows the camera and flash buttons. Non-empty text
            // closes the dropdown, enables search and shows the clear button instead.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    // Reopens the dropdown only while the field is being filled from a dropdown
                    // completion.
                    if (EntitlementSearchFragment.this.searchInput.isPerformingCompletion()) {
                        EntitlementSearchFragment.this.searchInput.showDropDown();
                    }
                    EntitlementSearchFragment.this.searchButton.setEnabled(false);
                    EntitlementSearchFragment.this.clearSearchButton.setVisibility(View.GONE);
                    EntitlementSearchFragment.this.cameraButton.setVisibility(View.VISIBLE);
                    EntitlementSearchFragment.this.flashButton.setVisibility(View.VISIBLE);
                } else {
                    EntitlementSearchFragment.this.searchInput.dismissDropDown();
                    EntitlementSearchFragment.this.searchButton.setEnabled(true);
                    EntitlementSearchFragment.this.clearSearchButton.setVisibility(View.VISIBLE);
                    EntitlementSearchFragment.this.cameraButton.setVisibility(View.GONE);
                    EntitlementSearchFragment.this.flashButton.setVisibility(View.GONE);
                }
                // BARCODE survives a change only when it is already set and the new length equals
                // barcodeLength. Every other change sets STANDARD.
                if (EntitlementSearchFragment.this.searchType != ScanSource.BARCODE || EntitlementSearchFragment.this.barcodeLength != s.toString().length())
                    EntitlementSearchFragment.this.searchType = ScanSource.STANDARD;
                else
                    EntitlementSearchFragment.this.searchType = ScanSource.BARCODE;
            }
        });

        // Both fields submit through onSearchKey, so pressing Enter in either one starts the same
        // search.
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return EntitlementSearchFragment.this.onSearchKey(keyCode, event);
            }
        });
        lastNameInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return EntitlementSearchFragment.this.onSearchKey(keyCode, event);
            }
        });

        lastNameInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Shows the clear button once the last name has text. The button's own click handler
            // is what hides it again.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() > 0) EntitlementSearchFragment.this.clearLastNameButton.setVisibility(View.VISIBLE);
            }
        });

        // The button is assigned after its text watcher is attached, which is safe because the
        // watcher fires only on later edits.
        clearLastNameButton = rootView.findViewById(ViewIds.clearLastNameButton);
        clearLastNameButton.setVisibility(View.GONE);
        clearLastNameButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EntitlementSearchFragment.this.lastNameInput.setText("");
                EntitlementSearchFragment.this.clearLastNameButton.setVisibility(View.GONE);
            }
        });

        searchInput.setAdapter(this.suggestionAdapter);
        this.searchButton = rootView.findViewById(ViewIds.searchButton);
        searchButton.setTypeface(FontLoader.getRegularFont(getActivity()));
        searchButton.setEnabled(false);
        searchButton.setOnClickListener(this.searchClickListener);

        // Branch information is read once from the use case and applied right away. The picker's
        // callback reapplies the same captured value rather than reading it again.
        DataBranchInformation branchInfo = ServiceLocator.get(BranchInfoUseCase.class).value();
        EntitlementSearchViews.setUpManufacturerPicker(this.hostActivity, this.rootView, this.manufacturerInfo, this.suggestionAdapter, this.searchHistoryStore, this.dropdownContainer, searchInput, () -> onBranchInfoLoaded(branchInfo));
        loadBranchInfo(branchInfo);
    }

    /**
     * Both setText calls fire their text watchers, which disables the search button again.
     */
    private void clearInputs() {
        this.searchInput.setText("");
        this.lastNameInput.setText("");
    }
    private void hideLoading(){
        ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
    }
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideResultPanel();
        }
    };

    /**
     * Without camera permission, this click only requests it with code 4, and the scanner does not
     * start. With permission, the scanner starts at once.
     */
    private View.OnClickListener cameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Check if the permission has been granted yet
            if (ContextCompat.checkSelfPermission(EntitlementSearchFragment.this.getActivity(),
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // We must request the permission
                ActivityCompat.requestPermissions(EntitlementSearchFragment.this.getActivity(),
                        new String[]{Manifest.permission.CAMERA},
                        4);
            } else {
                // We have permission. Go ahead and launch the camera activity
                launchScanner();
                // Set after launchScanner so that the onPause caused by the scanner activity
                // leaves the flashlight on.
                cameraLaunched = true;
            }
        }
    };

    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Hides the soft keyboard before the search starts.
            InputMethodManager imm =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            EntitlementSearchViews.submitSearch(
                    EntitlementSearchFragment.this.hostActivity,
                    EntitlementSearchFragment.this.manufacturerInfo.getManufacturerKey(),
                    EntitlementSearchFragment.this.searchInput,
                    EntitlementSearchFragment.this.searchType,
                    EntitlementSearchFragment.this.suggestionAdapter,
                    EntitlementSearchFragment.this.listener,
                    EntitlementSearchFragment.this.flashEnabled,
                    EntitlementSearchFragment.this.flashButton,
                    EntitlementSearchFragment.this.resultPanel,
                    EntitlementSearchFragment.this.lastNameInput,
                    EntitlementSearchFragment.this.inCalifornia
            );
        }
    };

    /**
     * When the flashlight is on, resetFlashLight is called with true to turn it off and update the
     * button. When it is off, the flag store turns it on and the button shows the on icon. Either
     * way, the local flag is flipped afterwards.
     */
    private View.OnClickListener flashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Toggle the flashlight
            if(EntitlementSearchFragment.this.flashEnabled) {
                WarrantySearchHelper.resetFlashLight(EntitlementSearchFragment.this.hostActivity, true, EntitlementSearchFragment.this.flashButton);
            } else {
                ServiceLocator.get(FlagStore.class).setFlashlight(EntitlementSearchFragment.this.getActivity(), true);
                EntitlementSearchFragment.this.flashButton.setImageResource(DrawableIds.flashOnIcon);
            }
            EntitlementSearchFragment.this.flashEnabled = !EntitlementSearchFragment.this.flashEnabled;
        }
    };

    /**
     * Consumes only the key-down of Enter, and only while the search button is enabled, meaning
     * the serial field is non-empty. Key-up and every other key return false, so the field handles
     * them normally.
     */
    private boolean onSearchKey(int keyCode, KeyEvent event) {
        // If the event is a key-down event on the "enter" button and a search is possible
        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                (keyCode == KeyEvent.KEYCODE_ENTER) &&
                EntitlementSearchFragment.this.searchButton.isEnabled()) {
            // Perform action on key press
            EntitlementSearchViews.submitSearch(
                    EntitlementSearchFragment.this.hostActivity,
                    EntitlementSearchFragment.this.manufacturerInfo.getManufacturerKey(),
                    EntitlementSearchFragment.this.searchInput,
                    EntitlementSearchFragment.this.searchType,
                    EntitlementSearchFragment.this.suggestionAdapter,
                    EntitlementSearchFragment.this.listener,
                    EntitlementSearchFragment.this.flashEnabled,
                    EntitlementSearchFragment.this.flashButton,
                    EntitlementSearchFragment.this.resultPanel,
                    EntitlementSearchFragment.this.lastNameInput,
                    EntitlementSearchFragment.this.inCalifornia
            );
            return true;
        }
        return false;
    }

    /**
     * Passes the root view, current manufacturer key and branch information to updateBranchInfo,
     * and stores the flag it reports through setInCalifornia.
     */
    private void loadBranchInfo(DataBranchInformation branchInfo) {
        EntitlementSearchViews.updateBranchInfo(this.rootView, this.manufacturerInfo.getManufacturerKey(), branchInfo, it -> {
            EntitlementSearchFragment.this.setInCalifornia(it);
            return null;
        });
    }

    /**
     * Reuses the result panel that initViews trimmed to its title, making it visible with the
     * message.
     */
    private void showResultTitle(String title) {
        this.resultTitle.setText(title);
        this.resultPanel.setVisibility(View.VISIBLE);
    }

    private void showLoading(){
        ServiceLocator.get(EntitlementPopUpController.class).showWaiting(getActivity());
    }

    /**
     * Read by onCreateView to inflate this screen.
     */
    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentEntitlementSearch;
    }

    private void hideResultPanel(){
        this.resultPanel.setVisibility(View.GONE);
    }
    /**
     * Only resultCode is checked, and data is read without a null check. Any activity result
     * returning RESULT_OK is therefore treated as a scan carrying "text_result".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The scan result is returned when the barcode activity finishes
        if (resultCode == Activity.RESULT_OK) {
            // Pull out the result from the barcode scan activity
            String result = data.getStringExtra("text_result");

            // Apply any rules defined for this barcode result
            String scanResult = ServiceLocator.get(BarcodeRulesController.class).resolveRuleValue(result);

            // Save the search type so that when we fire off the search button we know where the searched serial came from
            this.searchType = ScanSource.BARCODE;

            // Save the length of the text field so when it changes we can tell if the barcode was changed
            this.barcodeLength = scanResult.length();

            // Set the text in the text box (will trigger the necessary widgets onTextChanged handler)
            this.searchInput.setText(scanResult);
            // setText has already fired the watcher with non-empty text, which showed the clear
            // button. Hiding it here leaves a scanned value without the clear button. The type and
            // length were stored first so the watcher keeps BARCODE: for a resolved value
            // "ABC123", barcodeLength is 6, the new length is 6, and searchType stays BARCODE.
            this.clearSearchButton.setVisibility(View.GONE);
            this.lastNameInput.requestFocus();
        }
    }
    /**
     * Sets defaults and captures the host activity. The host must implement ValidationListener, or
     * the cast throws ClassCastException. The manufacturer key comes from the stored brand
     * history, and the suggestion adapter starts with that manufacturer's saved searches, built on
     * the application context.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.flashEnabled = false;
        this.barcodeLength = 0;
        this.searchType = ScanSource.STANDARD;
        this.inCalifornia = false;
        this.cameraLaunched = false;
        this.hostActivity = this.getActivity();
        this.searchHistoryStore = ServiceLocator.get(AppPreferences.class);
        String detailManufacturerKey = searchHistoryStore.getHistoryWarrantyBrandSearch(this.hostActivity);
        this.manufacturerInfo = new ManufacturerSelector(detailManufacturerKey, new ArrayList<>(), this.spinner);
        EntitlementSearchViews.initManufacturer(detailManufacturerKey, this.manufacturerInfo);
        this.validationListener = (ValidationListener)this.hostActivity;

        Subject2<Object> subscriptionResult = Subject2.create();
        this.resultSubject = subscriptionResult;
        Subject2.create();
        this.suggestionAdapter = new SuggestionAdapter(this.getActivity().getApplicationContext(), LayoutIds.historyItem, ViewIds.historyItemText, WarrantySearchHelper.getSearchHistory(this.hostActivity, this.manufacturerInfo.getManufacturerKey()));

        this.warrantyApi = ServiceLocator.get(SearchController.class);

        this.listener=this;

    }

    /**
     * Inflates the layout and wires the views. When arguments are present, it immediately searches
     * for "serialNumberFromProductSearch" with the current manufacturer and search type, which is
     * still STANDARD from onCreate. It then hides the result panel and shows the flash button, in
     * its off icon, only if a flashlight is available.
     */
    @Override
    public View onCreateView(LayoutInflater LayoutInflaterObj, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = LayoutInflaterObj.inflate(getLayoutId(), container, false);
        this.initViews();
        if(this.getArguments() != null) {
            Bundle args = getArguments();
            this.serialNumber = args.getString("serialNumberFromProductSearch");
            args.getBoolean("warrantyFromProductSearch");
            String detailManufacturerKey = this.manufacturerInfo.getManufacturerKey();
            WarrantySearchHelper.searchByManufacturer(this.hostActivity, detailManufacturerKey, this.serialNumber, this.searchType.toString(), this.suggestionAdapter, this.listener);
        }
        hideResultPanel();
        if(!ServiceLocator.get(FlagStore.class).hasFlashlight()){
            flashButton.setVisibility(View.GONE);
        } else {
            flashButton.setVisibility(View.VISIBLE);
            flashButton.setImageResource(DrawableIds.flashOffIcon);
        }
        return this.rootView;
    }

    /**
     * Turns the flashlight off unless the scanner caused this pause, cancels the controller stream
     * subscriptions, and reports onSuccess with "entitlementSearch" to the host.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Reset the flashlight unless the scanner was launched
        if (!cameraLaunched) {
            WarrantySearchHelper.resetFlashLight(this.hostActivity, this.flashEnabled, this.flashButton);
            this.flashEnabled = false;
        }

        this.unsubscribeEvents();
        this.validationListener.onSuccess("entitlementSearch");
    }

    /**
     * Resubscribes, reapplies the flag store's own flashlightOn value, clears cameraLaunched so
     * the next ordinary pause resets the flashlight, reports onFailure with "entitlementSearch" to
     * the host, and records the "Warranty Search" screen view.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.subscribeEvents();
        ServiceLocator.get(FlagStore.class).setFlashlight(this.getActivity(), ServiceLocator.get(FlagStore.class).flashlightOn);
        // Reset the camera launch flag
        this.cameraLaunched = false;

        this.validationListener.onFailure("entitlementSearch");

        Analytics.trackScreen("Warranty Search");
    }

    /**
     * The waiting popup shown here is dismissed by whichever handler in subscribeEvents receives
     * the outcome.
     */
    @Override
    public void onFormSubmit(Map<String, String> formData) {
        this.showLoading();
        this.warrantyApi.searchEntitlement(formData);
    }
    /**
     * Does nothing when detached. Otherwise it starts the scanner for a result with code 4 and a
     * "Warranty Scan" analytics name, and the scanned text arrives in onActivityResult.
     */
    public void launchScanner() {
        if (getActivity() != null) {
            Intent intent = ServiceLocator.get(AppNavigator.class).scannerIntent(getActivity());

            intent.putExtra("SCREEN_NAME_FOR_ANALYTICS", "Warranty Scan");
            startActivityForResult(intent, 4);
        }
    }
}
