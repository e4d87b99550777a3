package tracking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a usage tracking record: when it happened, the action and its label.
 */
public class SimpleUsageRequest {

    @SerializedName("date")
    @Expose
    public final String date;

    @SerializedName("action")
    @Expose
    public final String action;

    @SerializedName("label")
    @Expose
    public final String label;

    public SimpleUsageRequest(String date, String action, String label) {
        this.date = date;
        this.action = action;
        this.label = label;
    }
}
