package ha;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ja.MarkerWrapper;

/**
 * A Google map as the branch map uses it; marker callbacks receive {@link MarkerWrapper}s.
 */
public class GoogleMapWrapper {

    /** Told when a marker's info window is tapped. */
    public interface InfoWindowClickListener {
        void onInfoWindowClick(MarkerWrapper marker);
    }

    /** Told when a marker is tapped; returning true consumes the tap. */
    public interface MarkerClickListener {
        boolean onMarkerClick(MarkerWrapper marker);
    }

    private final GoogleMap map;

    public GoogleMapWrapper(GoogleMap map) {
        this.map = map;
    }

    public MarkerWrapper addMarker(MarkerOptions options) {
        Marker marker = map.addMarker(options);
        return marker == null ? null : new MarkerWrapper(marker);
    }

    public void moveCamera(CameraUpdate update) {
        map.moveCamera(update);
    }

    /** Callers check the location permission first. */
    @SuppressLint("MissingPermission")
    public void setMyLocationEnabled(boolean enabled) {
        map.setMyLocationEnabled(enabled);
    }

    /** Removes every marker. */
    public void clear() {
        map.clear();
    }

    /** One of the GoogleMap.MAP_TYPE_* values. */
    public void setMapType(int type) {
        map.setMapType(type);
    }

    public void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) {
        map.setInfoWindowAdapter(adapter);
    }

    public void setOnInfoWindowClickListener(final InfoWindowClickListener listener) {
        map.setOnInfoWindowClickListener(listener == null ? null : new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(@NonNull Marker marker) {
                listener.onInfoWindowClick(new MarkerWrapper(marker));
            }
        });
    }

    public void setOnMarkerClickListener(final MarkerClickListener listener) {
        map.setOnMarkerClickListener(listener == null ? null : new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(@NonNull Marker marker) {
                return listener.onMarkerClick(new MarkerWrapper(marker));
            }
        });
    }
}
