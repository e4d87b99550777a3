package com.selveno.domain.models.stock.scanAndStockTruck;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Response of the outstanding jobs request of a stock list.
 */
public class PendingJobsListResult {

    public PendingJobsListData data;

    /**
     * The outstanding jobs.
     */
    public static class PendingJobsListData {

        @SerializedName("pending_jobs")
        public List<PendingJobItem> pendingJobs = new ArrayList<>();
    }
}
