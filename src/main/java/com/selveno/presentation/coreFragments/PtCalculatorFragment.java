/*
 * Hosts a four-page calculator screen. onCreate loads and reorders the refrigerant list and builds
 * four PtCalculatorTabFragment pages that share one pairSubject. onCreateView puts those pages
 * into a ViewPager with tabs and adds a header that shows the selected refrigerant. Choosing a
 * refrigerant or switching tabs emits on tabSubject, so each subscribed tab runs its
 * refreshAction. A pair emitted by any tab is saved to preferences and applied to all four tabs.
 * Subscriptions exist only between onResume and onPause, and when onCreate finds no data it
 * finishes the activity and leaves the tabs and subjects null.
 */
package com.selveno.presentation.coreFragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.locator.ServiceLocator;

import com.es.CEdev.framework.BaseFragment;
import com.google.android.material.tabs.TabLayout;

import dialogs.AlertDialogBuilder;

import api.Refrigerant;
import api.ValidationListener;

import kotlin.jvm.functions.Function2;

import app.contractor.web.DialogHelper;
import app.contractor.web.ImageLoader;
import preferences.AppPreferences;
import app.contractor.web.Utility;

import logging.Logger;

import analytics.Analytics;

import n3.ColorIds;
import n3.LayoutIds;
import n3.StringIds;
import n3.ViewIds;

import callbacks.ActionCallback;

import rx.Subscription;

import xi.PtCalculatorData;
import xi.PtCalculatorDataProvider;
import xi.PtCalculatorDatabaseHelper;

import subjects.Subject2;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;

public class PtCalculatorFragment extends BaseFragment {
    /**
     * Class.toString() yields "class " followed by the fully qualified name; this value is used
     * for logging and for the onFailure report in onResume.
     */
    public static final String TAG = PtCalculatorFragment.class.toString();

    private View rootView;
    private View tabContainer;
    private ImageView selectedImage;
    private TextView selectedNameText;
    private ImageLoader ptPresenter;
    /**
     * Created in onCreate. The header's details button emits the current selectedRefrigerant here,
     * and code outside this class subscribes to show the details.
     */
    public Subject2<Object> selectSubject; //To get Refrigerant Details
    private TabLayout tabLayout;
    private PtCalculatorData ptCalculatorData;
    private PtCalculatorTabFragment pTab;
    private PtCalculatorTabFragment sTab;
    private PtCalculatorTabFragment rTab;
    private PtCalculatorTabFragment qTab;
    private Refrigerant selectedRefrigerant;
    /**
     * A single instance is handed to all four tabs in onCreate, so a pair emitted by any tab
     * reaches pairAction, but only while the fragment is resumed and subscribed.
     */
    private Subject2<Pair<Integer, Integer>> pairSubject = Subject2.create();
    private ValidationListener listener;
    private ViewPager viewPager;
    public Subject2<Object> tabSubject;
    private Subscription pSubscription;
    private Subscription sSubscription;
    private Subscription rSubscription;
    private Subscription qSubscription;
    private Subscription pairSubscription;
    /**
     * Persists the pair a tab emitted and then pushes the same pair into every tab, including the
     * tab that emitted it, which keeps all four tabs on the same unit values.
     */
    private ActionCallback pairAction = new ActionCallback() {
        @Override
        public void call(Object args) {
            Pair<Integer, Integer> pair = (Pair<Integer, Integer>) args;
            // Save the selected unit values
            ServiceLocator.get(AppPreferences.class).saveLastSelectedUnitValues(getActivity(), pair);
            PtCalculatorFragment.this.applyPairToTabs(pair);
        }
    };
    /**
     * Any tab change emits on tabSubject, so each of the four subscribed tabs runs its
     * refreshAction, not only the tab that becomes visible.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            tabSubject.onNext(Boolean.TRUE);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    /**
     * Enum for the different calculator modes
     */
    public enum CalculatorMode {
        REFRIGERANTS,
        P2T,
        T2P
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hierarchy is cached in rootView, so a second onCreateView call returns the same
        // views and does not add the pages or listeners again.
        if (rootView != null) {
            return rootView;
        }
        // No data: onCreate finished the activity before building the tabs
        if (pTab == null) {
            return null;
        }
        rootView = inflater.inflate(getLayoutId(), container, false);

        // The image initialization
        selectedImage = (ImageView) rootView.findViewById(ViewIds.refrigerantImage);

        // Publishes the selected refrigerant to show its details
        tabContainer = rootView.findViewById(ViewIds.refrigerantHeader);

        LinearLayout rightArrow = (LinearLayout) tabContainer.findViewById(ViewIds.detailsButton);
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onCreate guarantees a non-empty list before any view exists, so this check only
                // matters if the list is emptied later.
                if (ptCalculatorData.refrigerants.size() > 0)
                    selectSubject.onNext(selectedRefrigerant);
            }
        });

        selectedNameText = (TextView) rootView.findViewById(ViewIds.refrigerantName);

        TextView changeRefrigerantButton = (TextView) rootView.findViewById(ViewIds.changeRefrigerantButton);
        changeRefrigerantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> refrigerantNames = getRefrigerantNames();
                // The names are built from ptCalculatorData.refrigerants in list order, so the
                // index the dialog passes back matches a position in that same list.
                DialogHelper.showListDialog(getActivity(), StringIds.selectRefrigerantTitle, StringIds.cancel, refrigerantNames, refrigerantSelectionHandler());
            }
        });

        // The tab control
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.addPage(pTab, getResources().getString(StringIds.firstTabTitle));
        adapter.addPage(sTab, getResources().getString(StringIds.secondTabTitle));
        adapter.addPage(rTab, getResources().getString(StringIds.subcoolTabTitle));
        adapter.addPage(qTab, getResources().getString(StringIds.superheatTabTitle));
        viewPager = ((ViewPager) rootView.findViewById(ViewIds.viewPager));
        // With four pages, a limit of 4 keeps all three other pages created while one is shown, so
        // every tab's views exist when tabSubject or applyPair updates it.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);

        tabLayout = ((TabLayout) rootView.findViewById(ViewIds.tabLayout));
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        tabLayout.setSelectedTabIndicatorColor(Utility.getColorCompat(getActivity(), ColorIds.tabSelectedColor));
        float density = getResources().getDisplayMetrics().density;
        // The indicator is 3 dp. For example, at density 2.0 it is (int) 6.0 = 6 pixels.
        tabLayout.setSelectedTabIndicatorHeight((int) (3 * density));
        tabLayout.setTabTextColors(Utility.getColorCompat(getActivity(), ColorIds.tabTextColor),
                Utility.getColorCompat(getActivity(), ColorIds.tabSelectedColor));
        tabLayout.setupWithViewPager(viewPager);

        // Select the first refrigerant
        selectedRefrigerant = ptCalculatorData.refrigerants.get(0);

        // Update tabs
        pTab.refrigerant = selectedRefrigerant;
        sTab.refrigerant = selectedRefrigerant;
        rTab.refrigerant = selectedRefrigerant;
        qTab.refrigerant = selectedRefrigerant;

        // Show the selected Refrigerant name and picture
        selectedNameText.setText(selectedRefrigerant.toString());
        ptPresenter.loadUrl(getActivity(), selectedRefrigerant.imageUrl, selectedImage);

        // A launch URI that contains "subcool" opens page 2 and one that contains "superheat"
        // opens page 3. Because "subcool" is tested first, a URI that contains both opens page 2.
        // Any other URI stays on page 0 and is tracked as PT. Without URI data nothing is tracked.
        if (getActivity().getIntent() != null && getActivity().getIntent().getData() != null) {
            if (getActivity().getIntent().getData().toString().contains("subcool")) {
                viewPager.setCurrentItem(2);
                Analytics.track("Calculators Sub-Cool");
            } else if (getActivity().getIntent().getData().toString().contains("superheat")) {
                viewPager.setCurrentItem(3);
                Analytics.track("Calculators Superheat");
            } else {
                Analytics.track("Calculators PT");
            }
        }
        setTabDescriptions(adapter);
        return rootView;
    }

    /**
     * Sets the tab descriptions to tell a user if they are looking at one of the tabs.
     *
     * @param tabPagerAdapter the adapter that holds the tab titles
     */
    private void setTabDescriptions(TabPagerAdapter tabPagerAdapter) {
        // Each tab's description is its page title followed by the suffix string. Tabs that
        // getTabAt returns as null are skipped.
        for (int i = 0; i < tabPagerAdapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);

            if (tab != null) {
                tab.setContentDescription(tabPagerAdapter.getPageTitle(i) + getString(StringIds.tabDescriptionSuffix));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hosting activity must implement ValidationListener, or this cast throws
        // ClassCastException.
        listener = (ValidationListener) getActivity();
        PtCalculatorDatabaseHelper databaseHelper = new PtCalculatorDatabaseHelper(getActivity());
        // A failure here is only logged, and loading continues. An empty or missing result is
        // caught by the check below.
        try {
            databaseHelper.createDataBase();
        } catch (Exception ex) {
            ServiceLocator.get(Logger.class).log(TAG, 'd', "databaseHelper.createDataBase() " + ex.getMessage());
        }

        // Load the refrigerant data
        PtCalculatorDataProvider dataProvider = new PtCalculatorDataProvider();
        ptCalculatorData = (PtCalculatorData) dataProvider.getPTCalculator();
        // When this branch returns, pTab, tabSubject and selectSubject stay null. onCreateView,
        // onPause and onResume test for this and do nothing.
        if (ptCalculatorData == null || ptCalculatorData.refrigerants.size() == 0) {
            // Finish the activity when there is no data
            ServiceLocator.get(Logger.class).logWithFlag(TAG, 'd', "NULL/EMPTY ptCalculatorUtils.getPTCalculator()",
                    true);
            getActivity().finish();
            return;
        }

        // Move the refrigerants at positions 15 and 5 to the top of the list
        if (ptCalculatorData.refrigerants.size() > 15) {
            Refrigerant currentResult = ptCalculatorData.refrigerants.get(15);
            Refrigerant currentResult1 = ptCalculatorData.refrigerants.get(5);

            // Index 15 is removed before index 5 so that the lower index still points at the same
            // element. Removing 5 first would shift the element at 15 down to 14.
            ptCalculatorData.refrigerants.remove(15);
            ptCalculatorData.refrigerants.remove(5);

            // For a list of 20, the element that was at 15 ends up at 0 and the element that was
            // at 5 ends up at 1. All the others keep their relative order.
            ptCalculatorData.refrigerants.add(0, currentResult);
            ptCalculatorData.refrigerants.add(1, currentResult1);
        }

        // Create the tabs
        pTab = new PtCalculatorTabFragment();
        // These positions follow the order in which onCreateView adds the pages (0 p, 1 s, 2 r, 3
        // q), which getCurrentTabValue relies on.
        pTab.tabPosition = 0;
        pTab.pairSubject = pairSubject;

        sTab = new PtCalculatorTabFragment();
        sTab.tabPosition = 1;
        sTab.pairSubject = pairSubject;

        rTab = new PtCalculatorTabFragment();
        rTab.tabPosition = 2;
        rTab.pairSubject = pairSubject;

        qTab = new PtCalculatorTabFragment();
        qTab.tabPosition = 3;
        qTab.pairSubject = pairSubject;

        AppPreferences appPreferences = ServiceLocator.get(AppPreferences.class);
        // The stored pair is applied to the tabs here, before any tab view has been created.
        Pair<Integer, Integer> pairData = appPreferences.getLastSelectedUnitValues(getActivity());
        applyPairToTabs(pairData);

        // Create the event to propagate the change of refrigerant
        ptPresenter = ServiceLocator.get(ImageLoader.class);
        // The subjects are created last, so a null tabSubject marks the early return taken when
        // there is no data.
        selectSubject = Subject2.create();
        tabSubject = Subject2.create();
    }

    public PtCalculatorFragment() {
        // Keyboard-hiding touch listener; it is created but never attached to a view
        new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.ptCalculator;
    }

    @Override
    public void onPause() {
        super.onPause();
        // unsubscribeTabs dereferences the subscriptions that onResume stored, so it depends on
        // onResume having subscribed first.
        if (tabSubject == null) return;
        unsubscribeTabs();
        listener.onSuccess(getTag());
    }


    @Override
    public void onResume() {
        super.onResume();
        // Subscriptions are recreated on every resume because onPause ends them.
        if (tabSubject == null) return;
        subscribeTabs();
        listener.onFailure(TAG);
    }

    /**
     * Handles a choice from the refrigerant list dialog
     *
     * @return the handler that selects the chosen Refrigerant and closes the dialog
     */
    private Function2<Integer, AlertDialogBuilder, Unit> refrigerantSelectionHandler() {
        return new Function2<Integer, AlertDialogBuilder, Unit>() {
            @Override
            public Unit invoke(Integer result, AlertDialogBuilder alertDialog) {
                // The dialog's index selects from the same list order that getRefrigerantNames
                // used.
                Refrigerant refrigerant = ptCalculatorData.refrigerants.get(result);
                // This is a reference comparison. Picking the refrigerant that is already selected
                // skips the tab refresh and the image reload, but the dialog is still dismissed.
                if (refrigerant != selectedRefrigerant) {
                    selectRefrigerant(refrigerant);
                }
                alertDialog.dismiss();
                return null;
            }
        };
    }

    /**
     * Get the names of all Refrigerants
     *
     * @return the Refrigerant display names
     */
    private List<String> getRefrigerantNames() {
        List<String> refrigerantNames = new ArrayList<String>();

        for (Refrigerant refrigerant : ptCalculatorData.refrigerants) {
            refrigerantNames.add(refrigerant.toString());
        }

        return refrigerantNames;
    }

    // Actions for subscribers
    private void subscribeTabs() {
        // Each of the four tabs gets its own tabSubject subscription, and pairAction gets one on
        // pairSubject. All five handles are kept so onPause can end them.
        pSubscription = tabSubject.subscribe(pTab.refreshAction);
        sSubscription = tabSubject.subscribe(sTab.refreshAction);
        qSubscription = tabSubject.subscribe(qTab.refreshAction);
        rSubscription = tabSubject.subscribe(rTab.refreshAction);
        pairSubscription = pairSubject.subscribe(pairAction);
    }

    private void unsubscribeTabs() {
        pSubscription.unsubscribe();
        sSubscription.unsubscribe();
        qSubscription.unsubscribe();
        rSubscription.unsubscribe();
        pairSubscription.unsubscribe();
    }

    /**
     * Select a given Refrigerant
     *
     * @param refrigerant The Refrigerant to select
     */
    private void selectRefrigerant(Refrigerant refrigerant) {
        // Assigning refrigerant to each tab before emitting on tabSubject means each refreshAction
        // sees the new refrigerant.
        selectedRefrigerant = refrigerant;

        // Update tabs
        pTab.refrigerant = selectedRefrigerant;
        sTab.refrigerant = selectedRefrigerant;
        rTab.refrigerant = selectedRefrigerant;
        qTab.refrigerant = selectedRefrigerant;
        tabSubject.onNext(Boolean.TRUE);

        // Change the selected Refrigerant name
        selectedNameText.setText(selectedRefrigerant.toString());

        // Apply the Refrigerant picture
        ptPresenter.loadUrl(getActivity(), selectedRefrigerant.imageUrl, selectedImage);
    }

    /**
     * Pages and titles are stored in parallel lists, so the title at index i belongs to the page
     * at index i.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<Fragment>();
        private final List<String> titles = new ArrayList<String>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addPage(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment instances that onCreate built rather than creating new ones, so
            // the fields pTab..qTab refer to the displayed pages.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Applies the given {@link Pair} to each {@link PtCalculatorTabFragment}
     *
     * @param pair The {@link Pair} to apply
     */
    private void applyPairToTabs(Pair<Integer, Integer> pair) {
        // Called from onCreate with the stored pair and from pairAction whenever a tab emits a
        // pair.
        pTab.applyPair(pair);
        sTab.applyPair(pair);
        qTab.applyPair(pair);
        rTab.applyPair(pair);
    }

    public String getSelectedRefrigerantName() {
        // Returns "" until onCreateView has selected the first refrigerant.
        if (selectedRefrigerant != null) {
            return selectedRefrigerant.toString();
        } else {
            return "";
        }
    }

    public String getCurrentTabValue() {
        // Case numbers follow the page order set in onCreateView. A position outside 0–3, such as
        // -1 when no tab is selected, returns "".
        switch (tabLayout.getSelectedTabPosition()) {
            case 0:
                return pTab.getDisplayValue();
            case 1:
                return sTab.getDisplayValue();
            case 2:
                return rTab.getDisplayValue();
            case 3:
                return qTab.getDisplayValue();
            default:
                return "";
        }
    }
}
