package qh;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.List;

/**
 * A geocoded address (as the geocoding service answers it) and the address lines read from its
 * components.
 */
public final class AddressFormatter {

    private AddressFormatter() {
    }

    /** One geocoding result: its address components and where it is. */
    public static class AddressLookupResult {

        @SerializedName("address_components")
        public List<AddressComponent> addressComponents;

        @SerializedName("formatted_address")
        public String formattedAddress;

        @SerializedName("geometry")
        public Geometry geometry;
    }

    /** One part of an address (street number, route, city...), named by its types. */
    public static class AddressComponent {

        @SerializedName("long_name")
        public String longName;

        @SerializedName("short_name")
        public String shortName;

        @SerializedName("types")
        public List<String> types;
    }

    /** Where a result is. */
    public static class Geometry {

        @SerializedName("location")
        public Location location;
    }

    /**
     * A position. The service's "lat" and "lng" are held twice: as lat/lng and as
     * latitude/longitude, the names the branch lookup reads.
     */
    @JsonAdapter(Location.Deserializer.class)
    public static class Location {

        public Double lat;

        public Double lng;

        public Double latitude;

        public Double longitude;

        /** Reads "lat" and "lng" into both pairs of fields. */
        static class Deserializer implements JsonDeserializer<Location> {

            @Override
            public Location deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                    throws JsonParseException {
                Location location = new Location();
                if (json != null && json.isJsonObject()) {
                    JsonObject object = json.getAsJsonObject();
                    location.lat = readNumber(object, "lat");
                    location.latitude = location.lat;
                    location.lng = readNumber(object, "lng");
                    location.longitude = location.lng;
                }
                return location;
            }

            private static Double readNumber(JsonObject object, String name) {
                JsonElement element = object.get(name);
                return element == null || element.isJsonNull() ? null : element.getAsDouble();
            }
        }
    }

    /** Street number and street, for example "12 Oak St"; "" when unknown. */
    public static String formatStreet(List<AddressComponent> components) {
        String number = longName(components, "street_number");
        String route = longName(components, "route");
        return (number + " " + route).trim();
    }

    /** The city: the locality, else the postal town or sublocality; "" when unknown. */
    public static String formatCity(List<AddressComponent> components) {
        String city = longName(components, "locality");
        if (city.isEmpty()) {
            city = longName(components, "postal_town");
        }
        if (city.isEmpty()) {
            city = longName(components, "sublocality");
        }
        return city;
    }

    /** The state's short name, for example "IL"; "" when unknown. */
    public static String formatState(List<AddressComponent> components) {
        return shortName(components, "administrative_area_level_1");
    }

    /** The postal code; "" when unknown. */
    public static String formatZip(List<AddressComponent> components) {
        return longName(components, "postal_code");
    }

    /** The country's short name, for example "US"; "" when unknown. */
    public static String formatCountry(List<AddressComponent> components) {
        return shortName(components, "country");
    }

    private static AddressComponent find(List<AddressComponent> components, String type) {
        if (components == null) {
            return null;
        }
        for (AddressComponent component : components) {
            if (component != null && component.types != null && component.types.contains(type)) {
                return component;
            }
        }
        return null;
    }

    private static String longName(List<AddressComponent> components, String type) {
        AddressComponent component = find(components, type);
        return component == null || component.longName == null ? "" : component.longName;
    }

    private static String shortName(List<AddressComponent> components, String type) {
        AddressComponent component = find(components, type);
        if (component == null) {
            return "";
        }
        return component.shortName != null ? component.shortName : (component.longName == null ? "" : component.longName);
    }
}
