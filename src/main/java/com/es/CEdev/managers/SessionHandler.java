package com.es.CEdev.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.es.CEdev.R;
import com.es.CEdev.enums.UserType;
import com.es.CEdev.models.auth.AuthResponse;
import com.es.CEdev.network.ConnectivityChecker;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import api.UserApi;
import app.dalratro.data.DalratroRepository;
import app.dalratro.data.DalratroSessionManager;
import app.locator.ServiceLocator;
import app.repository.RelayState;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.result.Credentials;
import com.auth0.android.result.UserProfile;
import com.es.CEdev.utils.ApiInterceptor;
import com.selveno.domain.models.userInfo.CustomerInfo;
import com.selveno.domain.models.userInfo.CustomerInfoData;
import config.AppConstants;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import network.RetrofitFactory;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import app.settings.AppSettings;
import app.usecase.UserTypeProvider;
import model.AccountType;

/**
 * The user's session as the older screens see it: the stored profile and session values
 * ("user_id", "my_branch_id" ...), whether the user is signed in, what the user may do (prices,
 * cart, sign-in), connectivity, and the sign-in exchange itself. Values are kept in the same
 * preference files the newer code uses.
 */
public class SessionHandler {

    private static final String PROFILE_PREFS = "contractorAssistProfile";
    private static final String SESSION_PREFS = "activeUserProfile";
    private static final String KEY_BRANCH_ID = "my_branch_id";

    /** Emits an {@link AuthResponse} when a sign-in answer arrives. */
    public final rx.subjects.PublishSubject<Object> authResponse = rx.subjects.PublishSubject.create();

    /** Emits the failure when a sign-in cannot be completed. */
    public final rx.subjects.PublishSubject<Object> authError = rx.subjects.PublishSubject.create();

    /** Email entered on the sign-up page; the confirmation code is sent to it. */
    public String signUpEmail = "";

    private final Context context;
    private final ConnectivityChecker connectivity = new ConnectivityChecker();
    private WeakReference<Activity> activity = new WeakReference<>(null);
    private String pendingMessage;
    private String pendingEmail;
    private String pendingPassword;
    private boolean startupComplete;
    /** The accounts of the customer who signed in last, kept with the profile. */
    private CustomerInfoData customer;

    public SessionHandler(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    // region session values

    /**
     * Remembers the activity in the foreground, used for prompts the session raises.
     */
    public void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    /**
     * Makes sure the session files exist for the given screen's process; the screen becomes the
     * foreground activity.
     */
    public void initialize(Activity activity) {
        setActivity(activity);
        profile().getAll();
        session().getAll();
    }

    /**
     * All stored profile and session values, session values winning on equal keys. The map is a
     * copy.
     */
    public Map<String, Object> getValues() {
        Map<String, Object> values = new HashMap<>(profile().getAll());
        values.putAll(session().getAll());
        return values;
    }

    /**
     * The stored user id as text, or null when no user is stored.
     */
    public String getUserId(Activity activity) {
        Object userId = profile().getAll().get("user_id");
        return userId == null ? null : String.valueOf(userId);
    }

    /** The signed-in state is the app session's (RelayState), which the newer screens show. */
    public boolean isLoggedIn() {
        return relay().isLoggedIn();
    }

    public void setSignedIn(Context context, boolean signedIn) {
        if (signedIn) {
            relay().setLoggedIn(true, relay().getEmail());
        } else if (relay().isLoggedIn()) {
            relay().clearSession();
        }
    }

    /** Stores the branch the user picked as their branch. */
    public void setSelectedBranchId(String branchId) {
        session().edit().putString(KEY_BRANCH_ID, branchId).apply();
    }

    /**
     * Keeps a message for the next screen to show, replacing an earlier one.
     */
    public void setPendingMessage(String message) {
        pendingMessage = message;
    }

    /**
     * Returns the pending message, if any, and forgets it.
     */
    public String takePendingMessage() {
        String message = pendingMessage;
        pendingMessage = null;
        return message;
    }

    /** Marks the start-up routing (splash to the first screen) as done. */
    public void complete() {
        startupComplete = true;
    }

    // endregion

    // region what the user may do

    public boolean isOnline() {
        return connectivity.isConnected(context);
    }

    /** Prices are shown to signed-in users only. */
    public boolean isPricingEnabled() {
        return isLoggedIn();
    }

    /** Same as {@link #isPricingEnabled()}. */
    public boolean canViewPricing() {
        return isPricingEnabled();
    }

    /**
     * The cart is restricted unless a signed-in e-commerce user is using the app.
     */
    public boolean isCartRestricted(Context context) {
        return !isLoggedIn() || getAccountType() != AccountType.E_COMMERCE;
    }

    /**
     * Signing in is offered in the markets the store serves: the United States, or any device whose
     * market has not been chosen yet.
     */
    public boolean isSignInAvailable(Context context) {
        String market = (String) this.context.getSharedPreferences("contractorAssistSetting", Context.MODE_PRIVATE)
                .getAll().get("settingMarket");
        return market == null || market.isEmpty() || market.toUpperCase().startsWith("US");
    }

    public UserType getUserType() {
        return isLoggedIn() ? UserType.REGISTERED : UserType.GUEST;
    }

    /**
     * The account type of the current user as the user-type provider reports it; GUEST when it
     * cannot be determined.
     */
    public AccountType getAccountType() {
        try {
            AccountType type = ServiceLocator.get(UserTypeProvider.class).invoke();
            return type != null ? type : AccountType.GUEST;
        } catch (RuntimeException unavailable) {
            return AccountType.GUEST;
        }
    }

    // endregion

    // region sign-in

    /**
     * Starts a sign-in with the given credentials; the answer arrives on authResponse or
     * authError.
     */
    public void signIn(String email, String password) {
        pendingEmail = email;
        pendingPassword = password;
        requestAccessToken(true, null);
    }

    /**
     * Keeps the credentials the next {@link #requestAccessToken(boolean, String)} signs in with.
     */
    public void setPendingCredentials(String email, String password) {
        pendingEmail = email;
        pendingPassword = password;
    }

    /**
     * Signs in with the pending credentials at the sign-in service, keeps the credentials as the
     * app's session, and reads the customer's accounts from the back end. The answer arrives on
     * authResponse (not authenticated when the service refused the email or password), any other
     * failure on authError; both on the main thread.
     */
    public void requestAccessToken(boolean withCredentials, String confirmationCode) {
        if (withCredentials && (pendingEmail == null || pendingPassword == null)) {
            authError.onNext(new IllegalStateException("No credentials were entered"));
            return;
        }
        ServiceLocator.get(DalratroRepository.class).loginUsingUserNameAndPassword(pendingEmail, pendingPassword)
                .map(this::signedIn)
                .onErrorResumeNext(error -> error instanceof AuthenticationException
                        && ((AuthenticationException) error).isInvalidCredentials()
                        ? Single.just(new AuthResponse()) : Single.error(error))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(authResponse::onNext, authError::onNext);
    }

    private AuthResponse signedIn(Credentials credentials) {
        ServiceLocator.get(DalratroSessionManager.class).saveCredentials(credentials);
        relay().setSessionToken(credentials.getAccessToken());
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ApiInterceptor(context)).build();
        CustomerInfo info = RetrofitFactory.create(UserApi.class, AppConstants.BASE_URL, client)
                .getCustomerInfo(new HashMap<>()).toBlocking().first();
        customer = info.data;
        UserProfile user = credentials.getUser();
        AuthResponse response = new AuthResponse();
        response.profile.authenticated = true;
        response.profile.userId = user.getId();
        response.profile.email = user.getEmail();
        response.profile.firstName = user.getGivenName();
        response.profile.lastName = user.getFamilyName();
        if (customer != null && customer.accounts != null) {
            response.profile.accounts = customer.accounts;
        }
        return response;
    }

    /**
     * Signs the email up with the pending password at the sign-in service, which mails a
     * confirmation code to it; remembered as the sign-up email. Completes on the main thread, or
     * fails with the service's refusal (see {@link #refusal(Throwable)}).
     */
    public Completable sendConfirmationCode(String email) {
        signUpEmail = email == null ? "" : email;
        String address = signUpEmail;
        String password = pendingPassword;
        return Completable.fromCallable(() -> ServiceLocator.get(AuthenticationAPIClient.class)
                        .createUser(address, password, context.getString(R.string.com_auth0_connection_cognito)).execute())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Whether credentials are kept for the next sign-in (those of a sign-up, until it is confirmed). */
    public boolean hasPendingCredentials() {
        return pendingEmail != null && pendingPassword != null;
    }

    /** Confirms the sign-up the code was mailed for, at the sign-in service. */
    public Completable confirmSignUp(String code) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        return post("/dbconnections/verify", body);
    }

    /** Asks the sign-in service to mail a password reset code to the email. */
    public Completable requestPasswordReset(String email) {
        return Completable.fromCallable(() -> ServiceLocator.get(AuthenticationAPIClient.class)
                        .resetPassword(email, context.getString(R.string.com_auth0_connection_cognito)).execute())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Sets a new password with the mailed reset code, at the sign-in service. */
    public Completable resetPassword(String code, String password) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("password", password);
        return post("/dbconnections/reset", body);
    }

    /** The sign-in service's reason for refusing a call, or the sign-in failure text when it gave none. */
    public String refusal(Throwable error) {
        if (error instanceof AuthenticationException && !((AuthenticationException) error).isNetworkError()
                && ((AuthenticationException) error).getStatusCode() / 100 == 4) {
            return ((AuthenticationException) error).getDescription();
        }
        return context.getString(R.string.error_authentication_failure_500);
    }

    /** Posts the body to the sign-in service; a refusal fails as the SDK's calls do. */
    private Completable post(String path, JsonObject body) {
        return Completable.fromAction(() -> {
            String url = ServiceLocator.get(AuthenticationAPIClient.class).getBaseURL().replaceFirst("/$", "") + path;
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url)
                    .post(RequestBody.create(body.toString(), MediaType.get("application/json"))).build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new AuthenticationException(new Gson().fromJson(response.body().string(), Map.class), response.code());
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Stores the signed-in user's email and the signed-in state; the account's id is kept with the
     * account (saveAccount), the installation's registered user_id stays.
     */
    public void saveProfile(AuthResponse.Profile profile) {
        if (profile == null) {
            return;
        }
        SharedPreferences.Editor editor = profile().edit();
        if (profile.email != null) {
            editor.putString("user_email", profile.email);
        }
        editor.apply();
        relay().saveAccount(profile.userId, profile.email, profile.firstName, profile.lastName, null,
                false, false, String.valueOf(System.currentTimeMillis()), null);
        setSignedIn(context, profile.authenticated || profile.authorized);
        if (customer != null) {
            // Announced after the sign-in, so the cards that redraw on it show the signed-in user.
            relay().setCustomerInfo(customer);
        }
    }

    /**
     * Ends the signed-in session: forgets entered credentials and the access token and marks the
     * user signed out. The stored profile stays.
     */
    public void clearSession() {
        pendingEmail = null;
        pendingPassword = null;
        AppSettings.authToken = "";
        setSignedIn(context, false);
    }

    // endregion

    private RelayState relay() {
        return ServiceLocator.get(RelayState.class);
    }

    private SharedPreferences profile() {
        return context.getSharedPreferences(PROFILE_PREFS, Context.MODE_PRIVATE);
    }

    private SharedPreferences session() {
        return context.getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE);
    }
}
