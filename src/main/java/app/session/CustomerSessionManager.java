package app.session;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.contractor.BranchRepository;
import app.contractor.ContractorAssistController;
import app.jwt.GetEmailFromJwtUseCase;
import app.profile.CustomerProfile;
import app.repository.RelayState;
import app.request.ValidateEmailBody;
import app.settings.AppSettings;
import com.selveno.domain.models.authentication.EmailValidation;
import com.selveno.domain.models.notification.NotificationSettings;
import com.selveno.domain.models.userInfo.Account;
import com.selveno.domain.models.userInfo.AccountRegion;
import com.selveno.domain.models.userInfo.CustomerInfoData;
import config.AppConstants;
import email.EmailRequest;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import logging.Logger;
import model.AccountType;
import network.ConnectivityService;
import network.RetrofitFactory;
import okhttp3.OkHttpClient;
import preferences.AppPreferences;
import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The signed-in customer's session: login state, account and region, language, device token and
 * notification choice, kept in the "customerSession" preferences next to the customer info of
 * {@link AppPreferences}; changes are announced on the relays of {@link RelayState}.
 */
public class CustomerSessionManager extends RelayState {

    private static final String TAG = "CustomerSessionManager";
    private static final String PREFS = "customerSession";
    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_REMEMBER = "remember";
    private static final String KEY_GUEST = "guest";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_SESSION_TOKEN = "session_token";
    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_DEVICE_TOKEN = "device_token";
    private static final String KEY_NOTIFICATIONS = "notifications_enabled";
    private static final String KEY_NOTIFICATION_GRANTED = "notification_granted";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_FIRST_NAME = "first_name";
    private static final String KEY_LAST_NAME = "last_name";
    private static final String KEY_REGION = "region";
    private static final String KEY_LAST_SYNC = "last_sync";
    private static final String KEY_CART_COUNT = "cart_count";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_TERMS = "terms_accepted";
    private static final String KEY_TUTORIAL = "tutorial_shown";
    private static final String KEY_LOGOUT_AREA = "logout_area";
    private static final String KEY_PRICING_PROMPT = "pricing_prompt_shown";
    private static final String KEY_PROMPT = "prompt_shown";
    private static final String KEY_BANNER = "show_banner";
    private static final String KEY_CREDENTIALS = "credentials_";
    private static final String KEY_REMEMBERED = "remembered_";
    private static final String DEFAULT_COUNTRY = "US";
    private static final String DEFAULT_CURRENCY = "USD";
    private static final String DEFAULT_LANGUAGE = "en";
    private static final int DEFAULT_QUANTITY = 1;
    private static final long PRICING_DELAY_MS = 500L;
    private static final int REFRESH_INTERVAL_S = 300;
    private static final int NOTIFICATION_REQUEST_CODE = 4102;

    private final Context context;
    private final AppPreferences preferences;
    private final Logger logger;
    private final ConnectivityService connectivity;
    private final ContractorAssistController controller;
    private final BranchRepository branches;
    private final GetEmailFromJwtUseCase emailFromJwt;
    private final SharedPreferences store;
    private volatile boolean loaded;
    private volatile boolean refreshing;
    private final SearchFilter searchFilter = new SearchFilter();

    /** The email validation route, answered with the full validation result. */
    private interface ValidationApi {
        @POST("/api/v1/notification/validations/email")
        Observable<EmailValidation> validateEmail(@Body EmailRequest request);
    }

    public CustomerSessionManager(Context context, AppPreferences preferences, Logger logger,
            ConnectivityService connectivity, ContractorAssistController controller,
            BranchRepository branches, GetEmailFromJwtUseCase emailFromJwt) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.preferences = preferences;
        this.logger = logger;
        this.connectivity = connectivity;
        this.controller = controller;
        this.branches = branches;
        this.emailFromJwt = emailFromJwt;
        this.store = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        AppSettings.authToken = store.getString(KEY_SESSION_TOKEN, AppSettings.authToken);
        AppSettings.sessionId = store.getString(KEY_SESSION_ID, AppSettings.sessionId);
        this.loaded = true;
    }

    // region Connectivity and permissions

    /** Whether a user is signed in (connected to an account): the use cases' authenticated check. */
    @Override
    public Single<Boolean> observeConnected() {
        return Single.fromCallable(this::isLoggedIn);
    }

    @Override
    public boolean isOnline(Context context) {
        return connectivity.isConnected(context != null ? context : this.context);
    }

    /** Whether a request can be sent now: online and not already refreshing the session. */
    public boolean canRefresh(Context context) {
        return isOnline(context) && !refreshing;
    }

    /**
     * Asks for the notification permission where the system requires one (Android 13 and later);
     * completes at once, the answer arrives in the activity.
     */
    @Override
    public Completable requestPermission(AppCompatActivity activity) {
        return Completable.fromAction(() -> {
            if (Build.VERSION.SDK_INT >= 33
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[] {Manifest.permission.POST_NOTIFICATIONS}, NOTIFICATION_REQUEST_CODE);
            } else {
                setNotificationGranted(true);
            }
        });
    }

    /**
     * Records the permission answer of onboarding and announces it on loadRelay; a failure to
     * record it is announced on stateRelay.
     */
    public void setNotificationGranted(boolean granted) {
        if (store.edit().putBoolean(KEY_NOTIFICATION_GRANTED, granted).commit()) {
            getLoadRelay().onNext(granted);
        } else {
            getStateRelay().onNext(false);
        }
    }

    // endregion

    // region Locale and region

    @Override
    public String getLanguageCode() {
        String language = store.getString(KEY_LANGUAGE, null);
        if (language == null || language.isEmpty()) {
            Map<String, String> settings = preferences.getAppSettings(context);
            language = settings == null ? null : settings.get("settingLanguage");
        }
        if (language == null || language.isEmpty()) {
            language = Locale.getDefault().getLanguage();
        }
        return ContractorAssistController.normalizeLanguage(language);
    }

    /** Keeps the address the user last signed in or paid with; see {@link #getCountry()}. */
    @Override
    public void setCountry(String country) {
        setLastEmail(country);
    }

    /**
     * The address the user last signed in or paid with, as its callers read it (the last-used
     * e-mail address); "" for a new guest.
     */
    @Override
    public String getCountry() {
        return preferences.getLastEmailUsedToSignIn(context);
    }

    /** The market code of the device: the locale's country, else "US". */
    private String getMarket() {
        String country = Locale.getDefault().getCountry();
        return country.isEmpty() ? DEFAULT_COUNTRY : country;
    }

    /** The region saved with the account, else the market of the app settings, else the device's market. */
    @Override
    public String getRegion() {
        String region = store.getString(KEY_REGION, "");
        if (region.isEmpty()) {
            Map<String, String> settings = preferences.getAppSettings(context);
            String market = settings == null ? null : settings.get("settingMarket");
            region = market == null ? "" : market;
        }
        return region.isEmpty() ? getMarket() : region;
    }

    @Override
    public String getRegionCode() {
        return getRegionCode(false);
    }

    /**
     * The region code sent with requests, upper case. For e-commerce requests the market of the
     * customer's current account region comes first; otherwise the region of the session.
     */
    public String getRegionCode(boolean eCommerce) {
        String code = null;
        if (eCommerce) {
            AccountRegion region = currentAccountRegion();
            code = region == null ? null : region.marketCode;
        }
        if (code == null || code.isEmpty()) {
            code = getRegion();
        }
        return code == null ? "" : code.toUpperCase(Locale.ROOT);
    }

    /** The region code for the flag: e-commerce region when true, session region when false. */
    @Override
    public String toggleLabel(boolean enabled) {
        return getRegionCode(enabled);
    }

    @Override
    public String getCurrency() {
        return "CA".equalsIgnoreCase(getMarket()) ? "CAD" : DEFAULT_CURRENCY;
    }

    /**
     * One name per region, in the same order: its market code, else its website, else "". Pickers
     * look the chosen index up in the same list.
     */
    @Override
    public List<String> mapRegionNames(List<? extends AccountRegion> regions) {
        List<String> names = new ArrayList<>();
        if (regions == null) {
            return names;
        }
        for (AccountRegion region : regions) {
            String name = region == null ? null : region.marketCode;
            if ((name == null || name.isEmpty()) && region != null) {
                name = region.websiteUrl;
            }
            names.add(name == null ? "" : name);
        }
        return names;
    }

    /** Same as {@link #mapRegionNames(List)}. */
    public List<String> getMarketNames(List<AccountRegion> regions) {
        return mapRegionNames(regions);
    }

    /**
     * Makes the customer's account region with this market code the current one and keeps its
     * code as the session region; unless silent, the change is announced like new customer info.
     */
    public void selectMarket(boolean silent, String marketCode) {
        CustomerInfoData info = getCustomerInfo();
        AccountRegion selected = null;
        if (info != null && info.accountRegions != null) {
            for (AccountRegion region : info.accountRegions) {
                if (region != null && marketCode != null && marketCode.equalsIgnoreCase(region.marketCode)) {
                    selected = region;
                    break;
                }
            }
        }
        if (selected == null) {
            selected = new AccountRegion();
            selected.marketCode = marketCode;
        }
        preferences.setCurrentAccountRegion(context, selected);
        store.edit().putString(KEY_REGION, marketCode == null ? "" : marketCode).apply();
        if (!silent) {
            getBusyRelay().onNext(false);
            accountUpdateRelay.onNext(true);
        }
    }

    /** The text for a key from the app's string resources, or the key itself when there is none. */
    @Override
    public String getLocalized(String key) {
        if (key == null || key.isEmpty()) {
            return "";
        }
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? key : context.getString(id);
    }

    /** Same as {@link #getLocalized(String)}, for a value used as a resource key. */
    @Override
    public String translate(String value) {
        return getLocalized(value);
    }

    @Override
    public Single<String> observeLanguage() {
        return Single.fromCallable(this::getLanguageCode);
    }

    // endregion

    // region Login state

    @Override
    public boolean isGuest() {
        return getCartSession() == AccountType.GUEST;
    }

    /** Sets the login flag and the username together, and announces the new state. */
    @Override
    public void setLoggedIn(boolean isLoggedIn, String username) {
        store.edit()
                .putBoolean(KEY_LOGGED_IN, isLoggedIn)
                .putString(KEY_USERNAME, username == null ? "" : username)
                .apply();
        AppSettings.userName = username == null ? "" : username;
        getEventRelay().onNext(isLoggedIn);
        getVisibleRelay().onNext(isLoggedIn);
    }

    @Override
    public boolean isLoggedIn() {
        return store.getBoolean(KEY_LOGGED_IN, false);
    }

    /** Whether the user is signed in, as its callers read it (pricing is asked for such a user). */
    @Override
    public boolean isRemembered() {
        return isLoggedIn();
    }

    @Override
    public String getAuthToken() {
        return store.getString(KEY_SESSION_TOKEN, "");
    }

    @Override
    public void setSessionToken(String token) {
        String value = token == null ? "" : token;
        store.edit().putString(KEY_SESSION_TOKEN, value).apply();
        AppSettings.authToken = value;
    }

    @Override
    public String getSessionId() {
        return store.getString(KEY_SESSION_ID, "");
    }

    /** A key for the current session: the session id, or the user id when no session id is set. */
    @Override
    public String getSessionKey() {
        String id = getSessionId();
        return id.isEmpty() ? getUserId() : id;
    }

    /** Whether the session can be used without signing in again: logged in with a token. */
    public boolean isSessionValid() {
        return isLoggedIn() && !getAuthToken().isEmpty();
    }

    /** Whether the session is being refreshed right now. */
    public boolean isRefreshing() {
        return refreshing;
    }

    /** Whether the saved session was read; true once this object exists. */
    public boolean isLoaded() {
        return loaded;
    }

    /** A text describing the session state for the debug panel; with details, the ids too. */
    public String getSessionState(boolean withDetails) {
        String state = isLoggedIn() ? (isSessionValid() ? "Logged in" : "Expired") : "Logged out";
        state += " (" + getCartSession().name() + ")";
        if (withDetails) {
            state += "\nUser: " + getUserName() + "\nSession: " + getSessionKey() + "\nRegion: " + getRegionCode();
        }
        return state;
    }

    @Override
    public Single<Boolean> observeLoginState() {
        return Single.fromCallable(this::isLoggedIn);
    }

    /** Emits whether the user is signed in. */
    public Single<Boolean> isUserAuthenticated() {
        return Single.fromCallable(this::isLoggedIn);
    }

    /** A customer with a verified email: signed in with an email that is not blank. */
    @Override
    public boolean isVerified() {
        return isLoggedIn() && !getEmail().isEmpty();
    }

    /**
     * Ends the session locally, at once: login, token, session id, names and customer info are cleared.
     * The result is announced on navigationRelay (cards redraw) and refreshRelay, a failure on
     * retryRelay; subscribing to the
     * returned completable reports that outcome without ending the session twice.
     */
    @Override
    public Completable logout() {
        Completable done = Completable.fromAction(() -> {
            try {
                store.edit()
                        .putBoolean(KEY_LOGGED_IN, false)
                        .remove(KEY_SESSION_TOKEN)
                        .remove(KEY_SESSION_ID)
                        .remove(KEY_GUEST)
                        .remove(KEY_CART_COUNT)
                        .remove(KEY_FIRST_NAME)
                        .remove(KEY_LAST_NAME)
                        .apply();
                preferences.saveCustomerInfo(context, null);
                preferences.setAuthenticated(context, false);
                AppSettings.authToken = "";
                AppSettings.sessionId = "";
                logger.log(TAG, 'i', "Session ended");
                getEventRelay().onNext(false);
                getVisibleRelay().onNext(false);
                getNavigationRelay().onNext("");
                getRefreshRelay().onNext(true);
            } catch (RuntimeException e) {
                logger.log(TAG, 'e', "Logout failed: " + e.getMessage());
                getRetryRelay().onNext(e);
                throw e;
            }
        }).cache();
        done.subscribe(() -> { }, error -> { });
        return done;
    }

    /** Same as {@link #logout()}. */
    public void clearSession() {
        logout();
    }

    /**
     * Checks the session again: while it is valid pendingRelay is told to refresh; an expired
     * session asks for a new sign-in on connectedRelay.
     */
    @Override
    public void refresh() {
        refreshing = true;
        try {
            if (isLoggedIn() && !isSessionValid()) {
                getConnectedRelay().onNext(true);
            } else {
                getPendingRelay().onNext(true);
            }
        } finally {
            refreshing = false;
        }
    }

    // endregion

    // region Account

    /**
     * Guest before sign-in, e-commerce for a customer with an e-commerce account, otherwise a
     * profile without e-commerce.
     */
    @Override
    public AccountType getCartSession() {
        if (!isLoggedIn() || store.getBoolean(KEY_GUEST, false)) {
            return AccountType.GUEST;
        }
        CustomerInfoData info = getCustomerInfo();
        if (info != null && Boolean.TRUE.equals(info.hasEcommerceAccount)) {
            return AccountType.E_COMMERCE;
        }
        return AccountType.PROFILE;
    }

    /** {@link #getCartSession()} as a number: 0 guest, 1 e-commerce, 2 profile. */
    @Override
    public int getAccountType() {
        return getCartSession().ordinal();
    }

    @Override
    public CustomerInfoData getCustomerInfo() {
        return preferences.getCustomerInfo(context);
    }

    /** Same as {@link #getCustomerInfo()}: the accounts of the customer. */
    public CustomerInfoData getUserInfo() {
        return getCustomerInfo();
    }

    /** Saves the customer info and announces it (busyRelay, accountUpdateRelay, navigationRelay). */
    @Override
    public void setCustomerInfo(CustomerInfoData info) {
        if (info != null && info.account == null && info.accounts != null && !info.accounts.isEmpty()) {
            info.account = info.accounts.get(0);
        }
        preferences.saveCustomerInfo(context, info);
        if (info != null && info.accountRegions != null && !info.accountRegions.isEmpty()
                && currentAccountRegion() == null) {
            if (info.accountRegions.size() == 1) {
                preferences.setCurrentAccountRegion(context, info.accountRegions.get(0));
            } else {
                accountRegions.onNext(new ArrayList<>(info.accountRegions));
            }
        }
        store.edit().putString(KEY_LAST_SYNC, String.valueOf(System.currentTimeMillis())).apply();
        getBusyRelay().onNext(false);
        accountUpdateRelay.onNext(true);
        getNavigationRelay().onNext("");
    }

    /** The number of the account in use, or "" without one. */
    public String getAccountNumber() {
        Account account = currentAccount();
        if (account == null) {
            return "";
        }
        return account.accountNumber != null ? account.accountNumber : (account.number == null ? "" : account.number);
    }

    /** The preferred branch id as a number, 0 when none is set or it is not numeric. */
    public int getDefaultBranchId() {
        try {
            return Integer.parseInt(branches.getPreferredBranchId().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Quantity a price is asked for when the user typed none. */
    public Integer getDefaultQuantity() {
        return DEFAULT_QUANTITY;
    }

    /** Whether prices can be shown: a preferred branch is set. */
    public boolean isPricingEnabled() {
        return branches.hasBranch();
    }

    /** Whether prices are shown: not to a guest, who has to sign in to see prices. */
    public boolean isPriceVisible() {
        return getCartSession() != AccountType.GUEST;
    }

    /** Milliseconds to wait before prices are asked for while the user is still scrolling. */
    public long getPricingDelay() {
        return PRICING_DELAY_MS;
    }

    /** Seconds between refreshes of search results. */
    public int getRefreshInterval() {
        return REFRESH_INTERVAL_S;
    }

    public boolean isPricingPromptShown() {
        return store.getBoolean(KEY_PRICING_PROMPT, false);
    }

    public void markPricingPromptShown() {
        store.edit().putBoolean(KEY_PRICING_PROMPT, true).apply();
    }

    /**
     * The session's current search filter; one instance for the whole session, so whoever searches
     * sets its query and every reader sees it.
     */
    public SearchFilter getSearchFilter() {
        return searchFilter;
    }

    public boolean wasPromptShown() {
        return store.getBoolean(KEY_PROMPT, false);
    }

    public void setPromptShown() {
        store.edit().putBoolean(KEY_PROMPT, true).apply();
    }

    public boolean shouldShowBanner() {
        return store.getBoolean(KEY_BANNER, true);
    }

    public void setShowBanner(boolean show) {
        store.edit().putBoolean(KEY_BANNER, show).apply();
    }

    /** Whether the landing page hides its cards: for guests, who see the sign-in page instead. */
    public boolean isHideCards() {
        return !isLoggedIn();
    }

    /**
     * Saves the account of a sign-in. The password itself is not kept; savePassword records the
     * "remember me" choice, under which the email is offered again by {@link #getCredentials}.
     */
    @Override
    public void saveAccount(String userId, String email, String firstName, String lastName, String region,
            boolean isGuest, boolean savePassword, String timestamp, String password) {
        SharedPreferences.Editor editor = store.edit()
                .putString(KEY_USER_ID, userId == null ? "" : userId)
                .putString(KEY_EMAIL, email == null ? "" : email)
                .putString(KEY_FIRST_NAME, firstName == null ? "" : firstName)
                .putString(KEY_LAST_NAME, lastName == null ? "" : lastName)
                .putString(KEY_REGION, region == null ? "" : region)
                .putBoolean(KEY_GUEST, isGuest)
                .putBoolean(KEY_REMEMBER, savePassword)
                .putString(KEY_LAST_SYNC, timestamp == null ? "" : timestamp);
        if (email != null && !email.isEmpty()) {
            String key = email.toLowerCase(Locale.ROOT);
            editor.putString(KEY_CREDENTIALS + key, savePassword ? email : "")
                    .putBoolean(KEY_REMEMBERED + key, savePassword);
        }
        editor.apply();
        if (email != null && !email.isEmpty()) {
            preferences.setLastEmailUsedToSignIn(context, email);
        }
        preferences.setUserFullName(context, ((firstName == null ? "" : firstName) + " "
                + (lastName == null ? "" : lastName)).trim());
    }

    /** The username remembered under the key (an email) and whether it is remembered. */
    @Override
    public Pair<String, Boolean> getCredentials(String rememberKey) {
        String key = rememberKey == null ? "" : rememberKey.toLowerCase(Locale.ROOT);
        return new Pair<>(store.getString(KEY_CREDENTIALS + key, ""), store.getBoolean(KEY_REMEMBERED + key, false));
    }

    // endregion

    // region Device and notifications

    /** Keeps the push token of this device; the back end gets it with the next device update. */
    @Override
    public Completable registerDevice(String deviceId) {
        return Completable.fromAction(() -> setDeviceToken(deviceId));
    }

    @Override
    public String getDeviceToken() {
        return store.getString(KEY_DEVICE_TOKEN, "");
    }

    @Override
    public void setDeviceToken(String token) {
        String value = token == null ? "" : token;
        store.edit().putString(KEY_DEVICE_TOKEN, value).apply();
        AppSettings.deviceToken = value;
        AppConstants.deviceToken = value;
    }

    @Override
    public boolean isNotificationsEnabled() {
        return store.getBoolean(KEY_NOTIFICATIONS, AppSettings.notificationsEnabled);
    }

    @Override
    public void setNotificationsEnabled(boolean enabled) {
        store.edit().putBoolean(KEY_NOTIFICATIONS, enabled).apply();
        AppSettings.notificationsEnabled = enabled;
    }

    /** The saved order-update notification choice; empty when none was saved. */
    @Override
    public NotificationSettings getNotificationSettings() {
        NotificationSettings settings = preferences.getNotificationSettings(context);
        return settings == null ? new NotificationSettings() : settings;
    }

    @Override
    public String getAppVersion() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? AppSettings.appVersion : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return AppSettings.appVersion;
        }
    }

    // endregion

    // region Profile

    @Override
    public String getUserId() {
        String id = store.getString(KEY_USER_ID, "");
        return id.isEmpty() ? controller.getUserId() : id;
    }

    @Override
    public void setUserId(String id) {
        store.edit().putString(KEY_USER_ID, id == null ? "" : id).apply();
    }

    @Override
    public String getUserName() {
        return store.getString(KEY_USERNAME, "");
    }

    /** Same as {@link #getUserName()}. */
    public String getUsername() {
        return getUserName();
    }

    /**
     * The email of the signed-in user: the saved one, else the email claim of the session token,
     * else "".
     */
    @Override
    public String getEmail() {
        String email = store.getString(KEY_EMAIL, "");
        if (email.isEmpty() && !getAuthToken().isEmpty()) {
            try {
                email = emailFromJwt.invoke(getAuthToken()).blockingGet();
            } catch (RuntimeException notAJwt) {
                email = "";
            }
        }
        return email;
    }

    @Override
    public void setEmail(String email) {
        store.edit().putString(KEY_EMAIL, email == null ? "" : email).apply();
    }

    @Override
    public void setLastEmail(String email) {
        preferences.setLastEmailUsedToSignIn(context, email == null ? "" : email);
    }

    @Override
    public String getPhone() {
        String phone = preferences.getUserPhoneNumber(context);
        return phone == null ? "" : phone;
    }

    public void setPhoneNumber(String phoneNumber) {
        preferences.setUserPhoneNumber(context, phoneNumber);
    }

    public String getFirstName() {
        return store.getString(KEY_FIRST_NAME, "");
    }

    public String getLastName() {
        return store.getString(KEY_LAST_NAME, "");
    }

    /** "First Last" of the signed-in user, the username when no name is saved. */
    public String getDisplayName() {
        String name = (getFirstName() + " " + getLastName()).trim();
        return name.isEmpty() ? getUserName() : name;
    }

    /** The first name for the drawer's greeting, the display name when no first name is saved. */
    public String getWelcomeName() {
        String first = getFirstName();
        return first.isEmpty() ? getDisplayName() : first;
    }

    public String getCompanyName() {
        String company = preferences.getUserCompanyName(context);
        return company == null ? "" : company;
    }

    public String getVehicleType() {
        return preferences.getVehicleType(context);
    }

    /** The names of the signed-in customer. */
    public Single<CustomerProfile> getCustomerProfile() {
        return Single.fromCallable(() -> new CustomerProfile(getFirstName(), getLastName()));
    }

    @Override
    public Single<CustomerProfile> observeProfile() {
        return getCustomerProfile();
    }

    @Override
    public String getLastSyncTime() {
        return store.getString(KEY_LAST_SYNC, "");
    }

    // endregion

    // region Email validation

    /** Validates an address with the back end's email validation route. */
    @Override
    public Observable<EmailValidation> validateEmail(EmailRequest request) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        return RetrofitFactory.create(ValidationApi.class, AppConstants.BASE_URL, client).validateEmail(request);
    }

    /** Same as {@link #validateEmail(EmailRequest)}, for the use cases' request body. */
    public Observable<EmailValidation> validateEmailAddress(ValidateEmailBody body) {
        return validateEmail(new EmailRequest(body.getEmail(), body.getValidationType()));
    }

    // endregion

    // region Logout area and log

    /**
     * Signs the user out (sign-out links, the web pages' sign-out), keeping where it came from:
     * the session ends and the sign-in service's credentials are dropped, as the drawer does.
     */
    public void setLogoutArea(String logoutArea) {
        store.edit().putString(KEY_LOGOUT_AREA, logoutArea == null ? "" : logoutArea).apply();
        if (isLoggedIn()) {
            logout();
            app.locator.ServiceLocator.get(com.es.CEdev.framework.AuthenticationViewModel.class).logOut();
        }
    }

    /** Same as {@link #setLogoutArea(String)}. */
    public void saveLogoutArea(String logoutArea) {
        setLogoutArea(logoutArea);
    }

    /** Posts the message to the back end's log, under the saved logout area. */
    public Completable logMessage(String message) {
        return Completable.fromAction(() ->
                controller.sendLogToServer("info", store.getString(KEY_LOGOUT_AREA, TAG), message));
    }

    // endregion

    // region Launch, cart and storage

    @Override
    public void setCartCount(int count) {
        store.edit().putInt(KEY_CART_COUNT, Math.max(count, 0)).apply();
    }

    /**
     * Whether a user is signed in, as its callers read it (the user is authenticated; the
     * results screen's pricing starts on).
     */
    @Override
    public boolean isFirstLaunch() {
        return isLoggedIn();
    }

    @Override
    public boolean isTermsAccepted() {
        return store.getBoolean(KEY_TERMS, AppSettings.termsAccepted);
    }

    @Override
    public void setTutorialShown(boolean shown) {
        store.edit().putBoolean(KEY_TUTORIAL, shown).putBoolean(KEY_FIRST_LAUNCH, !shown).apply();
    }

    /** The deep link the app was opened with, or "". */
    @Override
    public String getDeepLink() {
        return AppSettings.deepLinkUrl == null ? "" : AppSettings.deepLinkUrl;
    }

    /**
     * The address to open for a link: links to the app's own back end get the session key as
     * "session" query parameter, other links are returned unchanged.
     */
    public String resolve(String url) {
        if (url == null || AppConstants.BASE_URL == null || !isSessionValid()) {
            return url;
        }
        Uri target = Uri.parse(url);
        Uri backend = Uri.parse(AppConstants.BASE_URL);
        if (target.getHost() == null || !target.getHost().equalsIgnoreCase(backend.getHost())) {
            return url;
        }
        return target.buildUpon().appendQueryParameter("session", getSessionKey()).build().toString();
    }

    @Override
    public boolean hasKey(String key) {
        return store.contains(key);
    }

    /** prefix and suffix joined by "_", for keys of one kind of value. */
    @Override
    public String buildKey(String prefix, String suffix) {
        return (prefix == null ? "" : prefix) + "_" + (suffix == null ? "" : suffix);
    }

    /** Forgets the cached branch lookups and tells open pages to reload (cancelRelay). */
    @Override
    public void clearCache() {
        branches.clearCache();
        getCancelRelay().onNext(true);
    }

    /** Forgets the session but keeps the remembered emails and device settings. */
    @Override
    public void reset() {
        Map<String, ?> all = store.getAll();
        SharedPreferences.Editor editor = store.edit();
        for (String key : all.keySet()) {
            if (!key.startsWith(KEY_CREDENTIALS) && !key.startsWith(KEY_REMEMBERED)
                    && !KEY_DEVICE_TOKEN.equals(key) && !KEY_NOTIFICATIONS.equals(key)
                    && !KEY_FIRST_LAUNCH.equals(key) && !KEY_TERMS.equals(key)) {
                editor.remove(key);
            }
        }
        editor.apply();
        preferences.saveCustomerInfo(context, null);
        AppSettings.authToken = "";
        AppSettings.sessionId = "";
        getCancelRelay().onNext(true);
    }

    /** Forgets everything this session kept. */
    @Override
    public void clearAll() {
        store.edit().clear().apply();
        preferences.saveCustomerInfo(context, null);
        AppSettings.authToken = "";
        AppSettings.sessionId = "";
        getCancelRelay().onNext(true);
    }

    // endregion

    // region Store pages

    /** Whether the address is a page of the web store (the host of the commerce URL). */
    public boolean isStoreDomain(String url) {
        if (url == null || url.isEmpty() || AppConstants.BU_SPECIFIC_CURRENT_COMMERCE_URL == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String storeHost = Uri.parse(AppConstants.BU_SPECIFIC_CURRENT_COMMERCE_URL).getHost();
        return host != null && host.equalsIgnoreCase(storeHost);
    }

    /**
     * For a store link, the address to load and its path: a path alone ("/checkout/cart") is
     * placed on the store; an address on the store is kept. Null for any other link.
     */
    public Pair<String, String> getStoreUrlConfig(String url) {
        if (url == null || url.isEmpty() || AppConstants.BU_SPECIFIC_CURRENT_COMMERCE_URL == null) {
            return null;
        }
        if (url.startsWith("/")) {
            String base = AppConstants.BU_SPECIFIC_CURRENT_COMMERCE_URL;
            if (base.endsWith("/")) {
                base = base.substring(0, base.length() - 1);
            }
            return new Pair<>(base + url, url);
        }
        if (isStoreDomain(url)) {
            String path = Uri.parse(url).getPath();
            return new Pair<>(url, path == null ? "" : path);
        }
        return null;
    }

    /**
     * The page a store link is opened through: e-commerce customers go through the store's login
     * page, which sends them on to the link; "" for everything else.
     */
    public String getRedirectPath(String url) {
        if (getCartSession() == AccountType.E_COMMERCE && isStoreDomain(url)) {
            return "/customer/account/login/?referer=";
        }
        return "";
    }

    /** The store view of the customer's market: the market code, lower case ("" when unknown). */
    public String getStoreCode() {
        AccountRegion region = currentAccountRegion();
        String code = region == null || region.marketCode == null ? getRegion() : region.marketCode;
        return code == null ? "" : code.toLowerCase(Locale.ROOT);
    }

    /**
     * The store id of the customer's market: its position (from 1) among the customer's account
     * regions, "" when the market is not among them.
     */
    public String getStoreId() {
        CustomerInfoData info = getCustomerInfo();
        AccountRegion current = currentAccountRegion();
        if (info == null || info.accountRegions == null || current == null || current.marketCode == null) {
            return "";
        }
        for (int i = 0; i < info.accountRegions.size(); i++) {
            AccountRegion region = info.accountRegions.get(i);
            if (region != null && current.marketCode.equalsIgnoreCase(region.marketCode)) {
                return String.valueOf(i + 1);
            }
        }
        return "";
    }

    /** Whether store pages are loaded with the Authorization header: while the session is valid. */
    public boolean usesAuthHeader() {
        return isSessionValid();
    }

    // endregion

    // region Sharing and saved credentials

    /** The text the app is shared with: its name and its store page. */
    public String getShareContent() {
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        return appName + ": https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    /** The username remembered for the signed-in email, "" when none is remembered. */
    public String getValue() {
        Pair<String, Boolean> saved = getCredentials(getEmail());
        return saved.first == null ? "" : saved.first;
    }

    // endregion

    // region Helpers

    private AccountRegion currentAccountRegion() {
        try {
            return preferences.getCurrentAccountRegion(context);
        } catch (RuntimeException unreadable) {
            return null;
        }
    }

    private Account currentAccount() {
        CustomerInfoData info = getCustomerInfo();
        if (info == null) {
            return null;
        }
        if (info.account != null) {
            return info.account;
        }
        List<Account> accounts = info.accounts == null ? Collections.<Account>emptyList() : info.accounts;
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    // endregion
}
