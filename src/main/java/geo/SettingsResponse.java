package geo;

import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;

/**
 * Successful result of a location settings check: wraps the play services response and gives
 * the states of the device's location settings.
 */
public class SettingsResponse {

    private final LocationSettingsResponse response;

    public SettingsResponse(LocationSettingsResponse response) {
        this.response = response;
    }

    /** Null when the check did not report the states. */
    public LocationSettingsStates getLocationSettingsStates() {
        return response == null ? null : response.getLocationSettingsStates();
    }
}
