package ja;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;

/**
 * A marker on a map, as the branch map works with it.
 */
public class MarkerWrapper {

    private final Marker marker;

    public MarkerWrapper(Marker marker) {
        this.marker = marker;
    }

    /** The marker's title; the branch map stores the branch id there. */
    public String getTitle() {
        return marker.getTitle();
    }

    /** The marker's snippet; the branch map stores the branch as JSON there. */
    public String getSnippet() {
        return marker.getSnippet();
    }

    public void setIcon(BitmapDescriptor icon) {
        marker.setIcon(icon);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MarkerWrapper && marker.equals(((MarkerWrapper) other).marker);
    }

    @Override
    public int hashCode() {
        return marker.hashCode();
    }
}
