package c.a.a.a;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Crash-reporting setup (Fabric.with under its shortened name), handed on to Firebase: a starts
 * the Firebase app and the crash reporter when a crash-reporting kit is given.
 */
public final class c_2 {

    private c_2() {
    }

    /** with */
    public static void a(Context context, Object... kits) {
        boolean started = !FirebaseApp.getApps(context).isEmpty()
                || FirebaseApp.initializeApp(context) != null;
        if (!started) {
            return;
        }
        for (Object kit : kits) {
            if (kit instanceof com.b.a.a_2) {
                // Starts the crash reporter; whether it sends reports is the manifest's
                // firebase_crashlytics_collection_enabled setting.
                FirebaseCrashlytics.getInstance();
            }
        }
    }
}
