package services;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

/**
 * Google Play services as the app needs them: the version it was built against, and a check that
 * the device's Play services can be used.
 */
public final class PlayServicesClient {

    /** The Play services version the app was built against. */
    public static final int VERSION = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;

    private PlayServicesClient() {
    }

    /**
     * Returns when Play services can be used.
     *
     * @throws GooglePlayServicesRepairableException when the user can fix it (update or enable)
     * @throws GooglePlayServicesNotAvailableException when they are missing for good
     */
    public static void verify(Context context)
            throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int status = availability.isGooglePlayServicesAvailable(context);
        if (status == ConnectionResult.SUCCESS) {
            return;
        }
        if (availability.isUserResolvableError(status)) {
            throw new GooglePlayServicesRepairableException(status, availability.getErrorString(status),
                    availability.getErrorResolutionIntent(context, status, null));
        }
        throw new GooglePlayServicesNotAvailableException(status);
    }
}
