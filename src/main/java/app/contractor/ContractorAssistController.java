package app.contractor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import api.UserApi;
import app.locator.ServiceLocator;
import navigation.MapIntentFactory;
import app.repository.TokenSource;
import app.session.UserSession;
import app.settings.AppSettings;
import auth.AuthState;
import com.selveno.domain.models.userInfo.UserInfo;
import com.selveno.domain.models.userInfo.UserInfoSettings;
import config.AppConstants;
import features.FeatureFlags;
import io.reactivex.rxjava3.core.Single;
import logging.Logger;
import network.RetrofitFactory;
import okhttp3.OkHttpClient;
import preferences.AppPreferences;
import resources.StringIds;
import retrofit2.HttpException;
import rx.Observable;
import schedulers.IoScheduler;
import schedulers.MainScheduler;
import subjects.Subject2;

/**
 * The contractor-assist session of this installation: the user registered with the back end
 * (user id and app id), the user's language and market settings, the preferred branch, feature
 * flags and the launch count. It talks to the back end through {@link UserApi} and reports results
 * on its subjects; screens subscribe before they start a request.
 *
 * <p>A user id of 0 (token "0") means this installation has not been registered yet.
 */
public class ContractorAssistController implements TokenSource {

    private static final String TAG = "ContractorAssistController";
    private static final String[] SUPPORTED_LANGUAGES = {"en", "es", "fr"};
    private static final String DEFAULT_LANGUAGE = "en";
    private static final int HTTP_UNAVAILABLE = 503;
    private static final String NO_TOKEN = "0";

    /** Emits the saved user info after the preferred branch was updated on the back end. */
    public final Subject2<Object> userPreferenceSubject = Subject2.create();
    /** Emits the error when updating the preferred branch failed. */
    public final Subject2<Object> branchErrorSubject = Subject2.create();
    /** Emits the validated session once the launch has been counted for the user. */
    public final Subject2<AuthState> launchSubject = Subject2.create();
    /**
     * Emits when the launch could not be validated: true when the back end refused the user (401
     * or 403), false for any other failure.
     */
    public final Subject2<Boolean> unauthorizedSubject = Subject2.create();
    /** Emits true whenever the feature flags were (re)initialised; tool lists rebuild on it. */
    public final Subject2<Object> initSubject = Subject2.create();
    /** Emits the new state of a feature flag that was switched. */
    public final Subject2<Boolean> flagSubject = Subject2.create();
    /** Emits when the back end reports maintenance (HTTP 503). */
    public final Subject2<Object> maintenanceEvents = Subject2.create();
    /** Emits when a request found no network. */
    public final Subject2<Object> offlineEvents = Subject2.create();
    /** Emits the id of the newly preferred branch. */
    public final Subject2<Object> selectedBranchSubject = Subject2.create();
    /** Emits whether prices can be shown, which needs a preferred branch. */
    public final Subject2<Boolean> pricingVisibilityChanges = Subject2.create();

    /** Set once the home screen has run its one-time start work (the rating prompt). */
    public boolean ready;

    private final Context context;
    private final AppPreferences preferences;
    private final Logger logger;

    /** Branch picked before this installation was registered; sent once it is. */
    private String pendingBranchId;

    public ContractorAssistController(Context context, AppPreferences preferences, Logger logger) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.preferences = preferences;
        this.logger = logger;
    }

    // region Identity

    /** The registered user id, 0 before registration. */
    public int getUserIdNumber() {
        Map<String, Object> profile = preferences.getContractorAssistProfileIfLoggedIn(context);
        if (profile == null) {
            return 0;
        }
        Object id = profile.get("user_id");
        return (id instanceof Number) ? ((Number) id).intValue() : 0;
    }

    /** The registered user id as text, "0" before registration. */
    public String getUserId() {
        return String.valueOf(getUserIdNumber());
    }

    /** The contractor id the settings are stored under; the registered user id. */
    public int getContractorId() {
        return getUserIdNumber();
    }

    /**
     * The session token: the registered user id as text, "0" before registration. Analytics use
     * it as the user id and its last character as the A/B group.
     */
    @Override
    public String getToken() {
        int userId = getUserIdNumber();
        return userId == 0 ? NO_TOKEN : String.valueOf(userId);
    }

    /** Whether this installation is registered with the back end (a user id other than 0). */
    @Override
    public boolean isAuthenticated() {
        return getUserIdNumber() != 0;
    }

    /** The session token ({@link #getToken()}) read when subscribed. */
    @Override
    public Single<String> observeToken() {
        return Single.fromCallable(this::getToken);
    }

    /**
     * The id this installation is registered with. The device's Android id is saved on first use;
     * the preferences keep a placeholder where it is not accessible.
     */
    public String getAppId() {
        String appId = preferences.getAppId(context);
        if (appId == null || appId.isEmpty()) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            preferences.saveAppId(context, androidId);
            appId = preferences.getAppId(context);
        }
        return appId;
    }

    /** The id the web pages and settings are tracked under: this installation's app id. */
    public String getAccountId() {
        return getAppId();
    }

    /**
     * The Authorization header value for the signed-in user, or an empty string when nobody is
     * signed in.
     */
    public Single<String> getAccessToken() {
        return Single.fromCallable(this::authorizationHeader);
    }

    /**
     * The Authorization header value for web pages. Offline, a missing token is reported as an
     * error instead of an empty header.
     */
    public Single<String> getAuthToken(boolean isConnected) {
        return Single.fromCallable(() -> {
            String header = authorizationHeader();
            if (header.isEmpty() && !isConnected) {
                throw new IllegalStateException("No network and no cached token");
            }
            return header;
        });
    }

    private String authorizationHeader() {
        String token = AppSettings.authToken;
        if (token == null || token.isEmpty()) {
            return "";
        }
        return token.startsWith("Bearer ") ? token : "Bearer " + token;
    }

    /**
     * Whether the app runs in Firebase Test Lab, where no session is checked and no badges are
     * set up.
     */
    public boolean isTestEnvironment() {
        String testLab = Settings.System.getString(context.getContentResolver(), "firebase.test.lab");
        return "true".equals(testLab);
    }

    // endregion

    // region Start

    /**
     * Start work of the splash screen: applies the saved environment, makes sure the app id is
     * stored and announces the feature flags.
     */
    public void onSplashCreated() {
        configureEnvironment();
        getAppId();
        initSubject.onNext(true);
    }

    /** Applies the environment saved from the debug panel to the app's configuration. */
    public void configureEnvironment() {
        AppConstants.configure(preferences.getEnvironment(context));
        logger.log(TAG, 'd', "Environment configured: " + AppConstants.environment);
    }

    /** Saves the installed version as major, minor and patch numbers. */
    public void storeAppVersion() {
        int[] parts = {0, 0, 0};
        String[] version = versionName().split("[.\\-]");
        for (int i = 0; i < parts.length && i < version.length; i++) {
            try {
                parts[i] = Integer.parseInt(version[i].replaceAll("\\D", ""));
            } catch (NumberFormatException notNumeric) {
                parts[i] = 0;
            }
        }
        preferences.saveAppVersion(context, parts[0], parts[1], parts[2]);
    }

    /**
     * Counts this launch for the registered user. The answer doubles as the session check: success
     * emits the session on launchSubject, a failure emits on unauthorizedSubject.
     */
    public void incrementLaunchCount() {
        final int userId = getUserIdNumber();
        if (userId == 0) {
            unauthorizedSubject.onNext(false);
            return;
        }
        call(userApi().incrementLaunchCount(String.valueOf(userId), getAppId())).subscribe(
                response -> {
                    logger.log(TAG, 'v', "Launch counted for user " + userId);
                    launchSubject.onNext(new AuthState(new AuthState.User(currentUserName())));
                },
                error -> {
                    logger.log(TAG, 'e', "incrementLaunchCount failed: " + error.getMessage());
                    unauthorizedSubject.onNext(app.contractor.web.HttpErrors.isUnauthorizedOrForbidden(error));
                });
    }

    private String currentUserName() {
        String fullName = preferences.getUserFullName(context);
        return (fullName == null || fullName.trim().isEmpty()) ? getToken() : fullName;
    }

    // endregion

    // region User info and settings

    /**
     * Registers this installation with the back end when it has no user id yet, and otherwise
     * refreshes the user's device info. The language and the market (the country code) are kept
     * as the user's settings. A branch picked before registration is sent once the id is known.
     */
    public void fetchApplicationSettings(int userId, String appId, String language, String countryCode) {
        String lang = normalizeLanguage(language);
        if (countryCode != null && !countryCode.isEmpty()) {
            preferences.saveSettingLanguageAndMarket(context, lang, countryCode);
        }
        if (userId == 0) {
            call(userApi().createUserInfo(appId, lang, versionName(), "android", Build.VERSION.RELEASE,
                    hasLocationPermission(), AppSettings.notificationsEnabled, AppSettings.userName))
                    .subscribe(
                            response -> {
                                int newId = readUserId(response);
                                if (newId != 0) {
                                    preferences.setUserId(context, newId);
                                    logger.log(TAG, 'v', "Registered as user " + newId);
                                    if (pendingBranchId != null) {
                                        updateUserPreferredBranch(pendingBranchId);
                                    }
                                }
                            },
                            error -> logger.log(TAG, 'e', "createUserInfo failed: " + error.getMessage()));
        } else {
            call(userApi().updateUserInfo(appId, lang, versionName(), "android", Build.VERSION.RELEASE,
                    hasLocationPermission(), AppSettings.notificationsEnabled, AppSettings.userName,
                    String.valueOf(userId)))
                    .subscribe(
                            response -> logger.log(TAG, 'v', "User info updated for " + userId),
                            error -> logger.log(TAG, 'e', "updateUserInfo failed: " + error.getMessage()));
        }
    }

    /**
     * Refreshes the device info of the registered user in the background; the outcome is
     * reported on {@link UserSession#userInfoUpdated} or {@link UserSession#userInfoUpdateFailed}.
     */
    public void updateDeviceInfoInBackground(Activity activity) {
        int userId = getUserIdNumber();
        if (userId == 0) {
            return;
        }
        String lang = normalizeLanguage(Locale.getDefault().getLanguage());
        call(userApi().updateUserInfo(getAppId(), lang, versionName(), "android", Build.VERSION.RELEASE,
                hasLocationPermission(), AppSettings.notificationsEnabled, AppSettings.userName,
                String.valueOf(userId)))
                .subscribe(
                        response -> {
                            logger.log(TAG, 'v', "Device info updated");
                            ServiceLocator.get(UserSession.class).userInfoUpdated.onNext(response);
                        },
                        error -> {
                            logger.log(TAG, 'e', "updateDeviceInfo failed: " + error.getMessage());
                            ServiceLocator.get(UserSession.class).userInfoUpdateFailed.onNext(error);
                        });
    }

    /** Loads the user's language and market from the back end and keeps them. */
    public void fetchUserSettings(int userId, String appId) {
        if (userId == 0) {
            return;
        }
        call(userApi().getUserSettings(userId, appId)).subscribe(
                settings -> saveSettings(settings),
                error -> logger.log(TAG, 'e', "getUserSettings failed: " + error.getMessage()));
    }

    private void saveSettings(UserInfoSettings settings) {
        if (settings == null) {
            return;
        }
        String language = settings.appLanguage;
        String market = settings.appMarket;
        if (language != null || market != null) {
            preferences.saveSettingLanguageAndMarket(context, language, market);
            if (language != null) {
                setLocale(language, context);
            }
        }
    }

    /** Sends the user's language and market to the back end. */
    public void updateUserSettings(int userId, String appId, String language, String market) {
        if (userId == 0) {
            return;
        }
        call(userApi().updateUserSettings(userId, appId, language, market)).subscribe(
                response -> logger.log(TAG, 'v', "Settings saved"),
                error -> logger.log(TAG, 'e', "updateUserSettings failed: " + error.getMessage()));
    }

    /**
     * Sends the preferred branch to the back end. The saved user info is emitted on
     * userPreferenceSubject, a failure on branchErrorSubject. Before registration the branch is
     * kept and sent once registration is done; the error subject still fires so waiting screens
     * go on.
     */
    public void updateUserPreferredBranch(String branchId) {
        setPreferredBranchId(branchId);
        int userId = getUserIdNumber();
        if (userId == 0) {
            pendingBranchId = branchId;
            branchErrorSubject.onNext(new IllegalStateException("User not registered yet"));
            return;
        }
        pendingBranchId = null;
        call(userApi().updatePreferredBranch(getAppId(), branchId, userId)).subscribe(
                (UserInfo userInfo) -> userPreferenceSubject.onNext(userInfo == null ? branchId : userInfo),
                error -> {
                    logger.log(TAG, 'e', "updatePreferredBranch failed: " + error.getMessage());
                    branchErrorSubject.onNext(error);
                });
    }

    /** Keeps the preferred branch locally and announces it; prices need a branch. */
    public void setPreferredBranchId(String branchId) {
        boolean hasBranch = branchId != null && !branchId.isEmpty() && !"-1".equals(branchId)
                && !"null".equals(branchId);
        Object region = preferences.getMyBranchLocationMap(context).get("my_branch_REGION");
        preferences.saveMyBranchIdAndRegion(context, hasBranch ? branchId : "",
                region == null ? "" : region.toString());
        selectedBranchSubject.onNext(hasBranch ? branchId : "");
        pricingVisibilityChanges.onNext(hasBranch);
    }

    /** Posts a log line to the back end's log. */
    public void sendLogToServer(String level, String area, String message) {
        logger.log(area, 'd', "to server [" + level + "] " + message);
        call(userApi().postLog(level, area, message)).subscribe(
                response -> { },
                error -> logger.log(TAG, 'e', "postLog failed: " + error.getMessage()));
    }

    /** Same as {@link #sendLogToServer}. */
    public void logRemote(String level, String area, String message) {
        sendLogToServer(level, area, message);
    }

    // endregion

    // region Language

    /**
     * The app language for a language code: the code's language part when the app supports it,
     * English otherwise. For example "es-MX" gives "es" and "de" gives "en".
     */
    public static String normalizeLanguage(String language) {
        if (language == null) {
            return DEFAULT_LANGUAGE;
        }
        String code = language.trim().toLowerCase(Locale.ROOT);
        int cut = code.indexOf('-') >= 0 ? code.indexOf('-') : code.indexOf('_');
        if (cut > 0) {
            code = code.substring(0, cut);
        }
        for (String supported : SUPPORTED_LANGUAGES) {
            if (supported.equals(code)) {
                return code;
            }
        }
        return DEFAULT_LANGUAGE;
    }

    /** Switches the app's locale to the language; a null language keeps the device's. */
    @SuppressWarnings("deprecation")
    public void setLocale(String language, Context baseContext) {
        if (language == null || language.trim().isEmpty()) {
            return;
        }
        Locale locale = new Locale(normalizeLanguage(language));
        Locale.setDefault(locale);
        AppSettings.locale = locale.getLanguage();
        Context target = baseContext != null ? baseContext : context;
        Resources resources = target.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** Switches the locale to the language the user chose and keeps it as the setting. */
    public void applyLanguage(String language, Context baseContext) {
        Map<String, String> settings = preferences.getContractorAssistSettings(context);
        String market = settings == null ? null : settings.get("settingMarket");
        preferences.saveSettingLanguageAndMarket(context, normalizeLanguage(language), market);
        setLocale(language, baseContext);
    }

    // endregion

    // region Feature flags and tools

    /**
     * The flag stored for a module or feature key, or null when none is stored. Hidden modules
     * are looked up first, then the feature flags.
     */
    public FeatureFlags.TokenResult findBranch(String key) {
        FeatureFlags.Flag flag = null;
        FeatureFlags hidden = preferences.getHiddenModules(context);
        if (hidden != null) {
            flag = hidden.find(key);
        }
        if (flag == null) {
            flag = preferences.getFeatureFlags(context).find(key);
        }
        return flag == null ? null : new FeatureFlags.TokenResult(flag.key, flag.enabled);
    }

    /** Switches a feature flag on or off and announces the change. */
    public void setFeatureEnabled(String key, boolean enabled) {
        FeatureFlags flags = preferences.getFeatureFlags(context);
        FeatureFlags.Flag flag = flags.find(key);
        if (flag == null) {
            flag = new FeatureFlags.Flag(key, key, enabled, false);
            flags.flags.add(flag);
        }
        flag.enabled = enabled;
        preferences.saveFeatureFlags(context, flags);
        flagSubject.onNext(enabled);
        initSubject.onNext(true);
    }

    /**
     * The tool keys the user may use, in display order; modules switched off by a flag are left
     * out.
     */
    public List<String> getPermissionList(Activity activity) {
        int[] keys = {
                StringIds.keyProduct, StringIds.keyPartsList, StringIds.keyWarranty,
                StringIds.keyDocumentsTile, StringIds.keyAhri, StringIds.keyStocks,
                StringIds.keyExpressOrder, StringIds.keyBranchLookup, StringIds.keyCalculators,
                StringIds.keyFlashlight, StringIds.keyShop,
                StringIds.keySupportRequest, StringIds.keySupport, StringIds.keyToolsPage
        };
        // No online-shop (quick list) tile: this business unit has no quick list
        // (QuickListVisibilityBase hides it and gives it no icon).
        List<String> permitted = new ArrayList<>();
        int qrIndex = 0;
        for (int key : keys) {
            String name = activity.getString(key);
            FeatureFlags.TokenResult flag = findBranch(name);
            if (flag == null || flag.enabled) {
                permitted.add(name);
            }
            if (key == StringIds.keyExpressOrder) {
                qrIndex = permitted.size();
            }
        }
        // QR payments, after express orders, unless their module is switched off.
        MapIntentFactory qrPayments = ServiceLocator.get(MapIntentFactory.class);
        if (qrPayments.isAvailable()) {
            permitted.add(qrIndex, activity.getString(qrPayments.getQrTitleId()));
        }
        return permitted;
    }

    // endregion

    // region Connectivity

    /** A request found no network: screens showing the offline dialog are told. */
    public void triggerBroadCastNotNetworKConnectivityEvent() {
        offlineEvents.onNext(true);
    }

    /** A connection attempt failed; same as {@link #triggerBroadCastNotNetworKConnectivityEvent}. */
    public void clearRefreshSignal() {
        triggerBroadCastNotNetworKConnectivityEvent();
    }

    /** A screen could not open for lack of network; same as {@link #clearRefreshSignal}. */
    public void clearResetSignal() {
        triggerBroadCastNotNetworKConnectivityEvent();
    }

    // endregion

    // region Helpers

    private UserApi userApi() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        return RetrofitFactory.create(UserApi.class, AppConstants.BASE_URL, client);
    }

    /**
     * Runs the request off the main thread and delivers on it. A 503 answer is announced as
     * maintenance, a missing network as offline, before the caller's error handler runs.
     */
    private <T> Observable<T> call(Observable<T> request) {
        return request
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .doOnError(error -> {
                    if (error instanceof HttpException && ((HttpException) error).code() == HTTP_UNAVAILABLE) {
                        maintenanceEvents.onNext(error);
                    } else if (error instanceof java.net.ConnectException
                            || error instanceof java.net.UnknownHostException) {
                        offlineEvents.onNext(true);
                    }
                });
    }

    /** The user id in a registration answer, read as a JSON map; 0 when there is none. */
    private static int readUserId(Object response) {
        if (!(response instanceof Map)) {
            return 0;
        }
        Map<?, ?> map = (Map<?, ?>) response;
        for (String key : new String[]{"user_id", "userId", "id"}) {
            Object value = map.get(key);
            if (value instanceof Number) {
                return ((Number) value).intValue();
            }
            if (value instanceof String) {
                try {
                    return Integer.parseInt((String) value);
                } catch (NumberFormatException notNumeric) {
                    return 0;
                }
            }
        }
        Object data = map.get("data");
        return data == null ? 0 : readUserId(data);
    }

    private String versionName() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "0.0.0" : info.versionName;
        } catch (PackageManager.NameNotFoundException notInstalled) {
            return "0.0.0";
        }
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    // endregion
}
