package inventory;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import scan.ScanLineItem;

/**
 * The items scanned or counted for an inventory job, with the job, the stock list and the dates
 * they belong to; sent to the job's items endpoint.
 */
public class ScanSummary {

    @SerializedName("job_id")
    @Expose
    public Integer jobId;

    @SerializedName("stock_id")
    @Expose
    public Integer stockId;

    @SerializedName("stock_list_id")
    @Expose
    public Integer stockListId;

    @SerializedName("start_date")
    @Expose
    public String startDate;

    @SerializedName("end_date")
    @Expose
    public String endDate;

    /** Date shown to the user. */
    @SerializedName("display_date")
    @Expose
    public String displayDate;

    /** Date in the API's format. */
    @SerializedName("api_date")
    @Expose
    public String apiDate;

    @SerializedName("current_date")
    @Expose
    public String currentDate;

    @SerializedName("timestamp")
    @Expose
    public String timestamp;

    @SerializedName("line_items")
    @Expose
    public List<ScanLineItem> lineItems;

    /** Job id the summary is submitted for, as read by the scan confirmation screen. */
    public transient int payload;

    /** Job id the summary is submitted for, as read by the pending job usage screen. */
    public transient int key;

}
