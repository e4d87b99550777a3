package app.drawer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import analytics.Analytics;

import bindings.TextChangeObservable;

import callbacks.ActionCallback;

import com.es.CEdev.customViews.InputText;
import com.es.CEdev.framework.AuthenticationViewModel;
import com.es.CEdev.framework.BaseFragment;
import com.es.CEdev.utils.ContractorAssistDebugPanel;
import com.es.CEdev.utils.CustomTypefaceSpan;
import com.google.android.material.navigation.NavigationView;
import com.selveno.domain.models.userInfo.CustomerInfoData;

import config.AppConstants;

import app.contractor.AirshipController;
import app.contractor.AnalyticsController;
import app.contractor.ContractorAssistController;
import app.contractor.EntitlementPopUpController;
import app.contractor.FlagStore;

import core.LazyValue;
import kotlin.Unit;

import app.locator.ServiceLocator;

import dialogs.AlertDialogBuilder;

import features.FeatureFlags;

import logging.Logger;

import me.leolin.shortcutbadger.ShortcutBadger;

import model.AccountType;
import landing.LandingType;

import ui.AppNavigator;
import navigation.WingmanNavigator;

import res.R;

import app.repository.RelayState;

import reactive.EventSubject;

import app.contractor.web.AccountBinder;
import preferences.AppPreferences;
import app.contractor.web.DialogHelper;
import app.contractor.web.FontLoader;
import app.contractor.web.ImageLoader;
import app.contractor.web.MenuIconTinter;
import app.contractor.web.MenuItemBadgeHelper;
import app.contractor.web.MenuItemHandler;
import app.contractor.web.NavDrawerToggle;
import app.contractor.web.NavigationHelper;
import app.contractor.web.SupportLauncher;
import app.contractor.web.Utility;

/**
 * Base for screens with the navigation drawer. Subclasses supply the content layout and react to
 * login changes. They call setupDrawer after onCreate has run, since it relies on the context,
 * toolbar and session fields set there.
 */
public abstract class BaseDrawerActivity extends BaseToolbarActivity implements NavigationView.OnNavigationItemSelectedListener { // NOSONAR
    public static String LOG_TAG = "BaseFrame";
    private static int FULL_OPEN_OFFSET = 1;

    // Secondary Items
    private LinearLayout contactRowLayout;
    private TextView badgeHolder;
    private LinearLayout accountRowLayout;
    private TextView signOutTitle;

    protected EventSubject<Object> actionSubject;
    private TextView badgeView;
    private rx.Subscription badgeSubscription;
    private rx.Subscription waitingSubscription;
    private rx.Subscription busySubscription;
    private AlertDialogBuilder logoutDialog;
    private LazyValue<AuthenticationViewModel> authViewModel = ServiceLocator.getLazy(AuthenticationViewModel.class);
    private rx.Subscription loginSubscription;
    private rx.Subscription logOutErrorSubscription;
    private rx.Subscription logOutCompleteSubscription;
    private rx.Subscription logOutSubscription;
    private InputText zipInput;
    private boolean hasDrawer;
    private rx.Subscription inputSubscription;
    private LinearLayout loggedInLayout;
    private LinearLayout loggedOutLayout;
    private Button signInButton;
    private Button registerButton;
    private ImageButton accountToggleButton;
    private TextView welcomeText;
    private TextView accountNameText;
    private TextView signInText;
    private TextView eCommerceText;
    private View headerView;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private Menu navigationMenu;
    protected MenuItem homeItem;
    protected MenuItem calculatorsItem;
    private MenuItem notificationsItem;
    private MenuItem warrantyItem;
    private MenuItem productItem;
    private MenuItem partsListItem;
    private MenuItem documentsItem;
    private MenuItem ahriItem;
    private MenuItem contactItem;
    private MenuItem expressOrderItem;
    private MenuItem branchLookupItem;
    private MenuItem inboxItem;
    private MenuItem debugItem;
    private MenuItem stocksItem;
    private MenuItem raldalixItem;
    private MenuItem accountItem;
    private MenuItem loginItem;

    protected Activity activity;
    protected Logger logger;
    protected ContractorAssistController accountManager = ServiceLocator.get(ContractorAssistController.class);
    protected NavDrawerToggle drawerToggle;
    protected RelayState sessionManager;

    private Context appContext2;
    private Toolbar toolbar2;
    /**
     * Last slide offset seen, in the range 0 to 1. It only matters for the once-per-opening check
     * above.
     */
    private float drawerOffset = 0;


    protected abstract int getContentLayout();
    /**
     * With allowDrawer false the drawer is only locked closed. hasDrawer stays false, and the
     * menu, header and item fields stay null. onBackPressed and onResume check hasDrawer for that
     * reason. The toggle binds to toolbar2 as it is at call time, so setToolbar must come first if
     * it is used.
     */
    protected void setupDrawer(boolean allowDrawer) {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (allowDrawer) {
            hasDrawer = true;
            drawerToggle =
                new NavDrawerToggle(this, drawerLayout, toolbar2, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
                    @Override public void onDrawerSlide(View drawerView, float slideOffset) {
                        super.onDrawerSlide(drawerView, slideOffset);
                        // submit analytics
                        if (slideOffset == FULL_OPEN_OFFSET && drawerOffset != FULL_OPEN_OFFSET) {
                            Analytics.trackScreen("Menu");
                            drawerOffset = FULL_OPEN_OFFSET;
                        } else if (slideOffset < FULL_OPEN_OFFSET) {
                            drawerOffset = slideOffset;
                        }
                    }
                };
            drawerToggle.setBadgeVisible(false);
            drawerToggle.setBadgeColor(Utility.getColorCompat(appContext2, R.color.badge_color));
            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();
            // navigation view
            navigationView = (NavigationView) findViewById(R.id.nav_view);
            // A null tint list keeps each icon's own colors instead of the NavigationView's tint.
            navigationView.setItemIconTintList(null);
            navigationView.setNavigationItemSelectedListener(this);
            navigationMenu = navigationView.getMenu();

            // setupViews must run before the login-state branch below, because showLoggedInView
            // and showLoggedOutView use the views it assigns.
            headerView = ((NavigationView) findViewById(R.id.nav_view)).getHeaderView(0);
            setupViews();
            homeItem = navigationMenu.findItem(R.id.nav_home);
            applyTypefaceToItem(homeItem);
            warrantyItem = navigationMenu.findItem(R.id.nav_warranty);
            applyTypefaceToItem(warrantyItem);
            productItem = navigationMenu.findItem(R.id.nav_product);
            applyTypefaceToItem(productItem);
            partsListItem = navigationMenu.findItem(R.id.nav_parts_list);
            applyTypefaceToItem(partsListItem);
            documentsItem = navigationMenu.findItem(R.id.nav_documents_and_manuals);
            applyTypefaceToItem(documentsItem);
            ahriItem = navigationMenu.findItem(R.id.nav_ahri);
            applyTypefaceToItem(ahriItem);
            contactItem = navigationMenu.findItem(R.id.nav_contact_menu_item);
            applyTypefaceToItem(contactItem);
            expressOrderItem = navigationMenu.findItem(R.id.expressOrder);
            applyTypefaceToItem(expressOrderItem);
            branchLookupItem = navigationMenu.findItem(R.id.nav_branch_lookup);
            applyTypefaceToItem(branchLookupItem);
            notificationsItem = navigationMenu.findItem(R.id.nav_mno);
            applyTypefaceToItem(notificationsItem);
            stocksItem = navigationMenu.findItem(R.id.nav_stocks);
            applyTypefaceToItem(stocksItem);
            raldalixItem = navigationMenu.findItem(R.id.nav_raldalix);
            applyTypefaceToItem(raldalixItem);
            debugItem = navigationMenu.findItem(R.id.nav_debug);
            applyTypefaceToItem(debugItem);
            calculatorsItem = navigationMenu.findItem(R.id.nav_calculators_menu_item);
            applyTypefaceToItem(calculatorsItem);
            accountItem = navigationMenu.findItem(R.id.nav_customerservices_menu_item);
            applyTypefaceToItem(accountItem);
            loginItem = navigationMenu.findItem(R.id.nav_login_menu_item);
            applyTypefaceToItem(loginItem);
            MenuItemHandler.handleMenuItem(appContext2, accountItem);
            MenuItemBadgeHelper.hideQuickList(appContext2, loginItem);
            MenuIconTinter.makeVisible(appContext2, stocksItem);

            // Secondary Items
            contactRowLayout = (LinearLayout) findViewById(R.id.store_locator_row);
            contactRowLayout.setOnClickListener(onStoreLocatorClick);
            badgeHolder = (TextView) findViewById(R.id.store_locator_text);
            badgeHolder.setTypeface(FontLoader.getRegularFont(appContext2));

            accountRowLayout = (LinearLayout) findViewById(R.id.contact_row);
            accountRowLayout.setOnClickListener(onContactClick);
            signOutTitle = (TextView) findViewById(R.id.contact_text);
            signOutTitle.setTypeface(FontLoader.getRegularFont(appContext2));

            // Needs debugItem, so it must stay after the item lookups above.
            this.updateDebugMenuItem();
            setupZipInput();
            // Setup Views
            // Depending on login state
            if (sessionManager.isLoggedIn()) {
                showLoggedInView();
            } else {
                showLoggedOutView();
            }

            // In the test environment the inbox item and badge are never set up, so inboxItem and
            // badgeView stay null.
            if (!accountManager.isTestEnvironment()) {
                setupBadge();
            }
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }


    /**
     * Navigate to the requested page.
     */
    protected void openShopUrl(final String url, final String redirectUrl, final String
                               source) {
        // Posted to the UI thread so callers may invoke this from a background thread. NEW_TASK is
        // set on the intent.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = ServiceLocator.get(AppNavigator.class).webViewIntent(getApplicationContext());
                intent.putExtra("urlString", url);
                intent.putExtra("urlRedirect", redirectUrl);
                intent.putExtra("source", source);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }


    /**
     * Both branches use commitAllowingStateLoss, so a call after onSaveInstanceState does not
     * throw. The replacement may be lost if the activity is later restored.
     */
    protected void replaceFragment(FragmentTransaction transaction, BaseFragment frag, boolean
                                   addToBackstack, String tag, int viewId) { // NOSONAR
        // Reordering is turned off only on Android O and later, so the operations run in the order
        // they were added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            transaction.setReorderingAllowed(false);
        }
        if (addToBackstack) {
            transaction.replace(viewId, frag, tag).commitAllowingStateLoss();

        } else {
            transaction.replace(R.id.fragment_container, frag, tag)
                .addToBackStack(null)
                .commitAllowingStateLoss();
        }
    }

    /**
     * Like replaceFragment, but adds the fragment on top of what the container holds, with the
     * same flag convention: true adds it into viewId without a back-stack entry, false adds it
     * into fragment_container and onto the back stack. Commits allowing state loss.
     */
    protected void addFragment(FragmentTransaction transaction, BaseFragment frag, boolean
                               addToBackstack, String tag, int viewId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            transaction.setReorderingAllowed(false);
        }
        if (addToBackstack) {
            transaction.add(viewId, frag, tag).commitAllowingStateLoss();
        } else {
            transaction.add(R.id.fragment_container, frag, tag)
                .addToBackStack(null)
                .commitAllowingStateLoss();
        }
    }

    /**
     * Sets toolbar2 so a later setupDrawer binds the toggle to this toolbar and not the one from
     * getToolbar.
     */
    protected void setToolbar(Toolbar toolbar) {
        toolbar2 = toolbar;
        // hide the toolbar title text
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Only a second press leaves the screen.
        if (hasDrawer) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated here, so the findViewById calls in setupDrawer only work after
        // super.onCreate.
        setContentView(getContentLayout());
        appContext2 = getApplicationContext();
        toolbar2 = getToolbar();
        // This resolves the lazy view model and ties it to this activity's lifecycle before any
        // logout call uses it.
        getLifecycle().addObserver(authViewModel.getValue());
        actionSubject = EventSubject.create();
        sessionManager = ServiceLocator.get(RelayState.class);
        logger = ServiceLocator.get(Logger.class);
        // These LiveData observers are bound to this activity's lifecycle and are not part of
        // unsubscribeAll.
        authViewModel.getValue().observeLogOutComplete().observe(this, this::onLogOutComplete);
        authViewModel.getValue().observeLogOutError().observe(this, this::onLogOutError);
    }


    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() { // NOSONAR
        super.onDestroy();
        // The QA input, badge and header streams are released here. The relay subscriptions are
        // paired with onResume/onPause instead.
        if (inputSubscription != null) {
            inputSubscription.unsubscribe();
        }
        if (badgeSubscription != null) {
            badgeSubscription.unsubscribe();
        }
        if (waitingSubscription != null) {
            waitingSubscription.unsubscribe();
        }
        if (busySubscription != null) {
            busySubscription.unsubscribe();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Every path closes the drawer and returns true, including ids not handled below. Home
        // does nothing when already on the home screen. runOnUiThread runs its action at once when
        // called on the UI thread, so these branches start before closeDrawer2.
        int id = item.getItemId();
        logger.logTagged(LOG_TAG, 'd',
            "Navigation Menu Item Selected.");
        if (id == R.id.nav_home && !ServiceLocator.get(AppNavigator.class)
            .isHomePage(this)) {
            logger.logTagged(LOG_TAG, 'd',
                "Navigation Menu: Home was selected.");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("landingTypeKey", LandingType
                        .HOME);
                    Intent intent = ServiceLocator.get(AppNavigator.class).homePageIntent(
                        getApplicationContext());
                    intent.putExtra("bundleKey",
                        bundle);
                    startActivity(intent);
                }
            });
        } else if (id == R.id.nav_warranty) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openLanding(LandingType.WARRANTY);
                }
            });
        } else if (id == R.id.nav_product) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openLanding(LandingType.PRODUCT);
                }
            });
            // Handle the parts list action
        } else if (id == R.id.nav_parts_list) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openLanding(LandingType.PARTSLIST);
                }
            });
        } else if (id == R.id.nav_documents_and_manuals) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openLanding(LandingType.DOCUMENTS);
                }
            });
        } else if (id == R.id.nav_ahri) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openLanding(LandingType.AHRI);
                }
            });
        } else if (id == R.id.nav_contact_menu_item) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SupportLauncher.launch(appContext2);
                }
            });
        } else if (id == R.id.expressOrder) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openLanding(LandingType.EXPRESS_ORDER);
                }
            });
        } else if (id == R.id.nav_branch_lookup) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = ServiceLocator.get(AppNavigator.class).branchInformationIntent(
                        appContext2);
                    intent.putExtra("currentFragment", "branchLookup");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext2.startActivity(intent);
                }
            });
        }  else if (id == R.id.nav_inbox) {
            // Handle the inbox action
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ServiceLocator.get(AnalyticsController.class).trackToolsClick();
                    Intent intent = ServiceLocator.get(AppNavigator.class).inboxIntent(getApplicationContext());
                    startActivity(intent);
                }
            });
        }
        else if (id == R.id.nav_mno) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The flag is flipped only when the store reports it available, and the icon
                    // shows the new state. Otherwise a toast appears and nothing changes.
                    FlagStore flagStore = ServiceLocator.get(FlagStore.class);
                    if (flagStore.isAvailable()) {
                        if (flagStore.enabled) {
                            flagStore.setEnabled(appContext2, false);
                            notificationsItem.setIcon(R.drawable.ic_toggle_off);
                        } else {
                            flagStore.setEnabled(appContext2, true);
                            notificationsItem.setIcon(R.drawable.ic_toggle_on);
                        }
                    } else {
                        Toast
                            .makeText(appContext2, appContext2.getResources().getString(R.string.feature_unavailable),
                            Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else if (id == R.id.nav_debug) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(
                        getApplicationContext(), ContractorAssistDebugPanel.class);
                    startActivity(intent);
                }
            });
        } else if (id == R.id.nav_stocks) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openLanding(LandingType.STOCKS);
                }
            });
        } else if (id == R.id.nav_raldalix) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openLanding(LandingType.RALDALIX);
                }
            });
        } else if (id == R.id.nav_calculators_menu_item) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openLanding(LandingType.CALCULATORS);
                }
            });
        } else if (id == R.id.nav_customerservices_menu_item) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Customer services and login both open the shop web view on the same login
                    // redirect.
                    String url = "" + AppConstants.BASE_URL;
                    String redirectString = "/customer/account/login/?referer=";
                    openShopWebView(url, redirectString);
                }
            });
        } else if (id == R.id.nav_login_menu_item) {
            String url = "" + AppConstants.BASE_URL;
            String redirectString = "/customer/account/login/?referer=";
            openShopWebView(url, redirectString);
        }
        closeDrawer2();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home button goes through onBackPressed, so an open drawer closes before
        // navigating back. action_settings opens the settings page.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_settings) {
            startActivity(ServiceLocator.get(AppNavigator.class).settingPageIntent(this));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pairs with subscribeToStreams in onResume. Each resume creates new subscriptions, so if
        // the release here were dropped, callbacks would stack up. This also means onResume must
        // have run before onPause.
        unsubscribeAll();
    }

    //-----------------------Subscription from here onward
    @Override public void onResume() {
        super.onResume();
        // Login state can change while paused, so the header and debug item are refreshed on each
        // resume.
        if (hasDrawer) {
            if (sessionManager.isLoggedIn()) {
                showLoggedInView();
            } else {
                showLoggedOutView();
            }
            updateDebugMenuItem();
        }
        subscribeToStreams();
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override public void onStart() {
        super.onStart();
    }


    @Override public void onStop() {
        super.onStop();
    }

    /**
     * Called with false when the refresh or retry relay emits, and with true when the event relay
     * emits true.
     */
    public abstract void onAuthChanged(Boolean enable);

    ////////////////////////////////
    //
    // Private helpers
    //
    ////////////////////////////////

    public View.OnClickListener onContactClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            startActivity(ServiceLocator.get(AppNavigator.class).feedbackIntent(getBaseContext()));
            closeDrawer2();
        }
    };

    public View.OnClickListener onSignInClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Shared by the sign-in and register buttons. When logged in, it ends the session
            // locally and through the view model, shows the waiting state and switches the header.
            // When logged out, it opens the account screen only if online, and otherwise shows a
            // message.
            if (sessionManager.isLoggedIn()) {
                closeDrawer2();
                sessionManager.logout();
                authViewModel.getValue().logOut();
                ServiceLocator.get(EntitlementPopUpController.class).showWaiting(BaseDrawerActivity.this);
                showLoggedOutView();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (sessionManager.isOnline(appContext2)) {
                            NavigationHelper.openAccount(BaseDrawerActivity.this);
                        } else {
                            DialogHelper.showMessage(
                                BaseDrawerActivity.this, R.string.no_network_message, android.R.string.ok);
                        }
                    }
                });
            }
        }
    };

    public View.OnClickListener onStoreLocatorClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Intent intent = ServiceLocator.get(AppNavigator.class).branchInformationIntent(appContext2).putExtra("currentFragment", "branchLookup");
                    intent.putExtra("pageComingFromName", "MENU");
                    BaseDrawerActivity.this.startActivity(intent);
                }
            });
        }
    };

    private void applyTypefaceToItem(MenuItem item) {
        // The span covers the whole title. item must exist in the menu, because findItem returns
        // null for an id it does not contain.
        SpannableString spString = new SpannableString(item.getTitle());
        spString.setSpan(new CustomTypefaceSpan(FontLoader.getRegularFont(appContext2)),
            0, spString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(spString);
    }

    private void closeDrawer2() {
        // Looks the layout up again rather than using the field, so this works even when
        // setupDrawer left the drawer locked.
        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    private void saveQaMockValue(AppPreferences appPreferences, CharSequence value) {
        // A NumberFormatException from the preference write shows a toast. The input text itself
        // is left as typed.
        try {
            appPreferences.setQaMockValue(appContext2, value.toString());
        } catch (NumberFormatException e) {
            Toast.makeText(appContext2, "There was an error, please try again",
                Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns null only to satisfy the Unit callback type.
     */
    private static Unit dismissDialog(AlertDialogBuilder dialog) {
        dialog.dismiss();
        return null;
    }

    private Unit handleLogoutDialogAction(AlertDialogBuilder dialog) {
        DialogHelper.handleLogoutAction(dialog, this);
        return null;
    }

    private void showLogoutDialog() {
        // Pushes false first. onLogoutRequested ignores false, so this does not reopen the dialog.
        sessionManager.getConnectedRelay().onNext(false);
        // Only one logout dialog at a time. A new one is built only if none exists or the last one
        // is no longer showing.
        if (logoutDialog == null || !logoutDialog.isShowing()) {
            logoutDialog = new AlertDialogBuilder(this, AlertDialogBuilder.defaultBehavior())
                .message(R.string.logout_message,
                        null,
                        null)
                .negativeButton(R.string.cancel,
                    null,
                    BaseDrawerActivity::dismissDialog);
            logoutDialog.show(this::handleLogoutDialogAction);
        }
    }

    private void onLogoutRequested(Boolean relayState) {
        // Only true opens the dialog. It is posted to the UI thread because the relay may emit
        // from another thread.
        if (relayState) {
            runOnUiThread(this::showLogoutDialog);
        }
    }

    private void onLogOutComplete(Boolean b) {
        if (b) {
            logger.log('i', "onComplete/logOut");
        }
    }

    private void onLogOutError(Throwable th) {
        // A null throwable is ignored and not logged.
        if (th != null) {
            logger.log('e', "onError/logOut. Cause: " + th.getMessage());
        }
    }

    /**
     * Starts from the home intent, so any type without its own branch lands on home. RALDALIX comes
     * from a separate navigator that takes no context. Every type gets the same bundle carrying
     * its landing type.
     */
    private void openLanding(LandingType type) {
        Intent intent = ServiceLocator.get(AppNavigator.class).homePageIntent(appContext2);
        if (type == LandingType.HOME) {
            intent = ServiceLocator.get(AppNavigator.class).homePageIntent(appContext2);
        } else if (type == LandingType.DOCUMENTS) {
            intent = ServiceLocator.get(AppNavigator.class).documentsPageIntent(appContext2);
        } else if (type == LandingType.WARRANTY) {
            intent = ServiceLocator.get(AppNavigator.class).warrantyPageIntent(appContext2);
        } else if (type == LandingType.PARTSLIST) {
            intent = ServiceLocator.get(AppNavigator.class).partsListPageIntent(appContext2);
        } else if (type == LandingType.PRODUCT) {
            intent = ServiceLocator.get(AppNavigator.class).productPageIntent(appContext2);
        } else if (type == LandingType.DYNAMIC) {
            intent = ServiceLocator.get(AppNavigator.class).dynamicPageIntent(appContext2);
        } else if (type == LandingType.AHRI) {
            intent = ServiceLocator.get(AppNavigator.class).ahriPageIntent(appContext2);
        } else if (type == LandingType.STOCKS) {
            intent = ServiceLocator.get(AppNavigator.class).stockPageIntent(appContext2);
        } else if (type == LandingType.CALCULATORS) {
            intent = ServiceLocator.get(AppNavigator.class).calculatorsPageIntent(appContext2);
        } else if (type == LandingType.EXPRESS_ORDER) {
            intent = ServiceLocator.get(AppNavigator.class).expressOrderIntent(appContext2);
        } else if (type == LandingType.RALDALIX) {
            intent = ServiceLocator.get(WingmanNavigator.class).raldalixIntent();
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("landingTypeKey", type);
        // NEW_TASK is needed because the activity is started from the application context, not
        // from this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("bundleKey", bundle);
        appContext2.startActivity(intent);
    }

    private void openShopWebView(String url, String redirectString) {
        Intent intent = ServiceLocator.get(AppNavigator.class).webViewIntent(appContext2);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("urlString", url);
        intent.putExtra("urlRedirect", redirectString);
        intent.putExtra("source", "shop webview");
        appContext2.startActivity(intent);
    }

    /**
     * The account toggle is hidden only when both the region list and the account list have at
     * most one entry; a null info or list counts as one. Example: 1 region and 3 accounts shows
     * it; 1 region and 1 account hides it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showLoggedInView() {
        loggedInLayout.setVisibility(View.VISIBLE);
        loggedOutLayout.setVisibility(View.GONE);

        welcomeText.setText(sessionManager.getWelcomeName());
        CustomerInfoData customerInfo = sessionManager.getCustomerInfo();

        AccountBinder.bindAccountName(accountNameText, customerInfo, this);
        boolean nonFleetAccount = customerInfo == null || customerInfo.accountRegions == null || customerInfo.accountRegions.size() <= 1;

        boolean nonSingleAccount = customerInfo == null || customerInfo.accounts == null || customerInfo.accounts.size() <= 1;
        boolean invisible = nonFleetAccount && nonSingleAccount;
        accountToggleButton.setVisibility(invisible ? View.GONE : View.VISIBLE);

        // Only E_COMMERCE accounts show the e-commerce row. Every other type hides it together
        // with the logged-out layout.
        if (sessionManager.getCartSession() == AccountType.E_COMMERCE) {
            headerView.findViewById(R.id.ecommerce_layout).setVisibility(View.VISIBLE);
            AccountBinder.bindECommerce(eCommerceText, customerInfo, this);
        } else {
            headerView.findViewById(R.id.logged_out_layout).setVisibility(View.GONE);
            headerView.findViewById(R.id.ecommerce_layout).setVisibility(View.GONE);
        }
    }

    private void showLoggedOutView() {
        signInText.setText(appContext2.getResources().getString(R.string.sign_in_prompt));
        loggedInLayout.setVisibility(View.GONE);
        loggedOutLayout.setVisibility(View.VISIBLE);
    }

    private void updateDebugMenuItem() {
        // The debug entry is visible only when the lookup returns a non-null result with enabled
        // set. initSubject receives true on every call, which includes each resume.
        FeatureFlags.TokenResult result = accountManager.findBranch("?951159?");

        debugItem.setVisible((result != null) && result.enabled);
        accountManager.initSubject.onNext(true);
    }

    private void setupZipInput() {
        AppPreferences appPreferences = ServiceLocator.get(AppPreferences.class);
        LinearLayout zipInputLayout = (LinearLayout) headerView.findViewById(R.id.qa_mock_layout);
        // The QA mock input appears only when the QA mock state is on. A stored value is restored
        // before the subscription starts, so restoring it does not trigger a save. After that,
        // each text change is saved.
        if (appPreferences.isQaMockIOState(appContext2)) {
            zipInputLayout.setVisibility(View.VISIBLE);
            zipInput = (InputText) zipInputLayout.findViewById(R.id.qa_mock_input);
            zipInput.editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            String restoredZip = appPreferences.getQaMockValue(appContext2);
            if (restoredZip != null) {
                zipInput.editText.setText(restoredZip);
            }
            inputSubscription = TextChangeObservable.create(zipInput.editText).subscribe(charSequence ->
                saveQaMockValue(appPreferences, charSequence));
        } else {
            // Hidden only if currently visible. Otherwise the layout's visibility is left as
            // inflated.
            if (zipInputLayout.getVisibility() == View.VISIBLE)
                zipInputLayout.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NewApi")
    private void setupViews() {
        loggedInLayout = (LinearLayout) headerView.findViewById(R.id.logged_in_layout);
        loggedOutLayout = (LinearLayout) headerView.findViewById(R.id.logged_out_layout);

        // logged in
        welcomeText = (TextView) headerView.findViewById(R.id.welcome_text);
        welcomeText.setTypeface(FontLoader.getRegularFont(appContext2));
        // logged out
        signInText = (TextView) headerView.findViewById(R.id.sign_in_text);
        signInText.setTypeface(FontLoader.getRegularFont(appContext2));
        // ecommerce text
        eCommerceText = (TextView) headerView.findViewById(R.id.ecommerce_text);
        eCommerceText.setTypeface(FontLoader.getRegularFont(appContext2));
        // account text
        accountNameText = (TextView) headerView.findViewById(R.id.account_name_text);
        accountNameText.setTypeface(FontLoader.getRegularFont(appContext2));

        // login button
        signInButton = (Button) headerView.findViewById(R.id.sign_in_button);
        signInButton.setTypeface(FontLoader.getRegularFont(appContext2));
        signInButton.setOnClickListener(onSignInClick);

        // register button
        registerButton = (Button) headerView.findViewById(R.id.register_button);
        registerButton.setTypeface(FontLoader.getRegularFont(appContext2));
        registerButton.setOnClickListener(onSignInClick);

        accountToggleButton = (ImageButton) headerView.findViewById(R.id.account_toggle_button);
        accountToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountBinder.toggleAccount(BaseDrawerActivity.this, sessionManager,
                        accountNameText, eCommerceText);
            }
        });
        // True shows the loading image on the account toggle, and false restores the
        // switch-account icon. The emitted value is cast to Boolean.
        if (waitingSubscription != null) {
            waitingSubscription.unsubscribe();
        }
        waitingSubscription = ServiceLocator.get(EntitlementPopUpController.class).getWaitingSubject().subscribe(new ActionCallback() {
            @Override
            public void call(Object o) {
                Boolean enabled = (Boolean) o;
                if (enabled) {
                    ServiceLocator.get(ImageLoader.class).loadResourceId(appContext2,
                        R.drawable.ic_loading, accountToggleButton);
                } else {
                    accountToggleButton.setImageDrawable(Utility.getDrawableCompat(
                                BaseDrawerActivity.this, R.drawable.ic_switch_account));
                }
            }
        });
        // Any emission rebinds the e-commerce text from the current customer info. The busy value
        // itself is not used.
        if (busySubscription != null) {
            busySubscription.unsubscribe();
        }
        busySubscription = sessionManager.getBusyRelay().subscribe(new ActionCallback<Boolean>() {
            @Override
            public void call(Boolean busy) {
                    AccountBinder.bindECommerce(eCommerceText, sessionManager.getCustomerInfo(), appContext2);
            }
        });
        // This sets the initial header state. setupDrawer and onResume then refine it through
        // showLoggedInView or showLoggedOutView.
        if (sessionManager.isLoggedIn()) {
            loggedInLayout.setVisibility(View.VISIBLE);
            loggedOutLayout.setVisibility(View.GONE);
        } else {
            loggedInLayout.setVisibility(View.GONE);
            loggedOutLayout.setVisibility(View.VISIBLE);
        }

    }

    //--------Badge Setup from here onward

    private void setupBadge() {
        // The current unread count is applied first, so the badge is correct before the subject
        // emits. Each later count updates the drawer badge and the launcher badge, and the raw
        // value is forwarded to actionSubject for the home screen. Emitted values must be ints.
        inboxItem = navigationMenu.findItem(R.id.nav_inbox);
        applyTypefaceToItem(inboxItem);
        inboxItem.setVisible(true);
        badgeView = (TextView) inboxItem.getActionView();

        final AirshipController controller = ServiceLocator.get(AirshipController.class);
        int unreadCount = controller.getUnreadCount();
        updateUnreadCount(unreadCount);
        if (badgeSubscription != null) {
            badgeSubscription.unsubscribe();
        }
        badgeSubscription = ServiceLocator.get(AirshipController.class).unreadCountSubject.subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object arg1) {
                //Update Badge on Tools Menu
                int count = (int) arg1;
                updateUnreadCount(count);

                //Update Badge on Home Screen
                actionSubject.onNext(arg1);
                logger.logTagged("updateUnreadCount", 'v',
                    "Updated");
            }
        });
    }

    private void subscribeToStreams() {
        // connectedRelay drives the logout dialog. The refresh and retry relays report a
        // signed-out state, and eventRelay reports a login only when it emits true.
        logOutSubscription = sessionManager.getConnectedRelay().subscribe(this::onLogoutRequested);
        logOutCompleteSubscription = sessionManager.getRefreshRelay().subscribe(new ActionCallback() {
            @Override
            public void call(Object o) {
                onAuthChanged(false);
            }
        });
        logOutErrorSubscription = sessionManager.getRetryRelay().subscribe(new ActionCallback() {
            @Override
            public void call(Object o) {
                onAuthChanged(false);
            }
        });
        loginSubscription = sessionManager.getEventRelay().subscribe(new ActionCallback() {
            @Override
            public void call(Object o) {
                Boolean b = (Boolean) o;
                if (b) {
                    onAuthChanged(true);
                }
            }
        });
    }

    private void unsubscribeAll() {
        logOutCompleteSubscription.unsubscribe();
        logOutErrorSubscription.unsubscribe();
        logOutSubscription.unsubscribe();
        loginSubscription.unsubscribe();
    }

    private void updateBadgeState(int unreadCount) {
        // The toggle badge is shown only for a positive count and only when the home item and
        // toggle exist. Otherwise it is hidden.
        if (homeItem != null && drawerToggle != null && unreadCount > 0) {
            drawerToggle.setBadgeVisible(true);
            drawerToggle.setBadgeText(String.valueOf(unreadCount));
        } else {
            drawerToggle.setBadgeVisible(false);
        }
    }


    private void updateUnreadCount(int unreadCount) {
        // Counts of zero or less hide the menu badge, hide the toggle badge and set the launcher
        // badge to 0. Example: 3 shows "3" on the inbox item, the drawer toggle and the launcher
        // icon.
        if (unreadCount > 0) {
            updateBadgeState(unreadCount);
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(String.valueOf(unreadCount));
            ShortcutBadger.applyCount(getApplicationContext(), unreadCount);
        } else {
            updateBadgeState(0);
            ShortcutBadger.applyCount(getApplicationContext(), 0);
            badgeView.setVisibility(View.GONE);
        }
    }
}
