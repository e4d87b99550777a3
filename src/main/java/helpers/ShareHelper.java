package helpers;

import android.app.Activity;

import java.io.File;

import app.contractor.web.Utility;

/**
 * Shares what a screen shows: a captured file with a subject and text, or plain text.
 */
public final class ShareHelper {

    private ShareHelper() {
    }

    /**
     * Shares the file with the subject and text when sharing is possible (canShare and a file);
     * otherwise the text alone is shared.
     */
    public static void share(boolean canShare, Activity activity, File file, String subject, String text) {
        if (canShare && file != null) {
            Utility.shareImage(subject, text, activity, file);
        } else {
            Utility.shareText(text, activity);
        }
    }

    /** Same as {@link #share(boolean, Activity, File, String, String)}. */
    public static void shareFile(boolean canShare, Activity activity, File file, String subject, String text) {
        share(canShare, activity, file, subject, text);
    }

    /** Shares the text; empty text shares nothing. */
    public static void share(Activity activity, String content) {
        Utility.shareText(content, activity);
    }
}
