package app.config;

import android.content.Context;

import java.util.Calendar;
import java.util.Locale;

import version.VersionInfo;

/**
 * What the app knows about itself at run time: its version, its locale and today's date (which
 * the debug panel can move), and the picture of its upgrade screen.
 */
public interface AppInfoProvider {

    /** Address of the upgrade screen's picture for the version, light or dark. */
    String getUpgradeUrl(VersionInfo version, boolean isDarkMode);

    /** The locale the app's texts are formatted in. */
    Locale getLocale(Context context);

    /** Today, as the app sees it. */
    Calendar getCalendar(Context context);

    /** The version shown to the user. */
    String getVersion(Context context);
}
