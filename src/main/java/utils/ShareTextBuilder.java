package utils;

import android.content.Context;
import android.net.Uri;

import config.AppConstants;

/**
 * Tells the app's deep links apart from other intent data.
 */
public final class ShareTextBuilder {

    private ShareTextBuilder() {
    }

    /**
     * Whether the data is a deep link into the app: a URI with the app's own scheme (for example
     * LaunchCE://Search?...) or a web link (http or https) to one of its pages.
     */
    public static boolean isDeepLink(Uri data) {
        if (data == null || data.getScheme() == null) {
            return false;
        }
        String scheme = data.getScheme();
        return scheme.equalsIgnoreCase(AppConstants.deepLinkScheme)
                || scheme.equalsIgnoreCase("http")
                || scheme.equalsIgnoreCase("https");
    }

    /**
     * The text the app is shared with: its name and its Play Store page.
     */
    public static String build(Context context) {
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        return appName + ": https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }
}
