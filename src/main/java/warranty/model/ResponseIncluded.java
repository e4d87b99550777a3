/*
 * Gson model of the response's included block, holding only its entitlementErrorMessage text.
 */
package warranty.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseIncluded {
    @SerializedName("entitlementErrorMessage")
    @Expose
    public String entitlementError;
}
