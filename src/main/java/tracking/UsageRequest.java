package tracking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a usage tracking record about one object: when it happened, the action, its label and
 * the id of the object acted on.
 */
public class UsageRequest {

    @SerializedName("date")
    @Expose
    public final String date;

    @SerializedName("action")
    @Expose
    public final String action;

    @SerializedName("label")
    @Expose
    public final String label;

    @SerializedName("object_id")
    @Expose
    public final String objectId;

    public UsageRequest(String date, String action, String label, String objectId) {
        this.date = date;
        this.action = action;
        this.label = label;
        this.objectId = objectId;
    }
}
