package geocode;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import qh.AddressFormatter;

/**
 * Response of the Google geocoding API: the status ("OK" on success) and the matching places.
 */
public class GeocodeResponse {

    @SerializedName("status")
    @Expose
    public String status;

    @SerializedName("results")
    @Expose
    public List<GeocodeResult> results;

    /**
     * A geocoded place: its address components and its geometry (see
     * {@link qh.AddressFormatter.AddressLookupResult}); screens read its geometry.
     */
    public static class result extends AddressFormatter.AddressLookupResult {
    }

    /**
     * One result of a geocoding request.
     */
    public static class GeocodeResult extends result {
    }
}
