package com.b.a;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * The crash-reporting kit (Crashlytics under its shortened name) handed to
 * {@link c.a.a.a.c_2#a}; crashes are reported through Firebase Crashlytics.
 */
public final class a_2 {

    /**
     * log: adds a line to the log sent with the next crash report; nothing happens while Firebase
     * is not started.
     */
    public static void a(String message) {
        FirebaseCrashlytics crashlytics;
        try {
            crashlytics = FirebaseCrashlytics.getInstance();
        } catch (IllegalStateException notStarted) {
            return;
        }
        crashlytics.log(message);
    }
}
