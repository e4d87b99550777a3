package com.es.CEdev.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

/**
 * Tracks the user's way through onboarding or an upgrade: when it started, for which user, and
 * that it completed. Completion is kept across launches; each step is logged.
 */
public class StartupHelper {

    private static final String PREFS = "contractorAssistProfile";
    private static final String KEY_COMPLETED = "onboarding_completed";

    private final Context context;
    private long startedAt = -1L;
    private String userId;

    public StartupHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Marks the start of onboarding on the given screen.
     */
    public void start(Activity activity) {
        startedAt = SystemClock.elapsedRealtime();
        AppServices.getInstance().getLogger(context)
                .log("StartupHelper", 'i', "Onboarding started on " + activity.getClass().getSimpleName());
        AnalyticsUtils.trackEvent(activity, "onboarding start");
    }

    /** The user going through onboarding. */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Marks onboarding as completed for good and logs how long it took.
     */
    public void complete() {
        prefs().edit().putBoolean(KEY_COMPLETED, true).apply();
        long seconds = startedAt < 0 ? -1 : (SystemClock.elapsedRealtime() - startedAt) / 1000;
        AppServices.getInstance().getLogger(context)
                .log("StartupHelper", 'i', "Onboarding completed for user " + userId
                        + (seconds >= 0 ? " after " + seconds + " s" : ""));
        startedAt = -1L;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
