package com.selveno.domain.models.search.warrantyEntitlement.success;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * Install address of a warranty unit. Screens read it under different names (address1 or
 * addressLine1, state or region, zip, zipcode or postalCode), so the deserializer fills every
 * name of a part from whichever JSON key the server sent for it.
 */
@JsonAdapter(Address.Deserializer.class)
public class Address implements Serializable {

    public String address1;
    public String addressLine1;

    public String address2;
    public String addressLine2;

    public String city;

    public String state;
    public String region;

    public String zip;
    public String zipcode;
    public String postalCode;

    public String country;

    /**
     * Reads the first present key of each part and copies it to all of that part's fields.
     */
    static class Deserializer implements JsonDeserializer<Address> {

        @Override
        public Address deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            if (json == null || !json.isJsonObject()) {
                return null;
            }
            JsonObject o = json.getAsJsonObject();
            Address a = new Address();
            a.address1 = first(o, "address_1", "address1", "address_line_1", "addressLine1", "street");
            a.addressLine1 = a.address1;
            a.address2 = first(o, "address_2", "address2", "address_line_2", "addressLine2");
            a.addressLine2 = a.address2;
            a.city = first(o, "city");
            a.state = first(o, "state", "region", "state_code");
            a.region = a.state;
            a.zip = first(o, "zip", "zipcode", "zip_code", "postcode", "postal_code", "postalCode");
            a.zipcode = a.zip;
            a.postalCode = a.zip;
            a.country = first(o, "country");
            return a;
        }

        private static String first(JsonObject o, String... keys) {
            for (String key : keys) {
                JsonElement e = o.get(key);
                if (e != null && !e.isJsonNull()) {
                    return e.getAsString();
                }
            }
            return null;
        }
    }
}
