package com.selveno.domain.models.stock.scanAndStockTruck;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;

import java.util.ArrayList;

/**
 * A job the truck stock is used for: ids (job, stock, stock list), name, number, address and
 * position, date, notes, the counts shown for it, the job's dates and its items. Parcelled as its
 * JSON form.
 */
public class PendingJob implements Parcelable {

    public Integer id;

    @SerializedName("job_id")
    public Integer jobId;

    @SerializedName("stock_id")
    public Integer stockId;

    @SerializedName("stock_list_id")
    public Integer stockListId;

    public String name;

    @SerializedName("job_number")
    public String jobNumber;

    public String address;

    public String latitude;

    public String longitude;

    public String date;

    public String notes;

    @SerializedName("start_date")
    public String startDate;

    @SerializedName("end_date")
    public String endDate;

    @SerializedName("first_count")
    public Integer firstCount;

    @SerializedName("second_count")
    public Integer secondCount;

    public ArrayList<ScanListItem> items = new ArrayList<>();

    @SerializedName("job_items")
    public ArrayList<ScanListItem> jobItems = new ArrayList<>();

    public PendingJob() {
    }

    /**
     * A new job for the given job id; 0 marks a job that is not saved yet.
     */
    public PendingJob(Integer jobId) {
        this.jobId = jobId;
        this.id = jobId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelled as its JSON form, read back with Gson.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<PendingJob> CREATOR = new Creator<PendingJob>() {
        @Override
        public PendingJob createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), PendingJob.class);
        }

        @Override
        public PendingJob[] newArray(int size) {
            return new PendingJob[size];
        }
    };
}
