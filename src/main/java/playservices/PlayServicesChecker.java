/*
 * Reports Play services availability as 0, 1 or 2: 2 when the services client cannot be loaded,
 * otherwise the code from PlayServicesResolver. Whether the client is present is worked out once
 * and kept in a static cache.
 */
package playservices;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.annotation.WorkerThread;

import services.PlayServicesClient;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class PlayServicesChecker {
    private static Boolean cachedAvailable;

    @WorkerThread
    public static int checkPlayServices(@NonNull Context context) {
        // Returning early here keeps the resolver from touching client classes that failed to
        // load.
        if (!isPlayServicesPresent()) {
            return 2;
        }
        return PlayServicesResolver.resolveStatus(context);
    }

    private static boolean isPlayServicesPresent() {
        // A null value means not yet checked; once set, the answer does not change for the life of
        // the class.
        if (cachedAvailable == null) {
            if (!PlayServicesCompat.isPlayServicesInstalled()) {
                cachedAvailable = Boolean.FALSE;
            } else {
                try {
                    // Reading the field loads the class; the throw only lets the catch below compile.
                    if (false) {
                        throw (ClassNotFoundException) null;
                    }
                    int i = PlayServicesClient.VERSION;
                    cachedAvailable = Boolean.TRUE;
                } catch (ClassNotFoundException | NoClassDefFoundError ignored) {
                    cachedAvailable = Boolean.FALSE;
                }
            }
        }
        return cachedAvailable;
    }
}
