package com.es.CEdev.utils;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * Tracks app sessions: a session starts when the app comes to the foreground and ends when it
 * goes to the background. Each session gets a new id (AppSettings.sessionId, sent with requests),
 * and its length is logged. It also remembers the activity hosting the visible screens.
 */
public class SessionTracker {

    /** True while the app is in the foreground. */
    public boolean inForeground;

    private final Context context;
    private WeakReference<Activity> trackedActivity;
    private long sessionStart = -1L;
    private int sessionCount;
    private boolean initialized;

    public SessionTracker(Activity activity) {
        this.context = activity.getApplicationContext();
        this.trackedActivity = new WeakReference<>(activity);
    }

    /**
     * Prepares tracking; called once before the first session.
     */
    public void init() {
        initialized = true;
        inForeground = false;
        sessionCount = 0;
    }

    /**
     * Starts a session with a new session id, unless one is already running.
     */
    public void onForeground() {
        if (!initialized) {
            init();
        }
        if (sessionStart >= 0) {
            return;
        }
        sessionStart = SystemClock.elapsedRealtime();
        sessionCount++;
        app.settings.AppSettings.sessionId = UUID.randomUUID().toString();
        AppServices.getInstance().getLogger(context)
                .log("SessionTracker", 'i', "Session " + sessionCount + " started");
    }

    /**
     * Ends the running session and logs its length.
     */
    public void onBackground() {
        inForeground = false;
        if (sessionStart < 0) {
            return;
        }
        long seconds = (SystemClock.elapsedRealtime() - sessionStart) / 1000;
        sessionStart = -1L;
        AppServices.getInstance().getLogger(context)
                .log("SessionTracker", 'i', "Session " + sessionCount + " ended after " + seconds + " s");
    }

    /**
     * Remembers the activity that hosts the visible screens.
     */
    public void register(Activity activity) {
        trackedActivity = new WeakReference<>(activity);
    }
}
