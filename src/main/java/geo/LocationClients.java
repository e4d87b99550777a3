package geo;

import android.app.Activity;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.a_2;

/**
 * Makes the Play services location clients of an activity.
 */
public final class LocationClients {

    private LocationClients() {
    }

    public static SettingsChecker getSettingsClient(Activity activity) {
        return new SettingsChecker(LocationServices.getSettingsClient(activity));
    }

    public static a_2 getFusedLocationClient(Activity activity) {
        return new a_2(LocationServices.getFusedLocationProviderClient(activity));
    }
}
