package models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a stock report request: who asks, for which branch, which report, and the ids of the
 * items to include (comma separated).
 */
public class ReportRequest extends inventory.RorExportRequest {

    @SerializedName("user_id")
    @Expose
    public String userId;

    @SerializedName("branch_id")
    @Expose
    public String branchId;

    @SerializedName("report_type")
    @Expose
    public String reportType;

    @SerializedName("item_ids")
    @Expose
    public String itemIds;

}
