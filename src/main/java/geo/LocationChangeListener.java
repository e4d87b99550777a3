package geo;

import android.location.Location;
import android.location.LocationListener;

/**
 * Receives the fixes of the platform location manager.
 */
public interface LocationChangeListener extends LocationListener {

    @Override
    void onLocationChanged(Location location);
}
