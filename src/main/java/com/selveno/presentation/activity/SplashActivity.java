/*
 * Runs the launch check that decides where the app goes after the splash screen. onCreate applies
 * the stored language, then, outside the test environment, runs the notification subscription use
 * case on the IO scheduler with a one-second delay and one retry. On success routeUser picks
 * onboarding, upgrade or home from the cached profile and the version check, then loads barcode
 * rules. It hands over to navigateAfterSplash, which either starts that screen at once or waits
 * for the session manager's launch or unauthorized subject. A failure shows a retry dialog whose
 * retry path restarts the whole check.
 */
package com.selveno.presentation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import androidx.appcompat.app.AppCompatActivity;

import logging.Logger;

import app.locator.ServiceLocator;

import com.es.CEdev.activities.OnboardActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.selveno.presentation.activity.landingpage.HomePageActivity;

import preferences.AppPreferences;
import app.contractor.web.DialogHelper;
import app.contractor.web.Utility;

import model.AccountType;
import landing.LandingType;

import app.usecase.FlagSetter;
import app.usecase.NotificationSubscriptionUseCase;
import app.usecase.UserTypeProvider;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import resources.LayoutIds;
import resources.StringIds;

import rx.Subscription;

import app.contractor.AirshipController;
import app.contractor.BarcodeRulesController;
import app.contractor.ContractorAssistController;

import mainthread.MainSchedulers;

import schedulers.IoSchedulers;

import kotlin.Lazy;
import kotlin.Unit;

import disposables.DisposableBag;

import callbacks.ActionCallback;

import auth.AuthState;

import analytics.Analytics;

import app.settings.AppSettings;

import application.BaseApplication;

public class SplashActivity extends AppCompatActivity {

    private ContractorAssistController sessionManager;
    private Subscription sessionSubscription;
    private Subscription userSubscription;
    private Activity hostActivity;
    private Intent nextIntent;

    /**
     * These lazy lookups defer resolving the services until getValue is first called in the check
     * or routing code.
     */
    private final Lazy<NotificationSubscriptionUseCase> loginUseCaseLazy =
            ServiceLocator.inject(NotificationSubscriptionUseCase.class);
    private final Lazy<FlagSetter> guestModeLazy =
            ServiceLocator.inject(FlagSetter.class);
    /**
     * Collects the launch check streams so onDestroy can dispose any that are still running.
     */
    private final DisposableBag subscriptions = new DisposableBag();
    private final Lazy<AirshipController> landingLazy = ServiceLocator.inject(AirshipController.class);

    /**
     * Shows the retry-or-exit dialog first, then logs the error, using a fixed text when the
     * throwable has no localized message.
     */
    private void onAuthError(Throwable error) throws Throwable {
        DialogHelper.showRetryDialog(
                hostActivity,
                StringIds.sessionErrorTitle,
                StringIds.sessionErrorMessage,
                StringIds.sessionErrorRetry,
                this::retryCheckSession,
                this::exitOnFailure
        );
        ServiceLocator.get(Logger.class)
                .logError(
                        "checkCurrentUserAuthe",
                        error.getLocalizedMessage() != null
                                ? error.getLocalizedMessage()
                                : "There was an error authenticating this session"
                );
    }

    private void updateCrashlyticsUser() {
        Map<String, String> settings =
                ServiceLocator.get(AppPreferences.class).getContractorAssistSettings(this);
        // The numeric user id goes to Crashlytics as its decimal string; for example 1234 becomes
        // "1234".
        int userId = sessionManager.getUserIdNumber();

        ServiceLocator.get(FirebaseCrashlytics.class).setUserId(String.valueOf(userId));

        // Settings count as present if either the language or the market entry is non-null. A map
        // holding only a market still counts, while a null map or one with neither key triggers a
        // settings fetch for this user and app id.
        boolean hasPreferences = settings != null
                && (settings.get("settingLanguage") != null || settings.get("settingMarket") != null);

        if (!hasPreferences) {
            String appId = sessionManager.getAppId();
            sessionManager.fetchUserSettings(userId, appId);
        }
    }

    private void startSessionCheck() {
        Map<String, Object> cachedProfile =
                ServiceLocator.get(AppPreferences.class).getContractorAssistProfileIfLoggedIn(getApplicationContext());


        // The pair from the version check holds the update-required flag first and the
        // user-info-updated flag second.
        Pair result = Utility.checkVersionUpdate(getApplicationContext());
        Boolean shouldUpdate = (Boolean) result.first;
        Boolean userInfoUpdated = (Boolean) result.second;
        // A missing cached profile, or one without a "user_id" entry, sends the user to
        // onboarding.
        boolean needsOnboarding = cachedProfile == null || !cachedProfile.containsKey("user_id");
        // retry(1L) resubscribes once after an error, so onAuthError runs only if the second
        // attempt also fails; delay holds a successful completion for one second before routing.
        subscriptions.add(loginUseCaseLazy.getValue().invoke()
                .subscribeOn(IoSchedulers.io())
                .delay(1L, TimeUnit.SECONDS)
                .retry(1L)
                .observeOn(MainSchedulers.mainThread())
                .subscribe(
                        () -> {
                            routeUser(needsOnboarding, shouldUpdate, userInfoUpdated);
                        },
                        this::onAuthError
                ));
    }

    private void unsubscribeAll() {
        // Both listener subscriptions are ended together by whichever subject fires first, so only
        // one of the two handlers acts.
        sessionSubscription.unsubscribe();
        userSubscription.unsubscribe();
    }

    // region Retry & Exit

    private void exitApp() {
        finish();
    }

    // endregion

    // region State Handling

    private void clearSessionData() {
        ServiceLocator.get(BarcodeRulesController.class).clearCachedRules();
        updateCrashlyticsUser();
    }

    private void applyMarketSelection(Boolean userInfoUpdated) {
        if (userInfoUpdated) {
            sessionManager.updateDeviceInfoInBackground(hostActivity);
        }
        updateCrashlyticsUser();
    }

    // endregion

    // region Intent Factories

    private Intent createHomeIntent() {
        // The landing type travels inside a nested bundle under "bundleKey", and
        // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing home page instance instead
        // of stacking another.
        Intent homeIntent = new Intent(getBaseContext(), HomePageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("landingTypeKey", LandingType.HOME);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeIntent.putExtra("bundleKey", bundle);
        return homeIntent;
    }

    private Intent createOnboardIntent() {
        return new Intent(getBaseContext(), OnboardActivity.class);
    }

    private Intent createUpgradeIntent() {
        return new Intent(getBaseContext(), UpgradeActivity.class);
    }

    // endregion

    // region Navigation
    private void navigateAfterSplash() {
        String token = sessionManager.getToken();

        // A token of "0" skips waiting on the session subjects and goes straight to the chosen
        // screen.
        if (token.equals("0")) {
            startActivity(nextIntent);
            return;
        }

        userSubscription = sessionManager.launchSubject.subscribe(new ActionCallback<AuthState>() {
            @Override
            public void call(AuthState authState) {
                unsubscribeAll();
                // A successful launch identifies the user to analytics by name before opening the
                // next screen.
                Analytics.identify(authState.user.name);
                startActivity(nextIntent);
            }
        });

        sessionSubscription = sessionManager.unauthorizedSubject.subscribe(new ActionCallback<Boolean>() {
            @Override
            public void call(Boolean isAuthorized) {
                unsubscribeAll();

                // Only an authorized guest account is retried: guest mode is flagged on and the
                // whole session check runs again, which routes afresh; every other case opens the
                // screen already chosen.
                boolean shouldRetry = isAuthorized
                        && ServiceLocator.get(UserTypeProvider.class).invoke() == AccountType.GUEST;

                if (shouldRetry) {
                    guestModeLazy.getValue().setFlag(true);
                    startSessionCheck();
                } else {
                    startActivity(nextIntent);
                }
            }
        });

        // Both listeners are in place before this call, so a launch or unauthorized event it
        // causes reaches them.
        sessionManager.incrementLaunchCount();
    }

    // endregion

    // region User Routing

    private void routeUser(
            boolean needsOnboarding,
            Boolean shouldUpdate,
            Boolean userInfoUpdated
    ) throws Throwable {
        // Onboarding wins over an update: a user without a cached profile goes to onboarding even
        // when shouldUpdate is true.
        if (needsOnboarding) {
            nextIntent = createOnboardIntent();
            landingLazy.getValue().reset();
        } else if (shouldUpdate) {
            // The upgrade path clears cached barcode rules and resets the landing state before
            // choosing the upgrade screen.
            clearSessionData();
            landingLazy.getValue().reset();
            nextIntent = createUpgradeIntent();
        } else {
            applyMarketSelection(userInfoUpdated);
            nextIntent = createHomeIntent();
        }

        // Barcode rules are loaded on every path, including right after the upgrade branch cleared
        // the cache.
        ServiceLocator.get(BarcodeRulesController.class).loadBarcodeRules();
        navigateAfterSplash();
    }

    // endregion

    // region Dialog Callbacks

    private Unit retryCheckSession() {
        startSessionCheck();
        return null;
    }

    private Unit exitOnFailure() {
        exitApp();
        return null;
    }

    // endregion

    public void initTracking() {

        String token = sessionManager.getToken();
        // Tracking starts only for a debug package, using the current session token.
        if (AppSettings.isDebugPackage(this)) {
            ((BaseApplication) getApplication()).startTracking(token);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.sessionManager = ServiceLocator.get(ContractorAssistController.class);
        ServiceLocator.get(AppPreferences.class).setShouldCheckIfUserIsValid(true);
        Map<String, String> storedSettings = ServiceLocator.get(AppPreferences.class)
                .getContractorAssistSettings(this);
        // A missing settings map passes a null language to setLocale; the locale is set before
        // setContentView so the splash layout inflates with it.
        String settingLanguage = storedSettings != null ? storedSettings.get("settingLanguage") : null;
        sessionManager.setLocale(settingLanguage, getBaseContext());
        setContentView(LayoutIds.activitySplash);
        hostActivity = this;
        ServiceLocator.get(Logger.class).log("SplashActivity", 'v', "Splash Activity started");

        // In the test environment no check is started, so nothing here routes away from the splash
        // screen.
        if (!sessionManager.isTestEnvironment()) {
            startSessionCheck();
        }
        sessionManager.onSplashCreated();
        initTracking();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        subscriptions.dispose();
        // The listener subscriptions exist only once navigateAfterSplash has run with a token
        // other than "0", hence the null checks.
        if (userSubscription != null) {
            userSubscription.unsubscribe();
        }
        if (sessionSubscription != null) {
            sessionSubscription.unsubscribe();
        }
    }
}
