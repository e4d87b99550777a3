/*
 * Shows branches near the user or near the preferred branch in a list, loading them through the
 * shared BranchRepository and reacting to its success and failure streams. onResume subscribes the
 * handlers and calls loadBranches, which either fetches the preferred branch (whose success
 * handler then searches around a location) or searches directly; lookupSuccessHandler then fills
 * the list through a BranchAdapter2. The listMode field, set by showResults, the adapter's mode
 * changes and taps, decides whether a tap opens branch details or makes the tapped branch the
 * preferred one. onPause unsubscribes every stream again.
 */
package com.lornelix.presentation.coreFragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import logging.Logger;

import app.locator.ServiceLocator;

import com.es.CEdev.framework.BaseFragment;
import com.selveno.domain.models.branchInformation.DataBranchInformation;

import app.contractor.web.FontLoader;
import app.contractor.web.LoadingIndicator;
import app.contractor.web.LocationProvider;

import app.contractor.BranchRepository;
import app.contractor.ContractorAssistController;
import app.contractor.EntitlementPopUpController;
import app.contractor.SearchController;

import app.supersedes.BranchAdapter2;

import api.ValidationListener;

import ui.AppNavigator;

import analytics.Analytics;

import callbacks.ActionCallback;

import rx.Subscription;

import resources.ViewIds;
import resources.LayoutIds;
import resources.StringIds;

import java.util.ArrayList;

public class BranchLookupFragment extends BaseFragment {
  /**
   * MODE_LOOKUP and MODE_CHANGE_BRANCH are the two values stored in listMode; branchChangeHandler
   * also compares the adapter's reported int mode against MODE_LOOKUP.
   */
  private static final int MODE_LOOKUP = 256;
  /**
   * Compared with the "branchLookupSettings" argument in onCreateView; a match forces
   * change-branch mode.
   */
  private static final int SETTINGS_CHANGE_BRANCH = 111;
  private static final int MODE_CHANGE_BRANCH = 512;
  /**
   * Set true in onCreate and applySelectedBranch; onResume reloads branches only while it is true.
   */
  public boolean initialized;
  /**
   * Chooses RESULT_OK over RESULT_CANCELED when a change-branch tap closes the activity; it turns
   * true only after a tap that saved a branch.
   */
  private boolean branchChanged;
  private Context appContext;
  private View rootView;
  private EntitlementPopUpController loadingOverlay;
  public DataBranchInformation selectedBranch;
  public int listMode;
  public LinearLayout errorLayout;
  public TextView errorText;
  public ListView branchListView;
  public BranchRepository branchRepository;
  public LoadingIndicator loadingIndicator;
  public BranchAdapter2 branchAdapter;
  private Subscription lookupSubscription;
  private Subscription lookupFailureSubscription;
  private Subscription preferredBranchSubscription;
  private Subscription preferredBranchFailureSubscription;
  private Subscription refreshSubscription;
  private Typeface typeface;
  private LocationProvider locationProvider;
  /**
   * Read from the "closeOnResultKey" argument; when true, a change-branch tap finishes the
   * activity instead of returning to lookup mode and reloading.
   */
  public boolean closeOnResult = false;
  /**
   * Holds the "branchLookupModeKey" argument; showResults enters change-branch mode only for
   * "branchLookupChangeBranch" (case ignored) and lookup mode for any other value, including the
   * default "".
   */
  private String lookupMode;
  private boolean changeBranchMode;
  private Logger logger;
  private ValidationListener host;
  private ContractorAssistController preferredBranchStore;
  public ImageButton closeButton;

  /**
   * Receives the preferred branch from the repository, passes it through updateBranch, saves its
   * id as preferred (only in lookup mode, see saveLookupBranch), then searches branches around
   * getSearchLocation so that lookupSuccessHandler receives the list.
   */
  private ActionCallback<Object> preferredBranchSuccessHandler = new ActionCallback<Object>() {
    @Override
    public void call(Object json) {
      selectedBranch = null;
      selectedBranch = (DataBranchInformation) json;

      selectedBranch = branchRepository.updateBranch(selectedBranch);
      saveLookupBranch(String.valueOf(selectedBranch.branchId));

      // The pair's first element carries a latitude and its second a longitude, matching the (lat,
      // lng) order of searchBranchesAt.
      Pair coords = getSearchLocation();
      searchBranchesAt((double) coords.first, (double) coords.second);
      logger.log("BranchLookupFragment", 'd', "preferredBranchSuccessHandler");
    }
  };

  /**
   * Expects a String payload, which is shown as the error text after the loading overlay is
   * dismissed.
   */
  private ActionCallback<Object> preferredBranchFailureHandler = new ActionCallback<Object>() {
    @Override
    public void call(Object json) {
      setLoading(false);
      errorLayout.setVisibility(View.VISIBLE);
      String message = (String) json;
      errorText.setText(message);
      logger.log("BranchLookupFragment", 'e', "preferredBranchFailureHandler " + message, true);
    }
  };

  private ActionCallback<Object> refreshHandler = new ActionCallback<Object>() {
    @Override
    public void call(Object json) {
      ServiceLocator.get(BranchRepository.class).refresh();
    }
  };

  /**
   * The payload is cast to a branch list and passed through prepareBranchList; only a non-empty
   * result replaces the adapter and applies the mode, so an empty result leaves the list as it was
   * and shows no error.
   */
  private ActionCallback<Object> lookupSuccessHandler = new ActionCallback<Object>() {
    @Override
    public void call(Object json) {
      setLoading(false);
      ArrayList<DataBranchInformation> branches = (ArrayList<DataBranchInformation>) json;

      branches = branchRepository.prepareBranchList(branches);

      if (branches.size() > 0) {
        branchAdapter = new BranchAdapter2(rootView.getContext(), LayoutIds.branch_list_item, branches,
            false);
        // The new adapter starts with the current selectedBranch, and its mode changes feed
        // branchChangeHandler.
        branchAdapter.selectedBranch = selectedBranch;
        branchAdapter.modeChanges.subscribe(branchChangeHandler);
        branchListView.setAdapter(branchAdapter);
        showResults();
      }
      logger.log("BranchLookupFragment", 'd', "lookupSuccessHandler");
    }
  };

  /**
   * Unlike the preferred-branch failure, this payload is an Exception whose message is displayed.
   */
  private ActionCallback<Object> lookupFailureHandler = new ActionCallback<Object>() {
    @Override
    public void call(Object o) {
      setLoading(false);
      errorLayout.setVisibility(View.VISIBLE);
      String message = ((Exception) o).getMessage();
      errorText.setText(message);
      logger.log("BranchLookupFragment", 'e', "lookupFailureHandler " + message, true);
    }
  };

  /**
   * Mirrors the adapter's mode into listMode; if the adapter returns to lookup mode while the
   * fragment was opened for changing the branch, the activity finishes with RESULT_CANCELED.
   */
  private ActionCallback branchChangeHandler = new ActionCallback() {
    @Override
    public void call(Object data) {
      int mode = (int) data;
      listMode = mode;
      if (mode == MODE_LOOKUP && changeBranchMode) {
        finishWithCancel();
      }
    }
  };

  private void finishWithCancel() {
    Intent data = new Intent();
    getActivity()
        .setResult(Activity.RESULT_CANCELED, data);
    getActivity().finish();
  }

  public static BranchLookupFragment newInstance(Bundle args) {
    BranchLookupFragment fragment = new BranchLookupFragment();
    fragment.setArguments(args);
    return fragment;
  }

  private void showResults() {
    if (lookupMode.equalsIgnoreCase("branchLookupChangeBranch")) {
      enterChangeBranchMode();
    } else {
      enterLookupMode();
    }
    // Resets the scroll so the new results show from the top.
    branchListView.scrollTo(0, 0);
  }

  /**
   * enters the mode in which tapping a branch selects it
   */
  private void enterChangeBranchMode() {
    listMode = MODE_CHANGE_BRANCH;
    branchAdapter.setChangeBranchMode(true);
  }

  /**
   * enters the mode in which tapping a branch opens its details
   */

  private void enterLookupMode() {
    listMode = MODE_LOOKUP;
    branchAdapter.setChangeBranchMode(false);
    setLoading(false);
  }

  @Override
  protected int getLayoutResId() {
    return LayoutIds.fragment_branchlookup;
  }

  private void applyTypeface() {
    errorText.setTypeface(typeface);
  }

  private void bindViews() {
    errorLayout = (LinearLayout) rootView.findViewById(ViewIds.layout_error_box);
    errorLayout.setVisibility(View.GONE);
    errorText = (TextView) rootView.findViewById(ViewIds.text_error);
    errorText.setText(getResources().getString(StringIds.branchDataErrorMessage));
    closeButton = (ImageButton) rootView.findViewById(ViewIds.button_close);
    closeButton.setOnClickListener(closeErrorClickListener);
  }

  private void setupList() {
    branchListView = (ListView) rootView.findViewById(ViewIds.list_branches);

    branchListView
        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            hideKeyboard();
            // the item index is one less than the list position
            DataBranchInformation selectedBranch =
                (DataBranchInformation) branchListView.getAdapter().getItem(i - 1);
            // MODE_LOOKUP opens the details screen for the tapped branch; MODE_CHANGE_BRANCH saves
            // it as selected and preferred.
            switch (listMode) {
              case MODE_LOOKUP:
                Intent details = ServiceLocator
                    .get(AppNavigator.class).branchInformationIntent(appContext);
                details.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                details.putExtra("currentFragment", "branchDetails");
                details.putExtra("branchDetailsData", selectedBranch);
                startActivity(details);
                break;
              case MODE_CHANGE_BRANCH:
                // A tap at position 0 saves nothing, so branchChanged keeps its earlier value and
                // decides the result code below.
                if (i != 0) {
                  branchRepository.setSelectedBranch(selectedBranch);
                  preferredBranchStore.setPreferredBranchId(selectedBranch.branchId);
                  applySelectedBranch(selectedBranch);
                  branchChanged = true;
                }
                if (closeOnResult) {
                  Intent data = new Intent();
                  data.putExtra("changedBranchName", selectedBranch.branchName);
                  getActivity()
                      .setResult(branchChanged ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                          data);
                  getActivity().finish();
                } else {
                  // Returning to lookup mode and reloading takes the preferred-branch path of
                  // loadBranches, which now uses the branch just saved.
                  enterLookupMode();
                  loadBranches();
                }
            }
          }
        });
  }

  /**
   * subscribes to branch responses
   */

  private void subscribe() {
    // Called from onResume and undone in onPause, so the handlers stay detached from the
    // repository streams while the fragment is paused.
    lookupSubscription =
        branchRepository.lookupSuccess.subscribe(lookupSuccessHandler);
    lookupFailureSubscription =
        branchRepository.lookupFailure.subscribe(lookupFailureHandler);
    preferredBranchFailureSubscription =
        branchRepository.preferredBranchFailure.subscribe(preferredBranchFailureHandler);
    preferredBranchSubscription = branchRepository.preferredBranchSuccess.subscribe(preferredBranchSuccessHandler);
    refreshSubscription = branchRepository.refreshRequests.subscribe(refreshHandler);
  }

  /**
   * unsubscribes from branch responses
   */

  private void unsubscribe() {
    // The null checks cover an onPause with no earlier subscribe.
    if (preferredBranchSubscription != null) {
      preferredBranchSubscription.unsubscribe();
    }

    if (preferredBranchFailureSubscription != null) {
      preferredBranchFailureSubscription.unsubscribe();
    }

    if (lookupFailureSubscription != null) {
      lookupFailureSubscription.unsubscribe();
    }

    if (lookupSubscription != null) {
      lookupSubscription.unsubscribe();
    }

    if (refreshSubscription != null) {
      refreshSubscription.unsubscribe();
    }
  }

  /**
   * Picks one of three sources: a preferred branch plus location permission uses the repository's
   * stored coordinates; a preferred branch without permission uses that branch's own coordinates;
   * no preferred branch searches directly, at the repository coordinates if permission exists or
   * else at a fixed point.
   */
  private void loadBranches() {
    setLoading(true);
    boolean preferred = branchRepository.hasPreferredBranch();
    boolean hasLocation = locationProvider.hasLocationPermission();

    if (preferred && hasLocation) {
      branchRepository.fetchPreferredBranch(branchRepository.getPreferredBranchId(), branchRepository.latitude, branchRepository.longitude);
    } else if (preferred && !hasLocation) {
      DataBranchInformation selectedBranch = branchRepository.getPreferredBranch();
      branchRepository.fetchPreferredBranch(selectedBranch.branchId, selectedBranch.latitude, selectedBranch.longitude);
    } else {
      if (hasLocation) {
        searchBranchesAt(branchRepository.latitude, branchRepository.longitude);
      } else {
        // default location when none is known
        searchBranchesAt(28.569604, -81.423424);
      }
    }
  }

  /**
   * Writes the preferred id only in lookup mode; in change-branch mode the click path writes it
   * instead.
   */
  private void saveLookupBranch(String selectedBranch) {
    if (listMode == MODE_LOOKUP) {
      preferredBranchStore.setPreferredBranchId(selectedBranch);
    }
  }

  /**
   * makes the call to search for branches given lat/lng
   */
  public void searchBranchesAt(double lat, double lng) {
    setLoading(true);
    branchRepository.searchBranches(lat, lng, 15);
  }

  public void showNoBranches() {
    errorText.setText(appContext.getResources().getString(StringIds.DataNoBranchesFoundErrorMsg));
    errorLayout.setVisibility(View.VISIBLE);
  }

  /**
   * True shows the overlay over the current activity; false dismisses whichever overlay is
   * showing.
   */
  public void setLoading(Boolean isLoading) {
    if (isLoading) {
      loadingOverlay.showWaiting(getActivity());
    } else {
      loadingOverlay.dismissCurrentWaiting();
    }
  }

  private View.OnClickListener closeErrorClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      errorLayout.setVisibility(View.GONE);
    }
  };

  /**
   * puts the selected branch into memory, saves it as the preferred branch and notifies listeners
   *
   * @param branch - {@link DataBranchInformation}
   */
  private void applySelectedBranch(DataBranchInformation branch) {
    // Marks the fragment initialized so the next onResume reloads, and emits true on
    // branchChangeSubject so other subscribers learn the branch changed.
    initialized = true;
    branchRepository.setSelectedBranch(branch);
    preferredBranchStore.setPreferredBranchId(branch.branchId);
    loadingIndicator.onAction();
    branchRepository.branchChangeSubject.onNext(true);
  }

  /**
   * hides the android keyboard
   */
  private void hideKeyboard() {
    InputMethodManager keyboard =
        (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    keyboard.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
  }

  /**
   * Uses the last known location when one exists, otherwise the preferred branch's coordinates; in
   * both cases the pair is (latitude, longitude).
   */
  private Pair<Double, Double> getSearchLocation() {
    double lon;
    double lat;

    Location current = ServiceLocator.get(LocationProvider.class).getLastLocation();
    if (current != null) {
      lon = current.getLatitude();
      lat = current.getLongitude();
    } else {
      lon = branchRepository.getPreferredBranch().latitude;
      lat = branchRepository.getPreferredBranch().longitude;
    }

    return new Pair<>(lon, lat);
  }

  /**
   * Searches at the last known location; when none exists it shows the no-GPS message without
   * starting a search or the loading overlay.
   */
  public View.OnClickListener useCurrentLocationListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      Location location = ServiceLocator.get(LocationProvider.class).getLastLocation();
      if (location != null) {
        searchBranchesAt(location.getLatitude(), location.getLongitude());
      } else {
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(appContext.getResources().getString(StringIds.branchNoGPSFound));
      }
    }
  };

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);

    appContext = getActivity().getApplicationContext();
    // The cast requires the hosting activity to implement ValidationListener, otherwise it throws
    // ClassCastException.
    host = (ValidationListener) getActivity();

    Typeface type = FontLoader.getRegularFont(getActivity());
    typeface = FontLoader.getBoldFontDefault(getActivity());

    preferredBranchStore = ServiceLocator
        .get(ContractorAssistController.class);

    logger = ServiceLocator.get(Logger.class);
    branchRepository = ServiceLocator.get(BranchRepository.class);
    SearchController searchController = ServiceLocator.get(SearchController.class);
    locationProvider = ServiceLocator.get(LocationProvider.class);
    loadingOverlay = ServiceLocator.get(EntitlementPopUpController.class);

    // Set here so the first onResume loads branches.
    initialized = true;
    branchChanged = false;
    new ArrayList<>();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    Bundle extras = getArguments();
    if (extras != null) {
      closeOnResult = extras.getBoolean("closeOnResultKey", false);
      lookupMode = extras.getString("branchLookupModeKey", "");
      int lookupSetting = extras.getInt("branchLookupSettings", 0);

      // For example, arguments with branchLookupSettings 111 enter change-branch mode whatever
      // branchLookupModeKey says.
      if (lookupSetting == SETTINGS_CHANGE_BRANCH) {
        changeBranchMode = true;
        lookupMode = "branchLookupChangeBranch";
      }
    }
    rootView = inflater.inflate(getLayoutResId(), container, false);
    logger = ServiceLocator.get(Logger.class);

    // bindViews must run first, since applyTypeface and the handlers use the error views it looks
    // up.
    bindViews();
    setupList();
    applyTypeface();

    return rootView;
  }

  @Override
  public void onPause() {
    super.onPause();
    unsubscribe();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reports this fragment's tag to the host through onFailure on every resume.
    host.onFailure(getTag());
    // Subscribing before loadBranches ensures the responses triggered by the load reach the
    // handlers.
    subscribe();
    if (initialized) {
      loadBranches();
    }

    // Re-attaches the adapter built before a pause so the earlier results show while the reload
    // runs.
    if (branchAdapter != null && branchListView != null) {
      branchListView.setAdapter(branchAdapter);
    }

    Analytics.trackScreen("Branch Results");
  }
}
