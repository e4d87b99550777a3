/*
 * Shows a branch card whose pager holds the user's current branch and, when it differs or is
 * closer, the nearest branch. The constructor finds the views, sets up the pager and tab strip,
 * and then either starts a load or shows the no-branch dialog. loadBranches subscribes to the
 * repository relays for nearest branches, current branch, no branch and loading, and then fires
 * the fetch requests whose results arrive through those relays. subscribe reacts to location
 * changes and branch selection. Every relay callback cancels its own subscription, and
 * updateCurrentTab and updateNearestTab feed the pager adapter before refreshTabs re-syncs
 * visibility and tab views.
 */
package app.stock.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.locator.ServiceLocator;
import callbacks.ActionCallback;
import ui.AppNavigator;

import app.contractor.BranchRepository;
import app.contractor.web.AppUtils;
import app.contractor.web.FontLoader;
import app.contractor.web.LocationProvider;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.es.CEdev.adapters.cards.NearestBranchCardViewTab;
import com.es.CEdev.adapters.cards.WrapContentHeightViewPager;
import com.es.CEdev.coreFragments.NoActiveBranchDialog;
import com.google.android.material.tabs.TabLayout;
import com.selveno.domain.models.branchInformation.DataBranchInformation;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class BranchTabsViewHolder extends RecyclerView.ViewHolder {

  private LinearLayout headerContainer;
  public BranchRepository viewModel;
  private LocationProvider permissionChecker;
  private Activity activity;
  private TabPagerAdapter pagerAdapter;
  private WrapContentHeightViewPager pager;
  private TabLayout tabLayout;
  private RelativeLayout bannerContainer;
  private LinearLayout resultsContainer;
  private LinearLayout loadingContainer;
  private TextView titleText;
  private Button primaryButton;
  private Button secondaryButton;
  private Typeface typeface;
  private DataBranchInformation nearestBranchData;
  private DataBranchInformation currentBranchData;
  /**
   * Position used by the last loadBranches call; subscribe compares the repository's coordinates
   * against it to decide whether a location emission needs a reload.
   */
  private double lastLatitude;
  private double lastLongitude;
  /**
   * Pager pages, null until first added; nearestTab is reset to null on removal so the next time
   * it is shown a new fragment is created.
   */
  private NearestBranchCardViewTab nearestTab;
  private NearestBranchCardViewTab currentTab;
  /**
   * Kept so that each can be cancelled before subscribe or loadBranches subscribes again, which
   * stops listeners from stacking up across calls.
   */
  private Subscription locationSubscription;
  private Subscription branchSubscription;
  private Subscription selectionSubscription;
  private Subscription currentBranchSubscription;
  private Subscription noBranchSubscription;
  private Subscription loadingSubscription;

  /**
   * Recolours the title inside a tab's custom view; a tab that has no custom view yet, before
   * refreshTabs assigns one, is left alone.
   */
  private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
      LinearLayout customView = (LinearLayout) tab.getCustomView();
      if (customView != null) {
        TextView title = customView.findViewById(ViewIds.tabTitle);
        title.setTextColor(AppUtils.getColorCompat(activity, ColorIds.tabSelected));
      }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
      LinearLayout customView = (LinearLayout) tab.getCustomView();
      if (customView != null) {
        TextView title = customView.findViewById(ViewIds.tabTitle);
        title.setTextColor(AppUtils.getColorCompat(activity, ColorIds.tabUnselected));
      }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
  };

  /**
   * Opens the branch information screen with an extra that tells it to show the branch lookup
   * fragment.
   */
  private View.OnClickListener branchLookupClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Intent intent = ServiceLocator.get(AppNavigator.class).branchInformationIntent(activity);
      intent.putExtra("currentFragment", "branchLookup");
      activity.startActivity(intent);
    }
  };

  /**
   * The activity must be a FragmentActivity, because it is cast to reach the support fragment
   * manager for both the pager adapter and the no-branch dialog.
   */
  public BranchTabsViewHolder(View itemView, Activity activity) {
    super(itemView);

    this.activity = activity;
    this.viewModel = ServiceLocator.get(BranchRepository.class);
    this.typeface = FontLoader.getRegularFont(activity);

    //Top Header
    headerContainer = itemView.findViewById(ViewIds.branchHeader);
    final TextView cardTitle = headerContainer.findViewById(ViewIds.cardTitle);

    // The title joins the prefix and suffix strings with one space between them.
    String header = activity.getResources().getString(StringIds.branchCardTitlePrefix) + " "
        + activity.getResources().getString(StringIds.branchCardTitleSuffix);

    cardTitle.setText(header);
    cardTitle.setContentDescription(activity.getResources().getString(StringIds.branchCardTitleDescription));

    TextView cardSubtitle = headerContainer.findViewById(ViewIds.cardSubtitle);
    cardSubtitle.setVisibility(View.GONE);

    //Tabs
    this.pager = itemView.findViewById(ViewIds.branchPager);
    this.tabLayout = (TabLayout) itemView.findViewById(ViewIds.branchTabs);
    this.resultsContainer = itemView.findViewById(ViewIds.branchResults);
    this.loadingContainer = itemView.findViewById(ViewIds.branchLoading);

    //Banner
    this.titleText = itemView.findViewById(ViewIds.branchBannerTitle);
    this.titleText.setTypeface(FontLoader.getRegularFont(activity));
    this.bannerContainer = itemView.findViewById(ViewIds.branchBanner);
    bannerContainer.setBackgroundColor(AppUtils.getColorCompat(activity, ColorIds.branchBannerBackground));
    this.primaryButton = itemView.findViewById(ViewIds.branchBannerButton);

    titleText.setText(activity.getResources().getString(StringIds.branchBannerText));
    secondaryButton = itemView.findViewById(ViewIds.branchLookupButton);
    // The lookup button is shown only when there is no active branch; refreshTabs applies the same
    // rule after every tab change.
    secondaryButton.setVisibility(viewModel.hasActiveBranch() ? View.GONE : View.VISIBLE);
    secondaryButton.setOnClickListener(branchLookupClickListener);

    primaryButton.setText(activity.getResources().getString(StringIds.branchBannerAction));
    primaryButton.setTextColor(AppUtils.getColorCompat(activity, ColorIds.branchBannerButtonText));
    primaryButton.setTypeface(typeface);
    ViewCompat.setBackgroundTintList(primaryButton,
        ColorStateList.valueOf(AppUtils.getColorCompat(activity, ColorIds.branchBannerBackground)));
    primaryButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // The banner action reruns the whole load, with fresh subscriptions and fetch requests.
        loadBranches();
      }
    });

    //Prepare Tabs
    pagerAdapter = new BranchTabsViewHolder.TabPagerAdapter(((FragmentActivity) activity).getSupportFragmentManager());
    // A limit of 2 keeps both possible pages alive, which matches the adapter's cap of two tabs.
    pager.setOffscreenPageLimit(2);
    pager.setAdapter(pagerAdapter);

    tabLayout.setSelectedTabIndicatorColor(AppUtils.getColorCompat(activity, ColorIds.tabSelected));
    // Converts 3 dp to pixels, so a density of 2.0 gives a 6 px indicator.
    tabLayout.setSelectedTabIndicatorHeight((int) (3 * activity.getResources().getDisplayMetrics().density));
    tabLayout.setTabTextColors(AppUtils.getColorCompat(activity, ColorIds.tabNormal), AppUtils.getColorCompat(activity, ColorIds.tabSelected));
    // setupWithViewPager creates tabs from the adapter titles, and those tabs get their custom
    // layout later in refreshTabs.
    tabLayout.setupWithViewPager(pager);
    tabLayout.addOnTabSelectedListener(tabListener);

    // Seeds the last position so that a location emission at the same coordinates does not cause a
    // second load.
    lastLatitude = viewModel.latitude;
    lastLongitude = viewModel.longitude;
    permissionChecker = ServiceLocator.get(LocationProvider.class);
    // With an active branch the card loads at once; without one it hides the results area and asks
    // the user to pick a branch.
    if (viewModel.hasActiveBranch()) {
      secondaryButton.setVisibility(View.GONE);
      resultsContainer.setVisibility(View.VISIBLE);
      loadBranches();
    } else {
      secondaryButton.setVisibility(View.VISIBLE);
      headerContainer.setVisibility(View.VISIBLE);
      resultsContainer.setVisibility(View.GONE);
      showNoBranchDialog();
    }
  }

  /**
   * Keeps fragments and titles in parallel lists indexed alike; the title string doubles as the
   * key that removeTab matches on.
   */
  class TabPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    // Holds at most two tabs
    public void addTab(Fragment fragment, String title) {
      if (fragments.size() < 2) {
        fragments.add(fragment);
        titles.add(title);
      }
      refreshTabs();
    }

    /**
     * Removes a matching title and its fragment at the same index so the two lists stay aligned,
     * then refreshes the tab views.
     */
    public void removeTab(String title) {
      for (int i = 0; i < titles.size(); ++i) {
        if (titles.get(i).equals(title)) {
          titles.remove(i);
          fragments.remove(i);
        }
      }
      refreshTabs();
    }

    @Override
    public int getCount() {
      return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
      return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return titles.get(position);
    }
  }

  /**
   * Derives visibility from the page count and active-branch state. With one page the tab strip is
   * hidden and the header shown; with two pages and an active branch the strip is shown and the
   * header hidden. It then styles every tab: the badge appears only on index 1 and index 0 gets
   * the selected colour.
   */
  private void refreshTabs() {
    tabLayout.setVisibility(pagerAdapter.fragments.size() == 1 ? View.GONE : View.VISIBLE);
    headerContainer.setVisibility(pagerAdapter.fragments.size() != 1 && viewModel.hasActiveBranch()
        ? View.GONE
        : View.VISIBLE);
    secondaryButton.setVisibility(viewModel.hasActiveBranch() ? View.GONE : View.VISIBLE);
    resultsContainer.setVisibility(viewModel.hasActiveBranch() ? View.VISIBLE : View.GONE);
    for (int i = 0; i < tabLayout.getTabCount(); ++i) {
      // Tabs built by setupWithViewPager have no custom view, so the branch tab layout is attached
      // the first time a tab is seen.
      if (tabLayout.getTabAt(i).getCustomView() == null) {
        tabLayout.getTabAt(i).setCustomView(LayoutIds.branchTab);
      }
      tabLayout.getTabAt(i).getCustomView().findViewById(ViewIds.tabBadge)
          .setVisibility(i == 1 ? View.VISIBLE : View.GONE);
      final TextView title = tabLayout.getTabAt(i).getCustomView().findViewById(ViewIds.tabTitle);
      // A tab with no matching title entry gets an empty label.
      title.setText(pagerAdapter.titles.size() > i ? pagerAdapter.titles.get(i) : "");
      title.setTypeface(typeface);
      if (i == 0) {
        title.setTextColor(activity.getResources().getColor(ColorIds.tabSelected));
      }
      if (i == 1) {
        title.setContentDescription(activity.getString(StringIds.secondTabDescription));
      }
    }
  }

  private void showNoBranchDialog() {
    NoActiveBranchDialog bottomSheetDialog = NoActiveBranchDialog.newInstance();
    bottomSheetDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), bottomSheetDialog.getDialogTag());
  }

  /**
   * Shows the nearest page only when both branches are known and either the ids differ or the
   * nearest one is strictly closer after truncating to int. For example, with the same id, 3.8
   * against 5.2 compares 3 < 5 and shows the page, while 2.9 against 2.1 compares 2 < 2 and hides
   * it.
   */
  private void updateNearestTab() {
    boolean showNearestTab = false;
    if (nearestBranchData != null && currentBranchData != null) {
      showNearestTab = !nearestBranchData.branchId.equals(currentBranchData.branchId)
          || nearestBranchData.distance.intValue() < currentBranchData.distance.intValue();
    }
    if (showNearestTab) {
      if (nearestTab == null) {
        nearestTab = new NearestBranchCardViewTab();
        // The branch data is set before the page is added, so the fragment already has it when the
        // pager creates its view.
        nearestTab.branchData = nearestBranchData;
        pagerAdapter.addTab(nearestTab, activity.getResources().getString(StringIds.nearestBranchTab));
      } else {
        nearestTab.updateBranch(nearestBranchData);
      }
    } else {
      // Removal matches on the localized tab title, the same string used when the page was added.
      pagerAdapter.removeTab(activity.getResources().getString(StringIds.nearestBranchTab));
      nearestTab = null;
    }
    // Tells the pager the page count may have changed before the tab views are rebuilt.
    pagerAdapter.notifyDataSetChanged();
    refreshTabs();
  }

  /**
   * Because currentBranchData is set only right before updateCurrentTab runs, the current page is
   * always added before any nearest page, so it sits at index 0 and the nearest page at index 1,
   * where refreshTabs puts the badge.
   */
  private void updateCurrentTab() {
    if (currentTab == null) {
      currentTab = new NearestBranchCardViewTab();
      currentTab.branchData = currentBranchData;
      pagerAdapter.addTab(currentTab, String.format(
          AppUtils.getLocale2(activity),
          activity.getResources().getString(StringIds.currentBranchTabFormat),
          activity.getResources().getString(StringIds.currentBranchTabValue)
      ));
    } else {
      // An existing page is updated in place rather than replaced, so its position in the pager is
      // kept.
      currentTab.updateBranch(currentBranchData);
    }
    pagerAdapter.notifyDataSetChanged();
    refreshTabs();
  }

  /**
   * Cancels the earlier location and selection subscriptions before subscribing again, so calling
   * this more than once leaves one listener of each kind. The location listener is registered only
   * when location permission is granted.
   */
  public void subscribe() {
    if (locationSubscription != null) locationSubscription.unsubscribe();
    if (selectionSubscription != null) selectionSubscription.unsubscribe();
    if (permissionChecker.hasLocationPermission()) {
      locationSubscription = viewModel.locationRelay.subscribe(new ActionCallback<Object>() {
        @Override
        public void call(Object o) {
          // Each listener cancels itself on its first emission, so it reacts once per subscribe
          // call.
          if (locationSubscription != null) {
            locationSubscription.unsubscribe();
          }
          if (permissionChecker.hasLocationPermission()) {
            // Exact comparison means any change in the coordinates since the last load triggers a
            // reload.
            if (lastLatitude != viewModel.latitude
                || lastLongitude != viewModel.longitude) {

              loadBranches();
            }
          }
        }
      });
    }
    selectionSubscription = viewModel.branchSelectedRelay.subscribe(new ActionCallback<Object>() {
      @Override
      public void call(Object o) {
        if (selectionSubscription != null) {
          selectionSubscription.unsubscribe();
        }
        // The current page is updated first because updateNearestTab depends on currentBranchData.
        currentBranchData = viewModel.getCurrentBranch();
        updateCurrentTab();
        updateNearestTab();
      }
    });
  }

  /**
   * Cancels all four load subscriptions, subscribes again, and only then requests data, so the
   * listeners are already in place when the results are emitted.
   */
  public void loadBranches() {
    if (branchSubscription != null) branchSubscription.unsubscribe();
    if (currentBranchSubscription != null) currentBranchSubscription.unsubscribe();
    if (noBranchSubscription != null) noBranchSubscription.unsubscribe();
    if (loadingSubscription != null) loadingSubscription.unsubscribe();
    branchSubscription = viewModel.nearestBranchesRelay.subscribe(new ActionCallback<Object>() {
      @Override
      public void call(Object o) {
        // This listener also cancels the loading listener, so the spinner can no longer reappear
        // for this load.
        branchSubscription.unsubscribe();
        loadingSubscription.unsubscribe();
        loadingContainer.setVisibility(View.GONE);
        resultsContainer.setVisibility(View.VISIBLE);
        ArrayList<DataBranchInformation> data = (ArrayList<DataBranchInformation>) o;
        // The first list entry is taken as the nearest branch, and the page is rebuilt only when
        // its id changes. For example, receiving [B7, B9] twice updates the page once.
        if (data != null && !data.isEmpty() && (nearestBranchData == null || !nearestBranchData.branchId.equals(data.get(0).branchId))) {
          nearestBranchData = data.get(0);
          updateNearestTab();
        }
      }
    });

    currentBranchSubscription = viewModel.currentBranchRelay.subscribe(new ActionCallback<Object>() {
      @Override
      public void call(Object o) {
        // A current-branch result and a no-branch result exclude each other, so each of these
        // callbacks cancels both listeners.
        currentBranchSubscription.unsubscribe();
        noBranchSubscription.unsubscribe();
        loadingContainer.setVisibility(View.GONE);
        resultsContainer.setVisibility(View.VISIBLE);
        DataBranchInformation data = (DataBranchInformation) o;
        // A result with the same branch id as the one already shown is ignored.
        if (data != null && (currentBranchData == null || !currentBranchData.branchId.equals(data.branchId))) {
          currentBranchData = data;
          updateCurrentTab();
          updateNearestTab();
        }
      }
    });

    noBranchSubscription = viewModel.noBranchRelay.subscribe(new ActionCallback<Object>() {
      @Override
      public void call(Object o) {
        // With no current branch, the nearest search falls back to the same fixed coordinates used
        // without location permission, and the user is asked to choose a branch.
        currentBranchSubscription.unsubscribe();
        noBranchSubscription.unsubscribe();
        viewModel.findNearestBranches(28.569604, -81.423424, 1);
        showNoBranchDialog();
      }
    });

    loadingSubscription = viewModel.loadingRelay.subscribe(new ActionCallback<Object>() {
      @Override
      public void call(Object o) {
        // A loading signal shows the spinner and also drops the nearest-branches listener for this
        // load.
        branchSubscription.unsubscribe();
        loadingSubscription.unsubscribe();
        loadingContainer.setVisibility(View.VISIBLE);
        resultsContainer.setVisibility(View.GONE);
      }
    });
    // The current branch is requested by its stored id along with the repository's coordinates.
    viewModel.fetchCurrentBranch(viewModel.getCurrentBranchId(), viewModel.latitude, viewModel.longitude);
    if (permissionChecker.hasLocationPermission()) {
      viewModel.findNearestBranches(viewModel.latitude, viewModel.longitude, 1); //find nearest branch
    } else {
      // no location permission: search around a fixed default position
      viewModel.findNearestBranches(28.569604, -81.423424, 1);
    }
    // Records the coordinates this load used, which the location listener in subscribe compares
    // against.
    lastLatitude = viewModel.latitude;
    lastLongitude = viewModel.longitude;
  }
}
