package claims;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.claims.Claim;

/**
 * A warranty claim as returned by the claim lookup; the claim is in data.
 */
public class ClaimDetails {

    @SerializedName("data")
    @Expose
    public Claim data;

}
