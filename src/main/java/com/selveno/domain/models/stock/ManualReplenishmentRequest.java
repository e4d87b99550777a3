package com.selveno.domain.models.stock;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of a manual replenishment order: the job, the source, a comment, whether it is complete and its items.
 */
public class ManualReplenishmentRequest extends RorFromStockRequest {

    @SerializedName("job_id")
    public Integer jobId;

    public String source;

    public String comment;

    public Boolean complete;

    public List<ReplenishmentItem> items = new ArrayList<>();
}
