/*
 * Shows a landing page as a RecyclerView of layout items, with a header row that holds a search
 * header and an auto-rotating banner carousel. The layout in landingLayout goes to
 * GenericLayoutAdapter. When the adapter binds the header row, it emits that view through
 * viewSubject, and the fragment then binds the header and banner widgets, picks the banner list
 * and starts rotation. Rotation runs on bannerHandler messages that are timed by each banner's
 * display duration. While resumed, the fragment listens to two RelayState relays and refreshes
 * through the host activity, which must implement both listener interfaces. Layout, banners,
 * search flag and page type survive through the saved-instance bundle.
 */
package com.es.CEdev.coreFragments;

import app.drawer.BaseMenuActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import logging.Logger;

import app.repository.RelayState;

import com.selveno.presentation.activity.landingpage.LandingPageActivity;
import com.es.CEdev.framework.BaseFragment;
import com.google.android.material.tabs.TabLayout;
import com.selveno.domain.models.bannerModels.BannerData;
import com.selveno.domain.models.bannerModels.BannerModel;
import com.selveno.domain.models.genericLayout.GenericLayoutData;
import com.selveno.domain.models.genericLayout.SuccessGenericLayout;

import landing.LandingType;

import api.ResultListener;
import api.ValidationListener;

import app.contractor.web.FontLoader;
import preferences.AppPreferences;
import app.contractor.web.Utility;
import app.contractor.web.LandingPageCallbacks;

import java.util.ArrayList;
import java.util.List;

import resources.ViewIds;
import resources.LayoutIds;
import resources.StringIds;

import app.home.adapter.BannerPagerAdapter;
import app.home.adapter.GenericLayoutAdapter;

import rx.Subscription;

import subjects.Subject2;

import app.locator.ServiceLocator;
import network.ConnectivityService;
import callbacks.ActionCallback;

public class GenericPageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LandingPageCallbacks {

    private final static String TAG = "GenericPageFragment";

    /**
     * Taken from ServiceLocator in onCreate; its pending and cancel relays are subscribed in
     * onResume and unsubscribed in onPause.
     */
    private RelayState settingsStore;
    /**
     * The host activity, told this fragment's tag in each onResume.
     */
    ValidationListener shownListener;
    /**
     * The host activity, given this fragment's tag on each swipe refresh so it can reload the
     * page.
     */
    ResultListener refreshListener;
    private Logger logger;

    /**
     * Fragment Container objects
     */
    private Context context;

    private FragmentManager fragmentManager;

    //layout related
    public SuccessGenericLayout landingLayout = new SuccessGenericLayout();
    /**
     * Carries the RecyclerView's vertical scroll offset in pixels, pushed from
     * setupScrollListener.
     */
    public Subject2<Object> scrollOffsetSubject;
    /**
     * Emits false when the header bar is tapped and true when the expand button is tapped.
     */
    public Subject2<Object> buttonClickSubject;
    public Subject2<Object> adapterEventSubject;
    private View rootView;

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private View headerView;
    private LinearLayout headerLayout;
    private ImageButton expandButton;
    private TextView headerTitle;

    // home banner related
    public List<BannerData> banners = new ArrayList<>();
    private LinearLayout bannerContainer;
    private ViewPager bannerPager;

    private TabLayout tabLayout;
    private String deepLinkQuery;
    public GenericLayoutAdapter layoutAdapter;
    public Subscription stateSubscription;
    private boolean active = true;
    /**
     * Shared by both relay subscriptions, so an event on either relay goes through
     * onSessionChanged.
     */
    private ActionCallback<Object> refreshCallback = new ActionCallback<Object>() {
        @Override
        public void call(Object arg) {
            onSessionChanged(arg);
        }
    };
    public Subscription pageSubscription;
    private BannerPagerAdapter bannerAdapter;

    public Integer headerColor;
    public LandingType landingPageType;
    public boolean showEmptyBanner = false;
    public boolean needSearchComponent = false;

    /**
     * Refreshes only for a non-null event while the preference flag is set; the flag is cleared
     * first, so a second event on the other relay does not refresh again. runOnUiThread runs
     * onRefresh at once on the UI thread and queues it otherwise.
     */
    private void onSessionChanged(Object arg) {

        if (getActivity() != null) {
            if (arg != null && ServiceLocator.get(AppPreferences.class).isShouldRefreshLandingPage()) {
                ServiceLocator.get(AppPreferences.class).setShouldRefreshLandingPage(false);

                getActivity().runOnUiThread(this::onRefresh);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragment_generic_page;
    }

    @Override
    public String getScreenName() {
        // Empty when no deep link was passed; onPause also resets deepLinkQuery to "", so after
        // the first pause this returns "".
        return deepLinkQuery == null ? "" : deepLinkQuery;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that lacks either interface fails here at attach time rather than later on first
        // use.
        try {

            shownListener = (ValidationListener) context;
            refreshListener = (ResultListener) context;

        } catch (ClassCastException e) {

            throw new ClassCastException(context.toString()
                    + " must implement FragmentShownInterface & " +
                    "FragmentRefreshInterface.");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontLoader.getRegularFont(getActivity());
        logger = ServiceLocator.get(Logger.class);
        logger.log(TAG, 'd', "onCreate is called");
        scrollOffsetSubject = Subject2.create();
        buttonClickSubject = Subject2.create();
        adapterEventSubject = Subject2.create();

        shownListener = (ValidationListener) getActivity();
        refreshListener = (ResultListener) getActivity();

        // deepLinkQuery stays null without the "deepLinkQueryString" argument, which getScreenName
        // maps to "".
        if (this.getArguments() != null && getArguments().getString("deepLinkQueryString") != null) {
            deepLinkQuery = getArguments().getString("deepLinkQueryString");
        }

        // The keys and the LandingType ordinal match what onSaveInstanceState writes, so
        // reordering the enum constants changes what a saved ordinal restores to.
        if (savedInstanceState != null) {

            landingLayout = savedInstanceState.getParcelable("landingPageLayout");
            banners = ((BannerModel) savedInstanceState.getParcelable("bannerModel")).getBanners();
            needSearchComponent = savedInstanceState.getBoolean("needSearchComponent");
            landingPageType = LandingType.values()[savedInstanceState.getInt("landingPageType")];
        }

        settingsStore = ServiceLocator.get(RelayState.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(getLayoutId(), container, false);
        context = getActivity();
        logger.log(TAG, 'd', "onCreateView is called");

        swipeRefresh = rootView.findViewById(ViewIds.swipe_refresh);
        swipeRefresh.setOnRefreshListener(this);

        recyclerView = rootView.findViewById(ViewIds.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Nested scrolling is off and the list is not focusable.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);
        setupScrollListener();

        // The adapter gets this fragment as its LandingPageCallbacks and shares
        // adapterEventSubject for item events.
        layoutAdapter = new GenericLayoutAdapter(getActivity(), landingLayout, adapterEventSubject, rootView, this);
        layoutAdapter.setHasStableIds(true);
        // The header and banner widgets live inside the adapter's header row, so every field set
        // here stays null until this fires; setupBanner, initializeViews and onResume check
        // headerView for that reason.
        layoutAdapter.viewSubject.subscribe(new ActionCallback() {
            @Override
            public void call(Object arg) {
                View view = (View) arg;
                headerView = view;
                headerLayout = view.findViewById(ViewIds.header_layout);
                setHeaderColor(headerColor);
                expandButton = view.findViewById(ViewIds.header_button);
                headerTitle = view.findViewById(ViewIds.header_title);

                headerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buttonClickSubject.onNext(false);
                    }
                });
                expandButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buttonClickSubject.onNext(true);
                    }
                });

                bannerContainer = view.findViewById(ViewIds.banner_container);
                bannerPager = view.findViewById(ViewIds.banner_pager);
                tabLayout = view.findViewById(ViewIds.banner_tabs);

                // Banners restored from saved state are kept; only an empty or null list is
                // re-read from the layout.
                if (banners == null || banners.size() == 0) {

                    banners = findBannerList();
                }

                setupBanner();
                updateHeader();

            }
        });
        recyclerView.setAdapter(layoutAdapter);
        context = rootView.getContext();
        return rootView;
    }

    /**
     * Returns the banners of the first item whose type is "banner", ignoring case, or null when
     * there is no layout or no such item. Example: items of types grid, Banner, banner give the
     * second item's banners.
     */
    private List<BannerData> findBannerList() {

        // landingLayout may be null
        if (landingLayout != null) {
            for (int i = 0; i < landingLayout.getItems().size(); i++) {

                if (landingLayout.getItems().get(i).getType().equalsIgnoreCase("banner"))
                    return landingLayout.getItems().get(i).banners;
            }
        }

        return null;
    }

    /**
     * From API 23 every scroll change reports the offset; on older versions only scroll-state
     * changes (drag start, settling, idle) report it, so fewer offsets are sent.
     */
    private void setupScrollListener() {

        if (recyclerView == null) return;

        if (Build.VERSION.SDK_INT >= 23) {
            recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                    int offset = recyclerView.computeVerticalScrollOffset();
                    scrollOffsetSubject.onNext(offset);
                }
            });
        } else {
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    int offset = recyclerView.computeVerticalScrollOffset();
                    scrollOffsetSubject.onNext(offset);
                }
            });
        }
    }

    /**
     * Each 4096 message advances the pager one page, wrapping from the last banner to the first,
     * then schedules the next slide. Example: with 3 banners, index 2 goes to 0 and index 1 goes
     * to 2. The page change is posted to the UI thread, and a detached fragment (null activity)
     * stops the chain.
     */
    @SuppressLint("HandlerLeak")
    private final Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 4096) {
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        final Activity activity = getActivity();
                        if (activity == null) return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (banners != null && !banners.isEmpty() && bannerPager.getCurrentItem() == banners.size() - 1) {
                                    bannerPager.setCurrentItem(0, true);
                                } else {
                                    bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1, true);
                                }

                                scheduleNextSlide();
                            }
                        });

                    }
                };
                t.start();
            }
        }
    };

    /**
     * Rotation restarts only while the banner container is visible.
     */
    public void refreshIfShowing() {
        if (bannerContainer != null && bannerContainer.getVisibility() == View.VISIBLE) {
            restartAutoScroll();
        }
    }

    /**
     * Brings the views in line with the current state once the host has wired its listeners: the
     * search header (when it is bound) and the banner rotation (while the banners show).
     */
    public void initializeViews() {
        if (headerView != null) {
            updateHeader();
        }
        refreshIfShowing();
    }

    /**
     * Any pending slide is cancelled before the carousel is rebuilt, so the old timer cannot move
     * the new pager.
     */
    public void reloadBanners() {
        cancelNextSlide();
        setupBanner();
    }

    /**
     * Removing pending messages first keeps repeated restarts from stacking several timers.
     */
    private void restartAutoScroll() {

        cancelNextSlide();
        scheduleNextSlide();
    }

    /**
     * The adapter gets the new layout, and banners are re-read from it before notifying.
     * setupBanner runs even without an adapter, but then uses the old banner list.
     */
    public void refreshLayout() {

        if (layoutAdapter != null) {
            layoutAdapter.replaceLayout(landingLayout);
            layoutAdapter.insertTopItem();
            banners = findBannerList();
            layoutAdapter.notifyDataSetChanged();
        }
        setupBanner();
    }

    /**
     * Needs headerLayout and headerTitle bound and landingPageType set. The header shows only when
     * the search component is wanted and ConnectivityService reports a connection, with the title
     * chosen by page type and the product title for any other type.
     */
    private void updateHeader() {
        if (needSearchComponent && ServiceLocator.get(ConnectivityService.class).isConnected(context)) {
            headerLayout.setVisibility(View.VISIBLE);
            setHeaderColor(headerColor);
            headerTitle.setTypeface(FontLoader.getRegularFont(context));
            switch (landingPageType) {
                case PRODUCT:
                    headerTitle.setText(getResources().getString(StringIds.product_header_title));
                    break;
                case PARTSLIST:
                    headerTitle.setText(getResources().getString(StringIds.parts_list_header_title));
                    break;
                case DOCUMENTS:
                    headerTitle.setText(getResources().getString(StringIds.documents_header_title));
                    break;
                default: headerTitle.setText(getResources().getString(StringIds.product_header_title));
            }
        } else {
            headerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * color is a color resource id resolved through getResources. A call before the header is
     * bound changes nothing, not even headerColor; the bind callback later applies whatever
     * headerColor holds.
     */
    public void setHeaderColor(Integer color) {
        if (color != null && headerLayout != null) {
            ( headerLayout.findViewById(ViewIds.header_background)).setBackgroundColor(getResources().getColor(color));
            headerColor = color;
        }
    }

    /**
     * The delay is the current banner's display duration times 1000 ms, so a duration of 5 waits
     * 5000 ms. Nothing is scheduled unless the fragment is resumed, so rotation stops after a
     * pause until restartAutoScroll runs again.
     */
    private void scheduleNextSlide() {

        if (banners != null && banners.size() > 0 && isResumed()) {

            bannerHandler.sendMessageDelayed(Message.obtain(bannerHandler, 4096),
                    banners.get(bannerPager.getCurrentItem()).getDisplayDuration() * 1000);
        }
    }

    /**
     * Removes every pending slide message for this handler.
     */
    private void cancelNextSlide() {

        bannerHandler.removeMessages(4096);
    }

    /**
     * X of the last ACTION_DOWN on the banner pager; 0 means unset, and ACTION_MOVE fills it from
     * the first move when no down was recorded.
     */
    float touchDownX = 0;

    private void setupBanner() {

        if (headerView == null)
            return;


        if (this.banners != null && this.banners.size() > 0) {
            showBannerContainer();

            // The adapter is reused across reloads; only its banner list is swapped.
            if (bannerAdapter == null) {
                bannerAdapter = new BannerPagerAdapter(rootView.getContext(), getChildFragmentManager(), banners, landingPageType);
            } else {
                bannerAdapter.banners = banners;
            }
            // A finger lifted to the right of where it went down moves back one page; any other
            // lift moves forward one. Example: down at 300 and up at 120 moves forward. Returning
            // true on ACTION_UP keeps the pager's own touch handling from getting that event.
            bannerPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        touchDownX = event.getX();
                    } else if (action == MotionEvent.ACTION_UP) {
                        float touchUpX = event.getX();

                        if (touchDownX < touchUpX) {

                            bannerPager.setCurrentItem(bannerPager.getCurrentItem() - 1, true);
                        } else {

                            bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1, true);
                        }
                        touchDownX = 0;
                        return true;
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        touchDownX = touchDownX == 0 ? event.getX() : touchDownX;
                    }

                    return false;
                }
            });

            bannerPager.setAdapter(bannerAdapter);
            bannerAdapter.notifyDataSetChanged();

            // Page dots are attached only when there is more than one banner.
            if (banners.size() > 1) {
                tabLayout.setupWithViewPager(bannerPager);
                tabLayout.bringToFront();
            }

            bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            restartAutoScroll();

        } else if (showEmptyBanner && (banners == null || banners.size() == 0)) {

            showBannerContainer();

        } else {

            bannerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The container is sized to an 8:3 ratio unless the first banner gives a positive width and
     * height. Example: a 16x9 banner gives 16:9, while 0x9 keeps 8:3.
     */
    private void showBannerContainer() {
        bannerContainer.setVisibility(View.VISIBLE);

        int aspectWidth = 8;
        int aspectHeight = 3;

        if (banners != null && banners.size() > 0 && banners.get(0).aspectHeight > 0 && banners.get(0).aspectWidth > 0) {
            aspectWidth = banners.get(0).aspectWidth;
            aspectHeight = banners.get(0).aspectHeight;
        }

        Utility.fitViewToScreen(getActivity(), bannerContainer, aspectWidth, aspectHeight);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops any pending slide so the handler does not fire for a detached fragment.
        cancelNextSlide();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the subscriptions made in onResume; active becomes false, which enables
        // sendNavigationHint on later resumes.
        if (pageSubscription != null) {
            pageSubscription.unsubscribe();
        }
        if (stateSubscription != null) {
            stateSubscription.unsubscribe();
        }
        deepLinkQuery = "";
        active = false;
    }

    @Override
    public void onRefresh() {

        // The spinner stops at once; the reload itself is left to the host's ResultListener.
        refreshListener.onResult(getTag());
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (headerView != null) {
            updateHeader();
        }

        // A fresh subscription on each resume, released in the next onPause.
        pageSubscription = settingsStore.getPendingRelay().subscribe(refreshCallback);
        stateSubscription = settingsStore.getCancelRelay().subscribe(refreshCallback);

        logger.log(TAG, 'd', "onResume is called");
        fragmentManager = getActivity().getSupportFragmentManager();

        fragmentManager.beginTransaction().commit();
        shownListener.onSuccess(getTag());

        // These two page types rebind all items on each resume.
        if (landingPageType == LandingType.STOCKS || landingPageType == LandingType.RHEEM_CLAIMS) {

            layoutAdapter.notifyDataSetChanged();
        }


        sendNavigationHint(LandingType.HOME, "expressorders");
        sendNavigationHint(LandingType.RALDALIX, "raldalix_dashboard");

    }

    // Only after the fragment has been paused once
    private void sendNavigationHint(LandingType type, String action) {
        if (!active && landingPageType == type) {
            layoutAdapter.refreshItem(action);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BannerModel bannerModel = new BannerModel();
        bannerModel.setBanners(banners);
        outState.putParcelable("landingPageLayout", landingLayout);
        outState.putParcelable("bannerModel", bannerModel);
        outState.putBoolean("needSearchComponent", needSearchComponent);
        outState.putBoolean("needSearchComponent", needSearchComponent);
        outState.putInt("landingPageType", landingPageType.ordinal());
    }

    /**
     * The header shows only when both visible and needSearchComponent are true; a
     * LandingPageActivity host is told after each call, even when the header is not yet bound.
     */
    public void setHeaderVisible(boolean visible) {
        if (headerLayout != null)
            headerLayout.setVisibility(visible && needSearchComponent ? View.VISIBLE : View.GONE);
        if (getActivity() instanceof LandingPageActivity)
            ((LandingPageActivity) getActivity()).onHeaderVisibilityChanged();
    }


}
