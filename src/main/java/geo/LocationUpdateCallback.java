package geo;

import com.google.android.gms.location.LocationCallback;

/**
 * Receives the fixes of the fused location provider; subclasses override onLocationResult.
 */
public abstract class LocationUpdateCallback extends LocationCallback {
}
