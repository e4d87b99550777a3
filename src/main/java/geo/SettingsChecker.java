package geo;

import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.tasks.d_2;

/**
 * Checks whether the device's location settings satisfy a location request.
 */
public class SettingsChecker {

    private final SettingsClient client;

    public SettingsChecker(SettingsClient client) {
        this.client = client;
    }

    /**
     * The check; it succeeds with the settings' states, or fails with an ApiException (a
     * ResolvableApiException when the user can fix the settings).
     */
    public d_2<SettingsResponse> checkSettings(LocationSettingsRequest request) {
        return new d_2<SettingsResponse>(client.checkLocationSettings(request)
                .onSuccessTask(response -> Tasks.forResult(new SettingsResponse(response))));
    }
}
