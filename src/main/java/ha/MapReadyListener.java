package ha;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * Told when a map view's map is ready, with the map wrapped for the app's use.
 */
public interface MapReadyListener extends OnMapReadyCallback {

    void onMapReady(GoogleMapWrapper googleMap);

    @Override
    default void onMapReady(@NonNull GoogleMap googleMap) {
        onMapReady(new GoogleMapWrapper(googleMap));
    }
}
