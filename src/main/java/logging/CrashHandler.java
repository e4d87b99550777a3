package logging;

import android.content.Context;

import java.util.Calendar;

import app.contractor.web.AppUtils;
import app.settings.AppSettings;
import preferences.AppPreferences;

/**
 * Records an uncaught exception before the app dies: the crash is logged and reported, and its
 * time is kept as the last error (the debug panel shows it). The exception is then handed to the
 * handler that was installed before, so the platform's crash handling still runs.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private final Thread.UncaughtExceptionHandler previous;
    private final Context context;

    public CrashHandler(Thread.UncaughtExceptionHandler previous, Context context) {
        this.previous = previous;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        try {
            Logger logger = new Logger(context);
            logger.logAndReport(TAG, 'e', "Uncaught exception in " + thread.getName() + ": " + error, true);
            String when = AppUtils.formatApiCalendar(context, Calendar.getInstance());
            AppSettings.lastErrorMessage = when;
            new AppPreferences(context, logger).setLastErrorMessage(context, when);
        } catch (RuntimeException whileRecording) {
            // Recording must never hide the original crash.
        }
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }
}
