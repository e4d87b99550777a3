package analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.locator.ServiceLocator;
import app.settings.AppSettings;
import ui.AppNavigator;

/**
 * The app's analytics: screen views and events go to Firebase Analytics through the instance made
 * last, and every call is also written to logcat. The static methods may be called before any
 * instance exists (or where Firebase is not set up, as in tests); the call is then logged only.
 */
public class Analytics {

    private static final String TAG = "Analytics";
    private static final String SCREEN_EVENT = "ca_screen_view";
    private static final String ACTION_EVENT = "ca_event";
    private static final String PARAM_SCREEN = "screen_name";
    private static final String PARAM_ACTION = "action";
    private static final String PARAM_LABEL = "label";
    private static final String PARAM_CATEGORY = "category";
    private static final int MAX_PARAM_LENGTH = 100;

    private static volatile Analytics current;

    private final FirebaseAnalytics firebaseAnalytics;
    private boolean started;

    /**
     * Binds to Firebase Analytics for the application of context. The new instance becomes the
     * one the static methods report through.
     */
    public Analytics(Context context) {
        FirebaseAnalytics firebase = null;
        try {
            firebase = FirebaseAnalytics.getInstance(context.getApplicationContext());
        } catch (RuntimeException unavailable) {
            Log.d(TAG, "Firebase Analytics unavailable: " + unavailable.getMessage());
        }
        this.firebaseAnalytics = firebase;
        current = this;
    }

    /**
     * Starts the session: collection follows AppSettings.sendAnalytics. Calling it again does
     * nothing.
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        current = this;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.setAnalyticsCollectionEnabled(AppSettings.sendAnalytics);
        }
        Log.d(TAG, "session started");
    }

    /** Records one action of this screen. */
    public void trackEvent(String action) {
        send(ACTION_EVENT, PARAM_ACTION, action, null, null);
    }

    /** Sets the user the following events belong to. A null name clears it. */
    public static void identify(String userName) {
        Analytics analytics = current;
        Log.d(TAG, "identify " + userName);
        if (analytics != null && analytics.firebaseAnalytics != null) {
            analytics.firebaseAnalytics.setUserId(userName);
        }
    }

    /** Records a named event. */
    public static void logEvent(String event) {
        report(ACTION_EVENT, PARAM_ACTION, event, null, null);
    }

    /** Records an event with its label and category, raised from activity. */
    public static void logEvent(Activity activity, String event, String label, String category) {
        report(ACTION_EVENT, PARAM_ACTION, event, label, category);
    }

    /** Records a named event; same as {@link #logEvent(String)}. */
    public static void track(String event) {
        logEvent(event);
    }

    /** Records a screen view. */
    public static void logScreen(String screenName) {
        trackScreen(screenName);
    }

    /** Records a screen view. */
    public static void trackScreen(String screenName) {
        report(SCREEN_EVENT, PARAM_SCREEN, screenName, null, null);
    }

    /** Records a screen view named after the activity's class. */
    public static void trackScreen(Activity activity) {
        trackScreen(activity == null ? "" : activity.getClass().getSimpleName());
    }

    /**
     * Opens url in the app's web view, through the login page at redirectPath, and records the
     * page as a screen view under title when one is given.
     */
    public static void openWebPage(Context context, String url, String redirectPath, String title) {
        if (title != null && !title.isEmpty()) {
            trackScreen(title);
        }
        Intent intent = ServiceLocator.get(AppNavigator.class).webViewIntent(context);
        intent.putExtra("urlString", url);
        intent.putExtra("urlRedirect", redirectPath);
        intent.putExtra("source", title == null ? "" : title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void report(String event, String key, String value, String label, String category) {
        Analytics analytics = current;
        if (analytics != null) {
            analytics.send(event, key, value, label, category);
        } else {
            Log.d(TAG, event + " " + key + "=" + value + " (no analytics session)");
        }
    }

    private void send(String event, String key, String value, String label, String category) {
        Log.d(TAG, event + " " + key + "=" + value
                + (label == null || label.isEmpty() ? "" : " label=" + label)
                + (category == null || category.isEmpty() ? "" : " category=" + category));
        if (firebaseAnalytics == null || !AppSettings.sendAnalytics) {
            return;
        }
        Bundle params = new Bundle();
        params.putString(key, clip(value));
        if (label != null && !label.isEmpty()) {
            params.putString(PARAM_LABEL, clip(label));
        }
        if (category != null && !category.isEmpty()) {
            params.putString(PARAM_CATEGORY, clip(category));
        }
        firebaseAnalytics.logEvent(event, params);
    }

    /** Firebase drops parameter values longer than 100 characters, so they are cut to fit. */
    private static String clip(String value) {
        if (value == null) {
            return "";
        }
        return value.length() > MAX_PARAM_LENGTH ? value.substring(0, MAX_PARAM_LENGTH) : value;
    }
}
