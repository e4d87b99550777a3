package logging;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Writes the app's log lines to logcat and, when a line is flagged for reporting, to Crashlytics.
 *
 * <p>Levels are given either as one of the int constants below or as the matching letter
 * ('v', 'd', 'i', 'w', 'e'); each constant is the code of its letter, so both forms agree.
 */
public class CustomLoggingHandler {

    public static final int VERBOSE = 'v';
    public static final int DEBUG = 'd';
    public static final int INFO = 'i';
    public static final int WARN = 'w';
    public static final int ERROR = 'e';

    /** Tag used when a caller gives none. */
    protected static final String DEFAULT_TAG = "ContractorAssist";

    /** Logs at the given level without reporting. */
    public void sendLog(int level, String tag, String message) {
        sendLog(level, tag, message, false);
    }

    /** Logs at the given level; a reported line is also recorded in Crashlytics. */
    public void sendLog(int level, String tag, String message, boolean report) {
        write((char) level, tag, message, report);
    }

    /** Logs at the level given by its letter, without reporting. */
    public void sendLogToHandler(String tag, char level, String message) {
        write(level, tag, message, false);
    }

    /** Logs at the level given by its letter; a reported line is also recorded in Crashlytics. */
    public void sendLogToHandler(String tag, char level, String message, boolean report) {
        write(level, tag, message, report);
    }

    /**
     * The one place lines are written. An unknown letter logs at debug level; a null message
     * logs as "null".
     */
    protected void write(char level, String tag, String message, boolean report) {
        String safeTag = (tag == null || tag.isEmpty()) ? DEFAULT_TAG : tag;
        String text = String.valueOf(message);
        switch (Character.toLowerCase(level)) {
            case 'v':
                Log.v(safeTag, text);
                break;
            case 'i':
                Log.i(safeTag, text);
                break;
            case 'w':
                Log.w(safeTag, text);
                break;
            case 'e':
                Log.e(safeTag, text);
                break;
            default:
                Log.d(safeTag, text);
                break;
        }
        if (report) {
            report(level, safeTag, text);
        }
    }

    /**
     * Records the line in Crashlytics. Without an initialised Firebase app (as in tests) there is
     * nothing to record to, and the line stays in logcat only.
     */
    protected void report(char level, String tag, String message) {
        try {
            FirebaseCrashlytics.getInstance().log(Character.toUpperCase(level) + "/" + tag + ": " + message);
        } catch (RuntimeException noFirebase) {
            Log.d(DEFAULT_TAG, "Crashlytics unavailable, report kept in logcat only");
        }
    }
}
