package inventory;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a replenishment order (ROR) export request (the type the API serialises). The
 * repository fills its fields with the report's search text, start and end dates, and the ids of
 * the chosen stock lists (comma separated).
 */
public class RorExportRequest {

    @SerializedName("search")
    @Expose
    public String userId;
    @SerializedName("start_date")
    @Expose
    public String branchId;
    @SerializedName("end_date")
    @Expose
    public String reportType;
    @SerializedName("list_ids")
    @Expose
    public String itemIds;
}
