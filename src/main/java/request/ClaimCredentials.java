package request;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

/**
 * Service Bench sign-in credentials sent to the warranty authentication call: account number,
 * company name and password. The settings form fills the first two as fieldOne and fieldTwo; those
 * are sent under the same keys when accountNumber or companyName is not set.
 */
@JsonAdapter(ClaimCredentials.Serializer.class)
public class ClaimCredentials {

    public String accountNumber;

    public String companyName;

    public String password;

    /** Field one of the settings form (the account number). */
    public String fieldOne;

    /** Field two of the settings form (the company name). */
    public String fieldTwo;

    /**
     * Writes account_number, company_name and password, taking the form fields where the named
     * ones are unset.
     */
    static class Serializer implements JsonSerializer<ClaimCredentials> {

        @Override
        public JsonElement serialize(ClaimCredentials src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject json = new JsonObject();
            json.addProperty("account_number", src.accountNumber != null ? src.accountNumber : src.fieldOne);
            json.addProperty("company_name", src.companyName != null ? src.companyName : src.fieldTwo);
            json.addProperty("password", src.password);
            return json;
        }
    }
}
