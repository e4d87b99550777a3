package geocode;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Models of an address lookup that yields one location.
 */
public final class GeocodeModels {

    private GeocodeModels() {
    }

    /**
     * Result of looking up an address (for example a ZIP code); data is null when nothing was
     * found.
     */
    public static class GeocodeResponse {

        @SerializedName("data")
        @Expose
        public Data data;
    }

    /**
     * The place found.
     */
    public static class Data {

        @SerializedName("location")
        @Expose
        public Location location;
    }

    /**
     * Coordinates of the place found.
     */
    public static class Location {

        @SerializedName("latitude")
        @Expose
        public Double latitude;

        @SerializedName("longitude")
        @Expose
        public Double longitude;
    }
}
