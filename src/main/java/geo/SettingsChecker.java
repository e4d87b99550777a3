package geo;

import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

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
    public Task<SettingsResponse> checkSettings(LocationSettingsRequest request) {
        return client.checkLocationSettings(request)
                .onSuccessTask(response -> Tasks.forResult(new SettingsResponse(response)));
    }
}
