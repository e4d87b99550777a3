/*
 * Shows one landing page chosen either from a deep link URI or from the `LandingType` in the
 * launching intent's bundle. `configureLandingType` turns that type into a title, a landing key
 * and search, share and back flags, and the key is then sent to `GenericPageController` to fetch a
 * generic layout. Layout and fallback results arrive through subjects subscribed in `onResume` and
 * released in `onPause`. Each result is filtered (disabled modules, hidden stock cards) and either
 * creates the page fragment or refreshes it, then the toolbar, app update prompts and Daily
 * Giveaway dialogs follow. After `onSuccess` runs, the fragment's scroll, button and adapter
 * events are wired back into the activity.
 */
package com.selveno.presentation.activity.landingpage;

import app.drawer.BaseMenuActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.repository.RelayState;

import app.contractor.AirshipController;
import app.contractor.AnalyticsController;
import app.contractor.ContractorAssistController;
import app.contractor.GenericPageController;

import preferences.AppPreferences;
import app.contractor.web.AppUtils;
import app.contractor.web.ConnectivityChecker;
import app.contractor.web.DeepLinkLauncher;
import app.contractor.web.DialogHelper;
import utils.ShareTextBuilder;

import app.locator.ServiceLocator;

import com.es.CEdev.coreFragments.DailyGiveawayCongratulationsDialogFragment;
import com.es.CEdev.coreFragments.DailyGiveawayDialogFragment;
import com.es.CEdev.coreFragments.GenericPageFragment;
import com.es.CEdev.utils.AppServices;
import com.selveno.domain.models.genericLayout.GenericLayoutData;
import com.selveno.domain.models.genericLayout.SuccessGenericLayout;

import landing.LandingType;
import logging.level.LogLevel;

import api.ResultListener;
import api.ValidationListener;

import network.ConnectivityService;

import kotlin.jvm.functions.Function0;

import analytics.Analytics;

import ui.AppNavigator;
import navigation.MapIntentFactory;

import res.DrawableIds;
import res.RawIds;
import res.StringIds;
import res.ViewIds;

import callbacks.ActionCallback;

import features.FeatureFlags;

import rx.Subscription;

import logging.Logger;

import versions.Version;

import rating.DialogBuilder;
import rating.DismissListener;
import rating.RatingListener;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import kotlin.Lazy;
import kotlin.Unit;

/**
 * Acts as validation and result listener: an invalid `onAuthChanged`, `onResult` and
 * `onActivityResult` with code 100 all re-request the layout, while `onSuccess` wires the
 * fragment's event subjects once the fragment exists.
 */
public class LandingPageActivity extends BaseMenuActivity implements ValidationListener, ResultListener {

    /**
     * Tag used both for local logs and for the error sent to the server when a layout arrives
     * empty.
     */
    private static String TAG = "LandingPageActivity";
    /**
     * Obtained in `onCreate`; its `layoutSubject` and `fallbackSubject` deliver the results of
     * every `requestGenericPageLayout` call.
     */
    private GenericPageController pageController;
    /**
     * The two layout subscriptions are created in each `onResume`, the fragment ones only after
     * `onSuccess`; `unsubscribeAll` releases them in `onPause`.
     */
    Subscription layoutSubscription,
            layoutFailureSubscription,
            fragmentEventSubscription,
            appStateSubscription,
            scrollElevationSubscription;
    private Context appContext;
    private GenericPageFragment pageFragment;
    private LandingType landingType;
    private String landingKey;
    private String title;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * Built only for an `orderdetails` deep link; `getLaunchArguments` falls back to it when the
     * intent has no extras.
     */
    private Bundle deepLinkBundle;
    /**
     * The layout last applied, after hidden cards were removed from its list in place; the
     * fragment is handed this same object.
     */
    private SuccessGenericLayout layoutData; // Layout Data
    private Bundle savedInstanceState;
    /**
     * False until the first fragment is added, so later layouts refresh that fragment instead of
     * adding a second one; `onActivityResult` and `onRestoreInstanceState` also set it.
     */
    private Boolean layoutLoaded = false;
    /**
     * Set per landing type by `configureLandingType` and handed to the fragment as
     * `needSearchComponent`.
     */
    private boolean needSearch = false;
    /**
     * Turned on only by the AUTHENTICATION case; cases that do not assign it keep whatever value
     * it already had.
     */
    private boolean showBackButton = false;
    private Toolbar landingToolbar;
    private ContractorAssistController contractorAssist;

    /**
     * Resolved lazily, only when the QR_PAYMENTS case needs its title resource.
     */
    private Lazy<MapIntentFactory> mapIntentFactory = ServiceLocator.lazy(MapIntentFactory.class);
    /**
     * Static, so it is shared by every instance for the life of the process; the congratulations
     * dialog shows at most once per process even if the activity is recreated.
     */
    private static boolean congratsShown;

    /**
     * Non-null while the congratulations dialog added by `checkDailyGiveaway` is showing;
     * `onBackPressed` dismisses it and clears this field.
     */
    private DailyGiveawayCongratulationsDialogFragment congratsDialog = null;

    /**
     * Call that function on play Store redirect (force/soft)
     */
    @NonNull
    private Function0<Unit> playStoreAction = new Function0<Unit>() {
        @Override
        public Unit invoke() {
            // Uses the inherited `activity` field, which `onCreate` assigns before any update
            // dialog can run this action.
            DeepLinkLauncher.openPlayStore(activity);
            return null;
        }
    };

    /**
     * Reloads the layout whenever the page fragment asks for it.
     */
    private ActionCallback reloadLayoutAction = new ActionCallback() {
        @Override
        public void call(Object event) {
            // Subscribed to the fragment's `adapterEventSubject` in `onSuccess`, so any adapter
            // event re-requests the layout, whose result comes back through `layoutSubject`.
            loadLayout();
        }
    };

    /**
     * Gets the arguments passed into the activity used to start it.
     *
     * @return The arguments passed into the activity used to start it, or the deep link bundle when there are none.
     */
    private Bundle getLaunchArguments() {
        // Intent extras win whenever present; the deep link bundle is used only without extras and
        // stays null unless the `orderdetails` branch built it.
        if (getIntent().getExtras() != null) {
            return getIntent().getExtras();
        } else {
            return deepLinkBundle;
        }
    }

    /***
     *
     * @param genericLayout Generic Layout Object
     */
    private void applyLayout(final SuccessGenericLayout genericLayout) {
        // An empty layout list leaves the current layout and fragment untouched; only the server
        // log is sent.
        if (genericLayout.getLayouts().size() > 0) {
            layoutData = genericLayout;
            // Module filtering runs first on every layout, stock-card filtering after it; each
            // pass removes at most one card because both loops break after a removal.
            removeHiddenModules();

            if (landingKey.equalsIgnoreCase("stock")) {
                removeHiddenCards();
            }

            // The fragment already exists, so its layout reference is swapped and it redraws; no
            // new fragment transaction is made.
            if (layoutLoaded) { // override PageFragment values.
                pageFragment.landingLayout = layoutData; // Override local values
                pageFragment.refreshLayout();
            } else {
                // First non-empty layout: the fragment is created with `layoutData` already set,
                // and the flag flips so later layouts take the refresh path.
                addGenericPageFragment();
                layoutLoaded = true;
            }
            // Test Connectivity for PageFragment
            pageFragment.setHeaderVisible(ServiceLocator.get(ConnectivityService.class)
                    .isConnected(appContext));

        } else {
            contractorAssist.sendLogToServer
                    (LogLevel.error.name(), TAG, "There are not Layouts received on Android application.");
        }

    }

    /**
     * Check App Forceful or Optional Update
     */
    private void checkAppUpdate() {
        // Both thresholds come from preferences; an empty string from the server turns the
        // matching check off.
        String optionalVerFromServer = ServiceLocator.get(AppPreferences.class).getOptionalVersion(appContext); // Ex. 1.1.1
        String forcedVerFromServer = ServiceLocator.get(AppPreferences.class).getForcedVersion(appContext); // Ex. 1.1.2
        String currentVersion = AppUtils.getVersionOrFallback(appContext);
        if (!forcedVerFromServer.equals("") && !currentVersion.equals("0.0.0.0") && Version.parse(currentVersion).compareTo(Version.parse(forcedVerFromServer)) < 0) {
            DialogHelper.showRequiredUpdateDialog(this, playStoreAction);
        } else if (!optionalVerFromServer.equals("") && !currentVersion.equals("0.0.0.0") && Version.parse(currentVersion).compareTo(Version.parse(optionalVerFromServer)) < 0) {
            DialogHelper.showOptionalUpdateDialog(this, playStoreAction);
        }
    }

    /**
     * Plays the notification sound when the message count grew since the last check.
     */
    private void notifyWithSoundIfNeeded() {
        // Compares the unread count with the count stored at the last sound: last 2 and current 5
        // plays once and stores 5; if the count then drops to 3, nothing plays until it goes above
        // 5 again.
        int lastCount = ServiceLocator.get(AppPreferences.class).getLastNotifiedCount(this);
        int currentCount = ServiceLocator.get(AirshipController.class).getUnreadCount();
        if (currentCount > lastCount) {
            AppLog.log("notifyWithSoundIfNeeded", 'v', String.valueOf(currentCount));
            // Each call creates its own player, which the completion listener releases once
            // playback ends.
            MediaPlayer player = MediaPlayer.create(appContext, RawIds.notification_sound);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
            // The unread count is read again and stored, and that stored value is the baseline for
            // the next comparison.
            ServiceLocator.get(AppPreferences.class).setLastNotifiedCount(this, ServiceLocator.get(AirshipController.class).getUnreadCount());
        }
    }

    /**
     * Shows the search item and elevates the toolbar once the page is scrolled.
     */
    private void observeScrollElevation() {
        // Kept because `this` inside the anonymous callback refers to the callback, while
        // `AppNavigator` needs the activity.
        final LandingPageActivity self = this;
        pageFragment.scrollOffsetSubject.subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object offset) {
                // The subject emits plain objects; the offset must be an Integer or the cast
                // throws.
                int scrollOffset = (Integer) offset;
                // `searchItem` is null until the menu is bound, and offsets that arrive before
                // then are ignored.
                if (searchItem != null) {
                    // Above 80 the toolbar gains elevation 4 and the search item shows on home or
                    // product pages only; at 80 or below, e.g. after scrolling back to the top,
                    // the item hides and elevation returns to 0.
                    if (scrollOffset > 80) {
                        if (ServiceLocator.get(AppNavigator.class).isHomePage(self) || ServiceLocator.get(AppNavigator.class).isProductPage(self)) {
                            searchItem.setVisible(true);
                        }
                        getSupportActionBar().setElevation(4.0f);
                    } else {
                        searchItem.setVisible(false);
                        getSupportActionBar().setElevation(0.0f);
                    }
                }

            }
        });
    }

    /**
     * Initialize the Intent Action so that it performs the correct search "mode",
     *
     */
    private void subscribeButtonClicks() {
        // The payload is cast to boolean and tells the search screen whether the click came from
        // the barcode scanner.
        fragmentEventSubscription = pageFragment.buttonClickSubject.subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object fromBarcode) {
                // HOME tracks the analytics event and then falls through to `default`, so home
                // opens product search too; any type without its own case also opens product
                // search.
                switch (landingType) {
                    case HOME:
                        trackProductHome();
                    default:
                        openProductSearch((boolean) fromBarcode);
                        break;
                    case PARTSLIST:
                        openBomSearch((boolean) fromBarcode);
                        break;
                    case DOCUMENTS:
                        openDocumentSearch((boolean) fromBarcode);
                        break;
                }
            }
        });
    }

    /***
     * Removes the first card flagged as hidden
     */
    private void removeHiddenCards() {
        // Runs only for the stock page and removes a card only when the member level is above 0,
        // the relay state asks to hide cards and the card's `hidden` field is "true" in any case;
        // with level 0 every card is kept.
        for (int i = 0; i < layoutData.getLayouts().size(); i++) {
            int membershipLevel = ServiceLocator.get(AppPreferences.class).getMembershipLevel(appContext);
            String isHiddenCards = layoutData.getLayouts().get(i).getData().hidden;
            // A missing `hidden` field counts as not hidden.
            if (isHiddenCards == null) {
                isHiddenCards = "";
            }

            boolean isCards = ServiceLocator.get(RelayState.class).isHideCards();

            if (membershipLevel > 0 && isCards && isHiddenCards.equalsIgnoreCase("true")) {
                AppLog.log(TAG, 'd', "Removing card from layouts. Module with hidden flag.");
                layoutData.getLayouts().remove(i);
                break;
            }
        }
    }

    /**
     * Removes the first card whose module is not enabled
     */
    private void removeHiddenModules() {
        for (int i = 0; i < layoutData.getLayouts().size(); i++) {
            // Looks up the feature flag by card key; a null result means no flag, so the card
            // stays, and only an explicit disabled result removes it.
            FeatureFlags.TokenResult result = contractorAssist.findBranch(layoutData.getLayouts().get(i).getKey());
            if (result != null && !result.enabled) {
                AppLog.log(TAG, 'd', "Removing card from layouts. Module with hidden flag.");
                layoutData.getLayouts().remove(i);
                break;
            }
        }
    }

    /**
     * Requests the generic layout for the current landing key.
     */
    private void loadLayout() {
        // The request returns nothing directly; results reach `subscribeToLayouts` through
        // `layoutSubject` or `fallbackSubject`.
        pageController.requestGenericPageLayout(landingKey);
    }

    private void readDeepLinkParams(Uri data) {
        // `viewpage` becomes the landing key even when it is absent; in that case the type
        // switches to HOME, and the default case of `configureLandingType` later sets the key to
        // "home".
        String dTitle = data.getQueryParameter("title");
        String dKey = data.getQueryParameter("viewpage");
        // Reading Deep Linking parameters here
        landingKey = dKey;
        if (dKey == null) { // No page key given, the home page is used
            landingType = LandingType.HOME;
        }
        // An existing title is kept; otherwise the `title` parameter is used, falling back to the
        // key, e.g. `viewpage=promo` with no title gives the title "promo".
        if (title == null) { // Set Title
            title = dTitle == null ? dKey : dTitle;
        }
    }

    private void applyDynamicTypeKey(String title, String typeKey) {
        // The `title` parameter shadows the field; the field is filled only when still null,
        // falling back to the type key, so a bundle with a null title and key "promo" also gets
        // the title "promo".
        landingKey = typeKey; // Type Key Always has priority over title
        if (this.title == null) { // Local Title is not defined
            this.title = title == null ? typeKey : title;
        }
    }

    /**
     * This function will configure the action bar accordingly.
     * Extension landing Pages has a back action item to go previous page.
     */

    private void configureToolbar() {
        // Connectivity is read once and decides the toolbar branch and the share item's
        // visibility.
        boolean isConnected = ServiceLocator.get(ConnectivityService.class).isConnected(appContext);

        if (!isConnected) {
            // Clears the icon on the toolbar kept from an earlier call, so the offline bar shows
            // no back or drawer icon.
            if (landingToolbar != null) {
                landingToolbar.setNavigationIcon(null);
            }
            landingToolbar = findViewById(getToolbarId());
            showTitle(getResources().getString(StringIds.offline_title));
            setToolbar(landingToolbar);
        } else {

            landingToolbar = findViewById(getToolbarId());
            setToolbar(landingToolbar);

            // Back-button pages get an up indicator and no drawer; only the authentication page
            // also sets an accessibility description for that button.
            if (showBackButton) {
                showTitle(title);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(DrawableIds.ic_back);
                if (landingKey.equalsIgnoreCase("authentication")) {
                    setHomeDescription(getResources().getString(StringIds.authentication_back_description));
                }
            } else {
                // The home page shows no title text; every page without a back button shows the
                // drawer.
                if (landingKey.equalsIgnoreCase("home")) {
                    hideTitle();
                } else {
                    showTitle(title);
                }
                setupDrawer(true);
            }
        }

        // `shareItem` is null until the menu is bound; once bound, share is hidden while offline.
        if (shareItem != null) {
            shareItem.setVisible(isConnected);
        }
    }

    /**
     * Initialize the Page type, landing Key and Search settings
     *
     * @return Always an empty string
     */
    private String configureLandingType() {
        // Runs in `onCreate` and again on each layout emission, resetting title, key and flags
        // before the toolbar, analytics and card filters read them. DYNAMIC keeps the key and
        // title from the deep link or bundle.
        switch (landingType) {
            case PRODUCT:
                title = getResources().getString(StringIds.product_title);
                landingKey = "product";
                needSearch = true;
                showShareItem = true;
                break;
            case DOCUMENTS:
                title = getResources().getString(StringIds.documents_title);
                landingKey = "document";
                needSearch = true;
                showShareItem = true;
                break;
            case STOCKS:
                title = getResources().getString(StringIds.stock_title);
                landingKey = "stock";
                needSearch = false;
                showShareItem = true;
                break;
            case WARRANTY:
                title = getResources().getString(StringIds.warranty_title);
                landingKey = "warranty";
                needSearch = false;
                showShareItem = true;
                break;
            case CLAIMS:
                title = getResources().getString(StringIds.claims_title);
                landingKey = "claims";
                needSearch = false;
                showShareItem = true;
                break;
            case AHRI:
                title = getResources().getString(StringIds.ahri_title);
                landingKey = "ahri";
                needSearch = false;
                showShareItem = true;
                break;
            case PARTSLIST:
                title = getResources().getString(StringIds.parts_list_title);
                landingKey = "parts";
                needSearch = true;
                showShareItem = true;
                break;
            case DYNAMIC:
                needSearch = false;
                // Logs the dynamic key at error level.
                AppUtils.logError("Dynamic Landing Page - " + landingKey);
                break;
            case AUTHENTICATION:
                title = appContext.getResources().getString(StringIds.authentication_title);
                landingKey = "authentication";
                needSearch = false;
                showShareItem = false;
                showBackButton = true;
                break;
            case DAILY_GIVEAWAY:
                title = appContext.getResources().getString(StringIds.daily_giveaway_title);
                landingKey = "dg";
                needSearch = false;
                showShareItem = false;
                showBackButton = false;
                break;
            case CALCULATORS:
                title = appContext.getResources().getString(StringIds.calculators_title);
                landingKey = "calcs";
                needSearch = false;
                showShareItem = false;
                showBackButton = false;
                break;
            case EXPRESS_ORDER:
                title = appContext.getResources().getString(StringIds.orders_title);
                landingKey = "orderstatus";
                needSearch = false;
                showShareItem = true;
                showBackButton = false;
                break;
            case LEADER_BOARD:
                title = appContext.getResources().getString(StringIds.leaderboard_title);
                landingKey = "leaderboard";
                needSearch = false;
                showShareItem = false;
                showBackButton = false;
                break;
            case RALDALIX:
                title = appContext.getResources().getString(StringIds.raldalix_title);
                landingKey = "raldalix";
                needSearch = false;
                showShareItem = true;
                showBackButton = false;
                break;
            case QR_PAYMENTS:
                // The first use here resolves the lazy `MapIntentFactory`, which supplies the
                // title resource.
                title = appContext.getString(mapIntentFactory.getValue().getTitleRes());
                landingKey = "qrpay";
                needSearch = false;
                showShareItem = true;
                showBackButton = false;
                break;
            case RHEEM_CLAIMS:
                title = appContext.getResources().getString(StringIds.rheem_claims_title);
                landingKey = "rheem_claims";
                needSearch = false;
                showShareItem = false;
                showBackButton = false;
                // Only this case sets the inherited `showSortItem` flag.
                showSortItem = true;
                break;
            default:
                // Covers HOME and any type not listed. It calls `notifyWithSoundIfNeeded` each
                // time it runs, so in `onCreate` and again on every layout emission.
                title = getResources().getString(StringIds.home_title);
                notifyWithSoundIfNeeded();

                landingKey = "home";
                needSearch = true;
                showShareItem = true;
                break;
        }

        // Both callers ignore the returned value.
        return "";
    }

    private void addGenericPageFragment() {
        pageFragment = new GenericPageFragment();
        // Extras or the `orderdetails` bundle reach the fragment as its arguments; the type,
        // layout, search flag and header color are set directly on its fields.
        pageFragment.setArguments(getLaunchArguments());

        pageFragment.landingPageType = landingType;
        pageFragment.landingLayout = layoutData;
        pageFragment.needSearchComponent = needSearch;
        pageFragment.headerColor = resolveMarketColor();
        // The tag must match the key used by `onSaveInstanceState` and `onRestoreInstanceState`.
        // The transaction passed here is the one `onCreate` began, unless a giveaway dialog has
        // since replaced the field.
        addFragment(transaction, pageFragment, true, "landingPageFragment",
                ViewIds.fragment_container);
    }

    /**
     * Shows the Daily Giveaway dialog
     *
     * @param dialogFragment DailyGiveawayDialogFragment
     */
    private void showDialogFragment(DailyGiveawayDialogFragment dialogFragment) {
        // Starts a fresh transaction and overwrites the field; the back-stack entry lets Back
        // remove the dialog before leaving the activity.
        transaction = fragmentManager.beginTransaction();
        transaction.add(android.R.id.content, dialogFragment).addToBackStack(null).commit();
    }

    private void subscribeToLayouts() {
        // Steps per emission: reset the type settings, apply the layout, check for updates on
        // home, configure the toolbar, hide the loading overlay, and finally check the giveaway.
        // The giveaway runs last because it replaces the transaction field that
        // `addGenericPageFragment` uses.
        layoutSubscription = pageController.layoutSubject.subscribe(new ActionCallback<SuccessGenericLayout>() {
            @Override
            public void call(SuccessGenericLayout data) {
                configureLandingType();
                applyLayout(data);
                // App update prompts are only offered on the home page.
                if (landingKey.equals("home")) {
                    checkAppUpdate();
                }
                onLandingPageReady();
                setOverlayVisible(false);
                checkDailyGiveaway(data);
            }
        });
        // On fallback the overlay is hidden and share is disabled when offline. The payload is
        // applied only if it is a `SuccessGenericLayout`; any other payload leaves the page as it
        // is.
        layoutFailureSubscription = pageController.fallbackSubject.subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object offlineLayout) {
                ServiceLocator.get(Logger.class).log(TAG, 'e', "ViewLayoutFailureObservable triggered: ");
                setOverlayVisible(false);
                if (!ServiceLocator.get(ConnectivityService.class).isConnected(appContext)) {
                    showShareItem = false;
                }

                if (offlineLayout instanceof SuccessGenericLayout) {
                    applyLayout((SuccessGenericLayout) offlineLayout);
                }


            }
        });
    }

    private void unsubscribeAll() {
        // The layout subscriptions are not null-checked because `onResume`, which creates them,
        // always runs before `onPause`.
        layoutSubscription.unsubscribe();
        layoutFailureSubscription.unsubscribe();
        // These exist only after `onSuccess` has wired the fragment, so each is null-checked.
        if (fragmentEventSubscription != null) {
            fragmentEventSubscription.unsubscribe();
        }

        if (appStateSubscription != null) {
            appStateSubscription.unsubscribe();
        }
        if (scrollElevationSubscription != null) {
            scrollElevationSubscription.unsubscribe();
        }
    }

    public LandingType getLandingType() {
        return landingType;
    }

    /**
     * Opens the search screen in document search mode
     *
     * @param fromBarcode Whether the search is from the barcode scanner
     */
    public void openDocumentSearch(boolean fromBarcode) {
        // Started from the application context, which needs `FLAG_ACTIVITY_NEW_TASK` to launch an
        // activity; `openBomSearch` does the same with mode "searchBom".
        Intent intent = ServiceLocator.get(AppNavigator.class).searchIntent(appContext);
        intent.putExtra("searchModeKey", "searchDocs");
        intent.putExtra("fromBarcodeScanner", fromBarcode);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    @Override
    public void onFailure(String message) {
    }

    @Override
    public void onSuccess(String message) {
        // Requires `pageFragment`, which `applyLayout` or `onRestoreInstanceState` sets before
        // this is called.
        observeScrollElevation();
        subscribeButtonClicks();
        // Adapter events re-request the layout; the subscription is stored so `onPause` can
        // release it.
        scrollElevationSubscription = pageFragment.adapterEventSubject.subscribe(reloadLayoutAction);
        pageFragment.initializeViews();
        // The header shows only when the network is available, and its color is reapplied as on
        // fragment creation.
        pageFragment.setHeaderVisible(NetworkState.isAvailable(appContext));
        pageFragment.setHeaderColor(resolveMarketColor());
        onPageContentReady();
    }

    /**
     * Called once the page fragment reports its content shown and the header is set up. A hook
     * for the landing pages built on this one; the base page has nothing more to do.
     */
    protected void onPageContentReady() {
    }

    /**
     * Called by the page fragment each time it showed or hid its search header. A hook for the
     * landing pages built on this one; the base page keeps its toolbar as it is (scrolling decides
     * the search item, see observeScrollElevation).
     */
    public void onHeaderVisibilityChanged() {
    }

    public void openBomSearch(boolean fromBarcode) {
        Intent intent = ServiceLocator.get(AppNavigator.class).searchIntent(appContext);
        intent.putExtra("searchModeKey", "searchBom");
        intent.putExtra("fromBarcodeScanner", fromBarcode);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    public void openProductSearch(boolean fromBarcode) {
        Intent intent = ServiceLocator.get(AppNavigator.class).searchIntent(appContext);
        intent.putExtra("searchModeKey", "searchProducts");
        intent.putExtra("fromBarcodeScanner", fromBarcode);
        // Launched from the activity itself, so no new-task flag is needed.
        startActivity(intent);
    }

    @Override
    public void onResult(String message) {
        // Any result message triggers a fresh layout request.
        loadLayout();
    }

    public void trackProductHome() {
        // Recorded as category "product", action "home"; only the HOME branch of the button
        // handler calls it.
        ServiceLocator.get(AnalyticsController.class).trackEvent
                ("product", "home");
    }

    @Override
    protected int getToolbarId() {
        // `configureToolbar` looks up the toolbar with this id.
        return ViewIds.toolbar;
    }

    @Override
    public void onAuthChanged(Boolean isValid) {
        ServiceLocator.get(Logger.class).log(TAG, 'd', "User Authentication Validity: " + isValid);
        // A valid session keeps the current layout; an invalid or timed-out one reloads it.
        if (!isValid) { // If the user is not valid or is timeout
            loadLayout();
        }
    }

    /**
     * Reconfigures the toolbar once a landing page layout has been applied.
     */
    public void onLandingPageReady() {
        configureToolbar(); // Configuring the Toolbar
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Marks the layout as loaded so the reloaded layout refreshes the existing fragment
        // instead of adding one.
        if (requestCode == 100) {
            layoutLoaded = true;
            loadLayout();
        }
    }

    /**
     * Dismisses the daily giveaway congratulations dialog when it is showing
     */
    @Override
    public void onBackPressed() {
        // The congratulations dialog is added without a back-stack entry, so the first Back press
        // only dismisses it and the next goes to the default handling.
        if (congratsDialog != null) { // We were showing a Giveaway Win Dialog
            DialogFragment dialog = congratsDialog;
            dialog.dismiss();
            congratsDialog = null;
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("CommitTransaction")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context serves connectivity checks, preferences and activity launches;
        // the `activity` field is what the update action opens the Play Store with.
        appContext = getApplicationContext();
        activity = this;

        contractorAssist = ServiceLocator.get(ContractorAssistController.class);

        Calendar calendar = Calendar.getInstance();
        Log.d(TAG, "Calender print out" + calendar.getTime().toString());

        Intent intent = getIntent();
        Uri data = intent.getData();

        // Each branch tests a substring of the whole lowercased URI in turn, and the first match
        // wins, so the order matters; e.g. a URI containing both "document" and "product" becomes
        // DOCUMENTS.
        if (ShareTextBuilder.isDeepLink(data)) { // Verifica si se ejecuto un DeepLink
            if (data.toString().toLowerCase(Locale.getDefault()).contains("document")) {
                landingType = LandingType.DOCUMENTS;
            } else if (data.toString().toLowerCase(Locale.getDefault()).contains("raldalix")) {
                landingType = LandingType.RALDALIX;
            } else if (data.toString().toLowerCase(Locale.getDefault()).contains("warranty")) {
                landingType = LandingType.WARRANTY;
            } else if (data.toString().toLowerCase(Locale.getDefault()).contains("equipbom")) {
                landingType = LandingType.PARTSLIST;
            } else if (data.toString().toLowerCase(Locale.getDefault()).contains("product")) {
                landingType = LandingType.PRODUCT;
            } else if (data.toString().toLowerCase(Locale.getDefault()).contains("dynamicpages")) {
                landingType = LandingType.DYNAMIC;
                // Only dynamic pages read the `title` and `viewpage` query parameters.
                readDeepLinkParams(data);
            } else if (data.toString().toLowerCase(Locale.getDefault()).contains("ahri")) {
                landingType = LandingType.AHRI;
            } else if (data.toString().toLowerCase(Locale.getDefault()).contains("claims")) {
                landingType = LandingType.CLAIMS;
            } else if (data.toString().toLowerCase(Locale.getDefault()).contains("stock")) {
                landingType = LandingType.STOCKS;
            } else if (data.toString().toLowerCase(Locale.getDefault()).contains("authentication")) {
                landingType = LandingType.AUTHENTICATION;
            } else if (data.toString().toLowerCase(Locale.getDefault()).contains("weeklygiveaway") ||
                    data.toString().toLowerCase(Locale.getDefault()).contains("giveaway")) {
                landingType = LandingType.DAILY_GIVEAWAY;
            } else if (data.toString().toLowerCase(Locale.getDefault()).contains("calcs")) {
                landingType = LandingType.CALCULATORS;
            } else if (data.toString().toLowerCase(Locale.getDefault()).contains("orders")) {
                landingType = LandingType.EXPRESS_ORDER;
            } else if (data.toString().toLowerCase(Locale.getDefault()).contains("home")) {
                landingType = LandingType.HOME;
            } else if (data.toString().toLowerCase(Locale.getDefault()).contains("orderdetails")) {
                // The `q` value comes from the lowercased URI, so the order id reaches the
                // fragment lowercased under `deepLinkQueryString`.
                landingType = LandingType.EXPRESS_ORDER;
                Map<?, ?> map = AppUtils.parseQueryParams(data.toString().toLowerCase(Locale.getDefault()));
                String orderId = (String) map.get("q");
                deepLinkBundle = new Bundle();
                deepLinkBundle.putString("deepLinkQueryString", orderId);
            } else if (data.toString().toLowerCase(Locale.getDefault()).contains("qrpay")) {
                landingType = LandingType.QR_PAYMENTS;
            } else if (data.toString().toLowerCase(Locale.getDefault()).contains("rheem_claims")) {
                landingType = LandingType.RHEEM_CLAIMS;
            } else {
                // A deep link that matches no keyword opens the home page.
                landingType = LandingType.HOME;
            }

        } else {
            // Without a deep link the intent must carry `bundleKey` with `landingTypeKey`;
            // `dynamicTypeKey` is optional and also sets the key and title.
            Bundle bundleExtra = getIntent().getBundleExtra("bundleKey");
            landingType = (LandingType) bundleExtra.getSerializable("landingTypeKey");
            if (bundleExtra.containsKey("dynamicTypeKey")) {
                applyDynamicTypeKey(bundleExtra.getString("dynamicTitleKey"), bundleExtra.getString("dynamicTypeKey"));
            }
        }

        // Must run before the toolbar setup, which reads the title, landing key and back flag it
        // sets.
        configureLandingType();
        configureToolbar(); // First title configuration

        pageController = ServiceLocator.get(GenericPageController.class);

        this.savedInstanceState = savedInstanceState;

        fragmentManager = getSupportFragmentManager();
        // This transaction is the one `addGenericPageFragment` later receives.
        transaction = fragmentManager.beginTransaction();
        // The overlay stays until `layoutSubject` or `fallbackSubject` emits.
        setOverlayVisible(true); // Show Overlay Loading
        initLandingPage();
        // On recreation the load is left to `onRestoreInstanceState`, which always requests a
        // layout.
        if (savedInstanceState == null) {
            loadLayout(); // Requesting the Layout to the application server
        }

        // Rate app logic
        if (landingKey.equalsIgnoreCase("home")) {
            // The flag lives on the shared controller from `ServiceLocator`, so the rating dialog
            // is set up only by the first home page created while it is false.
            if (!contractorAssist.ready) {
                contractorAssist.ready = true;
                new DialogBuilder(this, "feedback@mail.example")
                        .setTitle(activity.getResources().getString(StringIds.rate_app_title))
                        .setMessage(activity.getResources().getString(StringIds.rate_app_message))
                        .setCancelable(false)
                        .setMinStars(3)
                        .setOnRatingListener(new RatingListener() {
                            @Override
                            public void onRated(int rating) {
                                // The chosen rating and the source label are passed to the
                                // feedback screen; the new-task flag is needed because the
                                // application context starts it.
                                Intent intent = ServiceLocator.get(AppNavigator.class).feedbackIntent(appContext);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("pageComingFromName", "RateApp popup");
                                intent.putExtra("pageDefaultStarts", rating);
                                appContext.startActivity(intent);
                            }
                        })
                        .setOnDismissListener(new DismissListener() {
                            @Override
                            public void onDismissed(int hour) {

                            }
                        }).show(28);
            }
        }

        String landingKeyType = landingKey;

        // One screen name per landing key; keys without a case, such as "dg", "leaderboard" or
        // dynamic keys, send no screen event.
        switch (landingKeyType) {
            case "home":

                // On home, the session cache is cleared once when the validity flag is set, and
                // then the flag is turned off.
                if (UserPreferences.isShouldCheckIfUserIsValid()) {
                    SessionPreferences.clearCache();
                    UserPreferences.setShouldCheckIfUserIsValid(false);
                }

                Analytics.trackScreen("Home Landing Page");
                break;
            case "product":
                Analytics.trackScreen("Product Landing Page");
                break;
            case "document":
                Analytics.trackScreen("Document Landing Page");
                break;
            case "warranty":
                Analytics.trackScreen("Warranty Landing Page");
                break;
            case "claims":
                Analytics.trackScreen("Warranty Claim Landing Page");
                break;
            case "parts":
                Analytics.trackScreen("Parts List Landing Page");
                break;
            case "ahri":
                Analytics.trackScreen("AHRI Landing Page");
                break;
            case "stock":
                Analytics.trackScreen("Stock Landing Page");
                break;
            case "authentication":
                Analytics.trackScreen("Authentication Landing Page");
                break;
            case "orderstatus":
                Analytics.trackScreen("Orders Landing Page");
                break;
            case "calcs":
                Analytics.trackScreen("Calculators Landing Page");
                break;
            case "raldalix":
                Analytics.trackScreen("Raldalix Landing Page");
                break;
            case "qrpay":
                Analytics.trackScreen("Pay Landing Page");
                break;
        }


    }

    @Override
    public void onPause() {
        // Subscriptions are released before the base pause so no layout callbacks reach a paused
        // activity.
        unsubscribeAll();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Null when no fragment was saved under the tag.
        GenericPageFragment pageFragment =
                (GenericPageFragment) getSupportFragmentManager().getFragment(savedInstanceState, "landingPageFragment");
        this.pageFragment = pageFragment;

        if (pageFragment != null) {
            // Fields set directly on the fragment are set again from values `onCreate` has just
            // computed, and the flag makes the next layout refresh this fragment.
            this.pageFragment.needSearchComponent = needSearch;
            this.pageFragment.headerColor = resolveMarketColor();
            layoutLoaded = true;
        }

        // Makes up for `onCreate` skipping the load when saved state exists.
        loadLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribes on every resume, paired with `unsubscribeAll` in `onPause`.
        subscribeToLayouts();
        // Reconfigured so the toolbar matches the current connectivity.
        configureToolbar();
        // A message a closed screen left for the next one (a failed sign-in's).
        String message = AppServices.getInstance().getAppState(this).takePendingMessage();
        // `takePendingMessage` takes the message out of the app state, so it is shown once as a
        // long toast.
        if (message != null && !message.isEmpty()) {
            android.widget.Toast.makeText(this, message, android.widget.Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only once the fragment exists, i.e. after a non-empty layout.
        if (pageFragment != null) {
            getSupportFragmentManager().putFragment(outState, "landingPageFragment", pageFragment);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // Every touch asks a visible fragment to refresh.
        if (pageFragment != null && pageFragment.isVisible()) {
            pageFragment.refreshIfShowing();
        }
    }

    /**
     * Decides whether the Daily Giveaway dialog should be shown
     *
     * @param dontShowAnymore Whether the game asks not to show the dialog anymore
     * @param gameId          Current game id
     * @return boolean show Giveaway Dialog Box
     */
    public boolean shouldShowGiveawayDialog(boolean dontShowAnymore, String gameId) {
        // Never reassigned, so when no rule below matches the method returns false.
        boolean result = false;

        if (dontShowAnymore) return false;

        boolean dontShowFirstTime =
                UserPreferences.isDailyGiveawayDontShowFirstTime
                        (appContext);

        boolean dontShowInHours =
                UserPreferences.isDailyGiveawayDontShowInHours(appContext);

        String dailyGiveawayPopupDate =
                UserPreferences.getDailyGiveawayPopupTimestamp(appContext);

        boolean dontShowUntilNextGame =
                UserPreferences.isDailyGiveawayDontShowUntilNextGame(appContext);

        String gameId1 = UserPreferences.getDailyGiveawayGameId(appContext);


        long hoursDiff = 0L;
        // Hours since the stored popup time are computed before the rules run.
        Calendar pastDate = AppUtils.parseApiCalendar(appContext, dailyGiveawayPopupDate);
        Calendar nowDate = AppUtils.getDefaultCalendar(appContext);
        hoursDiff = AppUtils.hoursBetween(pastDate, nowDate);

        // The first-ever check sets the flag and shows the dialog whatever the other settings are.
        if (!dontShowFirstTime) {
            UserPreferences.setDailyGiveawayDontShowFirstTime
                    (appContext, true);
            return true;
        }

        // With the hours setting on, 40 hours since the last popup shows it again, while 10 hours
        // does not.
        if (dontShowInHours && hoursDiff >= 36) {
            return true;
        }

        // The setting to wait for the next game shows the dialog only when the game id differs
        // from the stored one, ignoring case.
        if (dontShowUntilNextGame && !gameId.equalsIgnoreCase(gameId1)) {
            return true;
        }

        // With neither setting on, the same 36-hour gap applies.
        if (!dontShowInHours && !dontShowUntilNextGame && hoursDiff >= 36) {
            return true;
        }
        return result;
    }

    /**
     * Check if Generic Layout has Daily giveaway Cards
     *
     * @param genericLayout Generic Layout Object
     */
    public void checkDailyGiveaway(SuccessGenericLayout genericLayout) {
        // Giveaway dialogs only appear on the home page.
        if (!landingKey.equalsIgnoreCase("home")) return;


        if (genericLayout.getLayouts().size() > 0) {
            GenericLayoutData game = null;
            GenericLayoutData toaster = null;

            // Keeps the latest game card seen before any toaster and the latest toaster seen
            // before any game, stopping once both are found; for keys [game A, game B, toaster T]
            // the result is game B and toaster T.
            for (GenericLayoutData layout : genericLayout.getLayouts()) {
                if (layout.getKey().equalsIgnoreCase("dg_game_card")) {
                    if (toaster != null) {
                        game = layout;
                        break;
                    } else {
                        game = layout;
                    }
                }

                if (layout.getKey().equalsIgnoreCase("dg_toaster_card")) {
                    if (game != null) {
                        toaster = layout;
                        break;
                    } else {
                        toaster = layout;
                    }
                }
            }


            // An enabled game card takes priority; the toaster is considered only when there is no
            // game card or it is disabled.
            if (game != null && !game.getState().isDisabled()) { // Layout game
                boolean shouldShow = shouldShowGiveawayDialog(game.getData().dontShowAnymore,
                        game.getData().gameId);
                if (shouldShow) {
                    // Set Date for presenter game
                    saveGiveawayShownDate();
                    // The time is saved before the dialog shows; the dialog's content depends on
                    // night mode and it is added with a back-stack entry.
                    showDialogFragment(DailyGiveawayDialogFragment.newInstance(game.getData().getDialogData(ConnectivityChecker.isNightMode(appContext)),
                            game.getData().gameId));
                }
            } else if (toaster != null && !toaster.getState().isDisabled()) { // layout toaster
                // Shown only for toaster action 1 and only if the static flag is still false.
                if (toaster.getData().toasterAction.intValue() == 1 && !congratsShown) {
                    congratsDialog = new DailyGiveawayCongratulationsDialogFragment();
                    transaction = fragmentManager.beginTransaction();
                    // Added without a back-stack entry, so `onBackPressed` handles dismissing it
                    // through `congratsDialog`.
                    transaction.add(android.R.id.content, congratsDialog).commit();
                    congratsShown = true;
                }
            }
        }
    }

    /**
     * Save the Daily giveaway Game date in preferences
     * will be used to check the hours difference later
     */
    public void saveGiveawayShownDate() {
        // Written in the API format that `shouldShowGiveawayDialog` parses back with
        // `parseApiCalendar` for its 36-hour checks.
        Calendar nowDate = AppUtils.getDefaultCalendar(appContext);
        String formatDate = AppUtils.formatApiCalendar(appContext, nowDate);
        UserPreferences.setDailyGiveawayPopupTimestamp(appContext, formatDate);
    }


    @Override
    public void onMenuItemsBound() {
        // The search item always opens product search, whatever the landing type; returning false
        // leaves the click unconsumed, so normal menu handling still runs.
        searchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                openProductSearch(false);
                return false;
            }
        });
    }

    /**
     * Hook called at the end of onCreate; does nothing here.
     */
    public void initLandingPage() {
    }
}
