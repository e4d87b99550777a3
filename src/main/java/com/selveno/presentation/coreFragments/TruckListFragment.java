/*
 * Hosts a two-page ViewPager with a TabLayout: page 0 is a usage fragment and page 1 a warehouse
 * fragment, both built in onCreate from the same StockListItem read from the arguments.
 * onCreateView wires the pager adapter, links the tabs to the pager, then gives each tab an
 * inflated custom view so the tab listener can recolor titles and manage the badge on tab 1. Each
 * onResume loads the stock list off the main thread; the result replaces the held item by matching
 * id and rebinds the badge unless tab 1 is selected. onPause clears the pending subscriptions.
 */
package com.selveno.presentation.coreFragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.repository.StockSource;

import com.es.CEdev.framework.BaseFragment;
import com.google.android.material.tabs.TabLayout;
import com.selveno.domain.models.stock.stockCardList.StockListItem;
import com.selveno.domain.models.stock.stockCardList.StockListResultData;

import app.contractor.web.FontLoader;
import app.contractor.web.StockListHelper;

import java.util.ArrayList;
import java.util.List;

import analytics.Analytics;

import app.locator.ServiceLocator;

import res.ColorIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;

public class TruckListFragment extends BaseFragment {

  static public final String TAG = TruckListFragment.class.getSimpleName();

  /**
   * Set to the hosting activity in onCreate and used by the listeners and setup code for colors,
   * inflation and fonts.
   */
  private Context context;
  private View rootView;
  private TabLayout tabLayout;
  private ViewPager viewPager;
  private Typeface typeface;

  private io.reactivex.rxjava3.disposables.CompositeDisposable disposables;
  private StockSource stockService;

  private boolean autoApprove;
  private boolean enterPoNumber;
  private StockListItem stockListItem;
  /**
   * Custom view of tab 1, kept so a finished load can rebind its badge without looking the tab up
   * again.
   */
  private RelativeLayout warehouseTabView;

  private TruckListUsageFragment usageFragment;
  private TruckListWarehouseFragment warehouseFragment;


  /**
   * Casts each tab's custom view to RelativeLayout, so it only works once setupTabs has replaced
   * the default tab views.
   */
  private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
      RelativeLayout tabLocation = (RelativeLayout) tab.getCustomView();
      TextView tabTitle = (TextView) tabLocation.findViewById(ViewIds.tabTitle);
      int linkBlue = ContextCompat.getColor(context, ColorIds.link_blue);
      tabTitle.setTextColor(linkBlue);

      // Position 1 is the warehouse tab: opening it hides its badge, and the screen name sent to
      // analytics follows the tab.
      if (tab.getPosition() == 1) {
        TextView tabBadge = (TextView) tab.getCustomView().findViewById(ViewIds.tabBadge);
        if (tabBadge.getVisibility() == View.VISIBLE) {
          tabBadge.setVisibility(View.GONE);
        }

        Analytics.trackScreen("Stock Truck Requests");
      } else {
        Analytics.trackScreen("Stock Truck Usage");
      }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
      RelativeLayout tabLocation = (RelativeLayout) tab.getCustomView();
      TextView tabTitle = (TextView) tabLocation.findViewById(ViewIds.tabTitle);
      int abbeyBlack = ContextCompat.getColor(context, ColorIds.abbey_black);
      tabTitle.setTextColor(abbeyBlack);

      // Leaving tab 1 redraws the badge from stockListItem, which onStockListLoaded may have
      // replaced since the tab was opened.
      if (tab.getPosition() == 1) {
        TextView tabBadge = (TextView) tab.getCustomView().findViewById(ViewIds.tabBadge);
        StockListHelper.bindStockCount(context, tabBadge, stockListItem);
      }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
  };

  /**
   * Keeps the list entry whose id equals the held item's id; with no match the held item stays,
   * with several the last one wins. The held item must be non-null, since its id is read here.
   */
  private Consumer<StockListResultData> onStockListLoaded = new Consumer<StockListResultData>() {
    @Override
    public void accept(StockListResultData stockListResultData) {
      for (StockListItem stockListItem : stockListResultData.items) {
        if (TruckListFragment.this.stockListItem.id.equals(stockListItem.id)) {
          TruckListFragment.this.stockListItem = stockListItem;
        }
      }

      TabLayout.Tab warehouseTab = tabLayout.getTabAt(1);
      // The badge is left alone while tab 1 is showing, because selecting that tab hides it.
      if (!warehouseTab.isSelected()) {
        updateTabBadge(warehouseTabView);
      }
    }
  };

  private Consumer<Throwable> onStockListError = new Consumer<Throwable>() {
    @Override
    public void accept(Throwable throwable) {
      // Load errors are ignored; the badge keeps its last value.
    }
  };

  /**
   * enterBranchNumber is stored under the "stockListEnterPoNumber" key; these keys must match the
   * ones read in onCreate. The usage fragment's factory takes the two booleans in the other order.
   */
  public static TruckListFragment newInstance(StockListItem stockListItem, boolean enterBranchNumber, boolean autoApprove) {
    TruckListFragment fragment = new TruckListFragment();
    Bundle args = new Bundle();
    args.putParcelable("StockListItemKey", stockListItem);
    args.putBoolean("stockListAutoApprove", autoApprove);
    args.putBoolean("stockListEnterPoNumber", enterBranchNumber);

    fragment.setArguments(args);
    return fragment;
  }

  // region ----- Load data ------

  private void loadStockList() {
    // Added to disposables so onPause can cancel it; results are observed on the main thread
    // because the callback touches views.
    disposables.add(stockService.getStockList()
        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(onStockListLoaded, onStockListError));
  }

  // endregion

  // region ----- Setup ----

  private void setupTabs() {
    // Inflated with no parent because TabLayout attaches it as the tab's custom view, whose title
    // replaces the default tab text.
    RelativeLayout truckTabView = (RelativeLayout) LayoutInflater.from(context).inflate(LayoutIds.view_tab_item, null);
    final TextView usageTabTitle = (TextView) truckTabView.findViewById(ViewIds.tabTitle);
    usageTabTitle.setTypeface(typeface);
    usageTabTitle.setText(getActivity().getResources().getString(StringIds.title_truck_list));

    // Tabs exist only after setupWithViewPager has built them from the adapter, so this method
    // must run after that call.
    TabLayout.Tab usageTab = tabLayout.getTabAt(0);
    usageTab.setCustomView(truckTabView);

    warehouseTabView = (RelativeLayout) LayoutInflater.from(context).inflate(LayoutIds.view_tab_item, null);
    TextView warehouseTabTitle = (TextView) warehouseTabView.findViewById(ViewIds.tabTitle);
    warehouseTabTitle.setTypeface(typeface);
    warehouseTabTitle.setText(getActivity().getResources().getString(StringIds.title_warehouse_list));
    warehouseTabTitle.setTextColor(ContextCompat.getColor(context, ColorIds.abbey_black));

    TabLayout.Tab warehouseTab = tabLayout.getTabAt(1);
    warehouseTab.setCustomView(warehouseTabView);

  }

  /**
   * Delegates to StockListHelper.bindStockCount with whichever stockListItem is current at call
   * time.
   */
  private void updateTabBadge(RelativeLayout warehouseView) {
    TextView tabBadge = (TextView) warehouseView.findViewById(ViewIds.tabBadge);
    StockListHelper.bindStockCount(context, tabBadge, stockListItem);
  }

  // endregion


  // region ----- LifeCycle ------

  @Override
  protected int getLayoutId()
  {
    return LayoutIds.fragment_truck_list;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.context = getActivity();

    // Without arguments stockListItem stays null and both child fragments are built with null.
    if (getArguments() != null) {
      stockListItem = getArguments().getParcelable("StockListItemKey");
      autoApprove = getArguments().getBoolean("stockListAutoApprove");
      enterPoNumber = getArguments().getBoolean("stockListEnterPoNumber");
    }

    // Built once per instance and handed to the adapter, so the pager shows these exact objects.
    usageFragment = TruckListUsageFragment.newInstance(stockListItem, autoApprove, enterPoNumber);
    warehouseFragment = TruckListWarehouseFragment.newInstance(stockListItem);

    typeface = FontLoader.getRegularFont(context);

    stockService = ServiceLocator.get(StockSource.class);

    disposables = new io.reactivex.rxjava3.disposables.CompositeDisposable();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The view is cached, so a second onCreateView returns it without rebuilding the pager or
    // adding the tab listener again.
    if (rootView != null) {
      return rootView;
    }

    rootView = inflater.inflate( getLayoutId(), container, false);

    TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
    tabPagerAdapter.addFragment(usageFragment, getResources().getString(StringIds.title_truck_list));

    tabPagerAdapter.addFragment(warehouseFragment, getResources().getString(StringIds.title_warehouse_list));

    viewPager = (ViewPager) rootView.findViewById(ViewIds.pager);
    // A limit of 2 covers both pages, so neither is destroyed when switching tabs.
    viewPager.setOffscreenPageLimit(2);
    viewPager.setAdapter(tabPagerAdapter);

    tabLayout = (TabLayout) rootView.findViewById(ViewIds.tabs);
    tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context, ColorIds.link_blue));

    // The indicator height is 3 dp converted to whole pixels: density 2.0 gives 6 px, and 2.625
    // gives 7.875, truncated to 7.
    float density = getResources().getDisplayMetrics().density;
    int height = (int) (3 * density);
    tabLayout.setSelectedTabIndicatorHeight(height);
    tabLayout.setTabTextColors(
            ContextCompat.getColor(context, ColorIds.abbey_black),
            ContextCompat.getColor(context, ColorIds.link_blue));

    // Recreates the tabs from the adapter's page titles; setupTabs relies on this having run
    // first.
    tabLayout.setupWithViewPager(viewPager);

    setupTabs();

    // Registered after the custom views are in place, because every callback reads them.
    tabLayout.addOnTabSelectedListener(tabSelectedListener);

    return rootView;
  }

  @Override
  public void onPause() {
    super.onPause();

    // clear() cancels the load but leaves the composite usable, so the next onResume can add to it
    // again.
    disposables.clear();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Reloads on every resume so the badge reflects the latest counts.
    loadStockList();
  }

  // endregion

  // region ---- Private Class ----

  class TabPagerAdapter extends FragmentPagerAdapter {
    /**
     * Parallel lists: the title at index i belongs to the fragment at index i, and addFragment
     * keeps both the same length.
     */
    private final List<Fragment> fragments = new ArrayList<>(); // Fragment list to hold all the fragments
    private final List<String> titles = new ArrayList<>(); // Title list to show in tabs

    public TabPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    public void addFragment(Fragment fragment, String title) {
      fragments.add(fragment);
      titles.add(title);
    }

    @Override
    public int getCount() {
      return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
      // Returns the instance built in onCreate rather than creating a new one.
      return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return titles.get(position);
    }
  }

  // endregion

}
