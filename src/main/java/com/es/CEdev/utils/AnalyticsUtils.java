package com.es.CEdev.utils;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Static analytics helpers for the old screens: screen views and named events go to Firebase
 * Analytics when it is set up, and are dropped otherwise.
 */
public final class AnalyticsUtils {

    private AnalyticsUtils() {
    }

    /**
     * Records that the given screen was shown.
     */
    public static void trackScreen(Activity activity, String screenName) {
        FirebaseAnalytics analytics = analytics(activity);
        if (analytics == null || screenName == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.getClass().getSimpleName());
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    /**
     * Records a named event, such as "signIn". Spaces in the name become underscores, as event
     * names may not contain them.
     */
    public static void trackEvent(Activity activity, String eventName) {
        FirebaseAnalytics analytics = analytics(activity);
        if (analytics == null || eventName == null || eventName.isEmpty()) {
            return;
        }
        analytics.logEvent(eventName.trim().replace(' ', '_'), new Bundle());
    }

    private static FirebaseAnalytics analytics(Activity activity) {
        if (activity == null || FirebaseApp.getApps(activity).isEmpty()) {
            return null;
        }
        return FirebaseAnalytics.getInstance(activity);
    }
}
