/*
 * Thin wrappers over the GoogleApiAvailability singleton: one returns the availability status for
 * a context, the other says whether a status is user-resolvable.
 */
package playservices;

import android.content.Context;

import androidx.annotation.NonNull;

public class PlayServicesStatus {
    public static int getPlayServicesStatus(@NonNull Context context) {
        return com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }

    public static boolean isUserResolvableError(int status) {
        return com.google.android.gms.common.GoogleApiAvailability.getInstance().isUserResolvableError(status);
    }
}
