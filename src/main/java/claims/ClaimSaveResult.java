package claims;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.claims.Claim;

/**
 * Result of saving a warranty claim; the saved claim is in data.
 */
public class ClaimSaveResult {

    @SerializedName("data")
    @Expose
    public Claim data;

}
