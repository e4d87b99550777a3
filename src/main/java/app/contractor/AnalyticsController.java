/*
 * Reports app usage two ways: screen views and user properties go to Firebase Analytics, and usage
 * records go to the server through UsageTrackingService, stamped with a date from AppUtils.
 * Collaborators come from ServiceLocator, some once in the constructor and the rest on each call.
 * trackEvent and trackEventWithFlag both pass through sendUsage, which may first map the label to
 * a Firebase screen name in trackWebviewSection before posting the record. updateUserProperties
 * gathers values from several use cases and providers and writes each one as a lowercased Firebase
 * user property, while refreshUserType rewrites only the type and role.
 */
package app.contractor;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.contractor.web.AppUtils;
import app.contractor.web.LocationProvider;
import app.repository.RelayState;
import app.usage.UsageTrackingService;
import app.usecase.AccountRegistrationRequired;
import app.usecase.OrderChannelUseCase;
import app.usecase.UserAuthenticatedUseCase;
import app.usecase.UserRoleUseCase;
import app.usecase.ValidationStateSource;

import android.content.Context;

import logging.Logger;

import app.locator.ServiceLocator;

import tracking.SimpleUsageRequest;
import tracking.UsageRequest;
import tracking.WebPage;

import java.util.Calendar;
import java.util.Locale;

import retrofit2.Response;

import schedulers.IoSchedulers;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

/**
 * Sends screen views and user properties to Firebase, and usage records to the server. All server
 * requests share one CompositeDisposable, which each request leaves when it finishes.
 */
public class AnalyticsController {
    private static String TAG = "AnalyticsController";

    public FirebaseAnalytics firebaseAnalytics;


    /**
     * user property keys reported to firebase
     */
    public enum UserProperty {
        /**
         * Each name becomes a property key by lowercasing, so USER_TYPE gives "user_type".
         */
        USER_ID,
        USER_TYPE,
        BRANCH_ID,
        REGION_CODE,
        APP_LANGUAGE,
        APP_BU,
        GPS_ENABLED,
        PUSH_NOTIFICATION_ENABLED,
        AB_GROUP,
        APP_COUNT,
        USER_ROLE
    }

    private Context context;

    /**
     * Supplies the token that updateUserProperties reads to pick the A/B group.
     */
    private ContractorAssistController userManager;
    private Logger logger;

    public AnalyticsController(Context context) {
        this.context = context;
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        this.userManager = ServiceLocator.get(ContractorAssistController.class);
        this.logger = ServiceLocator.get(Logger.class);

        // The token becomes the Firebase user id, so ContractorAssistController must be registered
        // in ServiceLocator before this constructor runs.
        String userId = ServiceLocator.get(ContractorAssistController.class).getToken();
        firebaseAnalytics.setUserId(userId);
    }

    private enum ScreenEventType {
        /**
         * Its lowercased name, "ca_screen_view", is the Firebase event name for every screen view
         * logged here.
         */
        CA_SCREEN_VIEW
    }

    /**
     * The requests in flight; a request that succeeds or fails is removed, the others are kept.
     */
    CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * get user type [guest, ecommerce, web only, employee, pending customer info]
     */
    private String getUserType() {
        // The checks run in a fixed order and the first that holds wins: an authenticated user
        // whose order-channel check is true is "ecommerce" whatever the later checks say, and one
        // failing all three later checks is "pending customer info".
        UserAuthenticatedUseCase userAuthenticatedUseCase = ServiceLocator.get(UserAuthenticatedUseCase.class);
        if (!userAuthenticatedUseCase.value()) {
            return "guest";
        }
        OrderChannelUseCase orderChannelUseCase = ServiceLocator.get(OrderChannelUseCase.class);
        if (orderChannelUseCase.value()) {
            return "ecommerce";
        }
        ValidationStateSource validationStateSource = ServiceLocator.get(ValidationStateSource.class);
        if (validationStateSource.value()) {
            return "web only";
        }
        AccountRegistrationRequired accountRegistrationRequired = ServiceLocator.get(AccountRegistrationRequired.class);
        if (accountRegistrationRequired.invoke()) {
            return "employee";
        }

        return "pending customer info";
    }

    private void handleTrackingSuccess(Response response) throws Throwable {
        // The response body is ignored; only a log line is written.
        logger.log(TAG, 'v', "onSuccess/UsageTracking");
    }

    private void handleTrackingError(Throwable throwable) throws Throwable {
        // getMessage can be null for some throwables, and that null goes to the logger as is.
        logger.log(TAG, 'e', throwable.getMessage());
    }


    /**
     * log the screen view event on the firebase
     */
    private void logScreenEvent(@NonNull String screenName, @NonNull String eventType) {
        // Any exception from building the bundle or logging the event is caught and logged with
        // the flag set, so a Firebase failure never reaches the caller.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", screenName);
            firebaseAnalytics.logEvent(eventType, bundle);
        } catch (Exception e) {
            logger.logWithFlag(TAG, 'e', e.getMessage(), true);
        }
    }

    /**
     * track the webview urls, based on the webpage tag
     */
    private void trackWebviewSection(@NonNull String screenName) {
        // Labels are compared case-insensitively against each WebPage value in turn, and the first
        // match picks the screen name. A label equal to CART's value in upper case still gives
        // "Webview Cart", and a label that matches none gives "Webview Other".
        if (WebPage.FAQS.getValue().equalsIgnoreCase(screenName)) {
            trackScreenView("FAQs");
        } else if (WebPage.CART.getValue().equalsIgnoreCase(screenName)) {
            trackScreenView("Webview Cart");
        } else if (WebPage.SHOP.getValue().equalsIgnoreCase(screenName)) {
            trackScreenView("Webview Shop");
        } else if (WebPage.ACCOUNT.getValue().equalsIgnoreCase(screenName)) {
            trackScreenView("Webview Account");
        } else if (WebPage.PUSH.getValue().equalsIgnoreCase(screenName)) {
            trackScreenView("Webview Push");
        } else if (WebPage.TERMS_OF_SERVICE.getValue().equalsIgnoreCase(screenName)) {
            trackScreenView("Webview Terms");
        } else if (WebPage.PRIVACY_POLICY.getValue().equalsIgnoreCase(screenName)) {
            trackScreenView("Webview Privacy");
        } else if (WebPage.ACCESSIBILITY.getValue().equalsIgnoreCase(screenName)) {
            trackScreenView("Webview ADA");
        } else if (WebPage.BANNER.getValue().equalsIgnoreCase(screenName)) {
            trackScreenView("Webview Banner");
        } else {
            trackScreenView("Webview Other");
        }
    }

    /**
     * sending the usage of keys to server to track user navigation
     */
    private void sendUsage(String action, String label, boolean trackWebScreenFlag) {
        // When the flag is set, the Firebase screen view is logged on the calling thread before
        // the server request is built.
        if (trackWebScreenFlag)
            trackWebviewSection(label);


        // The timestamp is taken at call time, not when the request is actually sent.
        String date = AppUtils.formatApiCalendar(context, Calendar.getInstance());
        SimpleUsageRequest usageRequest = new SimpleUsageRequest(date, action, label);

        UsageTrackingService usageTrackingService = ServiceLocator.get(UsageTrackingService.class);

        // The request is subscribed on the IO scheduler. The success branch does the same log as
        // handleTrackingSuccess.
        usageTrackingService.trackUsageSimple(usageRequest)
                .subscribeOn(IoSchedulers.io())
                .subscribe(obj -> {
                            // No observeOn is applied, so this callback and the error handler run
                            // on the thread that delivers the result, not on the caller's thread.
                            logger.log(TAG, 'v', "onSuccess/UsageTracking");
                        },
                        err -> handleTrackingError(err),
                        compositeDisposable
                );
    }


    /**
     * set user role as user property
     */
    private void setUserRoleProperty() {
        UserRoleUseCase userRoleUseCase = ServiceLocator.get(UserRoleUseCase.class);
        String role = userRoleUseCase.invoke();
        // Produces the key "user_role", with whatever value the role use case returns.
        setUserProperty(AnalyticsController.UserProperty.USER_ROLE.name().toLowerCase(Locale.getDefault()), role);
    }


    /**
     * used to send user activity to firebase
     */
    public void trackScreenView(@NonNull String screenName) {
        // Every screen view is one Firebase event with a single screen_name parameter that holds
        // the given name.
        logScreenEvent(screenName, ScreenEventType.CA_SCREEN_VIEW.name().toLowerCase(Locale.ROOT));
    }

    /**
     * generalized method to emit event
     */
    public void trackEvent(String action, String label) {
        // The flag is always set here, so the label is also mapped to a Firebase screen view
        // before the server record is sent.
        sendUsage(action, label, true);
    }

    /**
     * general method to emit event, but with flag to track firebase event
     */
    public void trackEventWithFlag(String action, String label, boolean trackWebScreenFlag) {
        // With the flag false, only the server record is sent and no Firebase event is logged.
        sendUsage(action, label, trackWebScreenFlag);
    }


    /**
     * sends a usage record for the given object to the server
     */
    public void sendUsageRecord(String objectId, String action, String label) {
        // Unlike sendUsage, this builds a UsageRequest that carries the object id and never logs a
        // Firebase screen view. Success goes through handleTrackingSuccess.
        String date = AppUtils.formatApiCalendar(context, Calendar.getInstance());
        UsageRequest usageRequest = new UsageRequest(date, action, label, objectId);

        UsageTrackingService usageTrackingService = ServiceLocator.get(UsageTrackingService.class);

        usageTrackingService.trackUsage(usageRequest)
                .subscribeOn(IoSchedulers.io())
                .subscribe(
                        response -> handleTrackingSuccess(response),
                        throwable -> handleTrackingError(throwable),
                        compositeDisposable
                        );
    }

    public void trackToolsClick() {
        // Goes through the instance registered in ServiceLocator rather than this one, so that
        // instance's disposable holds the request. The screen view is "Webview Other" unless some
        // WebPage value equals "Tools".
        ServiceLocator.get(AnalyticsController.class).trackEvent("Push", "Tools");
    }

    public void trackAlertsClick(){
        // Same routing as trackToolsClick, with the label "Alert".
        ServiceLocator.get(AnalyticsController.class).trackEvent("Push", "Alert");
    }
    /**
     * update the user property on firebase
     */
    public void updateUserProperties() {


        // The push-enabled property is always reported as "true" from here.
        boolean pushNotificationEnabled = true;
        // The token must be non-null, since its length is read below.
        String token = userManager.getToken();
        String abgroup = "";

        // the last character of the token selects the A/B group
        if (token.length() > 0) {
            // A token ending in "7" gives group "7", and an empty token leaves the group as "".
            abgroup = token.substring(token.length() - 1);
        }

        String appLanguage = ContractorAssistController.normalizeLanguage(Locale.getDefault().getLanguage());

        GetAccountNumberListUseCase getAccountNumberListUseCase = ServiceLocator.get(GetAccountNumberListUseCase.class);
        String branchId = String.valueOf(getAccountNumberListUseCase.execute());

        String regionCode = ServiceLocator.get(RelayState.class).getRegionCode();

        String gpsEnabled = String.valueOf(ServiceLocator.get(LocationProvider.class).hasLocationPermission());
        String userType = getUserType();
        // Properties are written in this order. Each key is the enum name lowercased, then
        // lowercased again with Locale.ROOT in setUserProperty. APP_BU is always "CE".
        setUserProperty(AnalyticsController.UserProperty.USER_TYPE.name().toLowerCase(Locale.getDefault()), userType);
        setUserRoleProperty();
        setUserProperty(AnalyticsController.UserProperty.BRANCH_ID.name().toLowerCase(Locale.ROOT), branchId);
        setUserProperty(AnalyticsController.UserProperty.REGION_CODE.name().toLowerCase(Locale.ROOT), regionCode);
        setUserProperty(AnalyticsController.UserProperty.APP_LANGUAGE.name().toLowerCase(Locale.getDefault()), appLanguage);
        setUserProperty(AnalyticsController.UserProperty.APP_BU.name().toLowerCase(Locale.getDefault()), "CE");
        setUserProperty(AnalyticsController.UserProperty.GPS_ENABLED.name().toLowerCase(Locale.getDefault()), gpsEnabled);
        setUserProperty(UserProperty.PUSH_NOTIFICATION_ENABLED.name().toLowerCase(Locale.ROOT), String.valueOf(pushNotificationEnabled));
        setUserProperty(AnalyticsController.UserProperty.AB_GROUP.name().toLowerCase(Locale.getDefault()), abgroup);

    }

    public void setUserProperty(String propertyName, String propertyValue) {
        // Lowercasing with Locale.ROOT lets callers pass names in any case and still hit the same
        // key, so "USER_TYPE" and "user_type" both set "user_type".
        firebaseAnalytics.setUserProperty(propertyName.toLowerCase(Locale.ROOT), propertyValue);

    }

    public void refreshUserType() {
        // Recomputes only the type and role from the current use-case values and leaves every
        // other property as last set.
        setUserProperty(AnalyticsController.UserProperty.USER_TYPE.name().toLowerCase(Locale.getDefault()), getUserType());
        setUserRoleProperty();
    }


}
