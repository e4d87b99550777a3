package logging;

import android.content.Context;

/**
 * The app's logger. Every method writes one line at a level given as a letter ('v', 'd', 'i',
 * 'w', 'e') or as one of the int constants; the variants with a boolean also report the line to
 * Crashlytics when it is true. The many names are kept because each area of the app calls its own.
 */
public class Logger extends CustomLoggingHandler {

    public static final int VERBOSE = CustomLoggingHandler.VERBOSE;
    public static final int DEBUG = CustomLoggingHandler.DEBUG;
    public static final int INFO = CustomLoggingHandler.INFO;
    public static final int WARN = CustomLoggingHandler.WARN;
    public static final int ERROR = CustomLoggingHandler.ERROR;

    /** The app-wide tag, for lines that name their area separately. */
    public static final String TAG = DEFAULT_TAG;

    public Logger() {
    }

    /** The context is not kept; lines go to logcat and Crashlytics, which need none. */
    public Logger(Context context) {
    }

    public void log(String tag, char level, String message) {
        write(level, tag, message, false);
    }

    public void log(String tag, char level, String message, boolean report) {
        write(level, tag, message, report);
    }

    /** Logs under the app-wide tag. */
    public void log(char level, String message) {
        write(level, TAG, message, false);
    }

    public void log(int level, String tag, String message) {
        write((char) level, tag, message, false);
    }

    public void log(int level, String tag, String message, boolean report) {
        write((char) level, tag, message, report);
    }

    /** Logs a failure under tag, naming the area it happened in; logged at error level. */
    public void log(String tag, String area, String message, boolean report) {
        write((char) ERROR, tag, area + ": " + message, report);
    }

    public void e(String tag, char level, String message) {
        write(level, tag, message, false);
    }

    public void write(String tag, char level, String message) {
        write(level, tag, message, false);
    }

    public void writeWithFlag(String tag, char level, String message, boolean report) {
        write(level, tag, message, report);
    }

    public void logTagged(String tag, char level, String message) {
        write(level, tag, message, false);
    }

    public void logAndReport(String tag, char level, String message, boolean report) {
        write(level, tag, message, report);
    }

    public void logAndReport(int level, String tag, String message, boolean report) {
        write((char) level, tag, message, report);
    }

    public void logError(String tag, char level, String message, boolean report) {
        write(level, tag, message, report);
    }

    /** Logs an error and reports it. */
    public void logError(String tag, String message) {
        write((char) ERROR, tag, message, true);
    }

    public void logEvent(String tag, char level, String message, boolean report) {
        write(level, tag, message, report);
    }

    public void logEvent(int level, String tag, String message, boolean report) {
        write((char) level, tag, message, report);
    }

    public void logFlagged(String tag, char level, String message, boolean report) {
        write(level, tag, message, report);
    }

    public void logRemote(String tag, char level, String message, boolean report) {
        write(level, tag, message, report);
    }

    public void logWithFlag(String tag, char level, String message, boolean report) {
        write(level, tag, message, report);
    }

    /** Logs a failure under tag, naming the area it happened in; logged at error level. */
    public void logDetailed(String tag, String area, String message, boolean report) {
        log(tag, area, message, report);
    }
}
