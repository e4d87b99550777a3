/*
 * Static factory for the Play services location clients of an activity, with the settings client
 * wrapped in the app's SettingsChecker.
 */
package geo;

import android.app.Activity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

/**
 * Makes the Play services location clients of an activity.
 */
public final class LocationClients {

    private LocationClients() {
    }

    /**
     * Location settings checks made through this client succeed with the app's SettingsResponse,
     * not the Play services type.
     */
    public static SettingsChecker getSettingsClient(Activity activity) {
        return new SettingsChecker(LocationServices.getSettingsClient(activity));
    }

    public static FusedLocationProviderClient getFusedLocationClient(Activity activity) {
        return LocationServices.getFusedLocationProviderClient(activity);
    }
}
