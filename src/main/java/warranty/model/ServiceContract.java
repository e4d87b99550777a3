/*
 * Gson model of a unit's service contract info: a list of third-party plans plus a cancellation
 * reason string.
 */
package warranty.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServiceContract {

    @SerializedName("plan_info")
    @Expose
    public List<ThirdPartyPlan> planInfo = null;
    @SerializedName("cancel_reason")
    @Expose
    public String cancelReason;

}
