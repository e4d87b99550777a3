/*
 * Detects Google Play services classes and the Play Store app, caching each answer in a static
 * Boolean after its first check. It gives the availability status code only when the classes are
 * present.
 */
package playservices;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

public class PlayServicesCompat {
    private static Boolean cachedGmsAvailable;

    public static int getStatusCode(@NonNull final Context context) {
        // -1 stands for the services library being absent; otherwise the value comes from
        // PlayServicesStatus.
        int statusCode = -1;
        if (isPlayServicesInstalled()) {
            statusCode = PlayServicesStatus.getPlayServicesStatus(context);
        }
        return statusCode;
    }

    public static boolean isPlayServicesInstalled() {
        if (cachedGmsAvailable == null) {
            try {
                // Reading the field loads the class; the throw only lets the catch below compile.
                if (false) {
                    throw (ClassNotFoundException) null;
                }
                int googlePlayFrameworkVersion = com.google.android.gms.common.GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
                cachedGmsAvailable = Boolean.TRUE;
            } catch (ClassNotFoundException ignored) {
                cachedGmsAvailable = Boolean.FALSE;
            }
        }
        return cachedGmsAvailable;
    }

    private static Boolean cachedPlayStoreInstalled;

    public static boolean isPlayStoreInstalled(@NonNull Context context) {
        if (cachedPlayStoreInstalled == null) {
            // Either package name counts; the second lookup runs only when the first is not found,
            // and the result is cached for later calls.
            cachedPlayStoreInstalled = isPackageInstalled(context, "com.android.vending")
                    || isPackageInstalled(context, "com.google.market");
        }
        return cachedPlayStoreInstalled;
    }

    private static boolean isPackageInstalled(final Context context, final String packageName) {
        try {
            // getPackageInfo with flags 0 throws NameNotFoundException for a package that is not
            // installed, which maps to false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }
}
