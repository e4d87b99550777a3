package com.selveno.domain.models.stock;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of creating a replenishment order request from stock (the type the API serialises): the
 * job, the source, a comment, whether it is complete and its items.
 */
public class RorFromStockRequest {

    @SerializedName("job_id")
    public Integer jobId;

    public String source;

    public String comment;

    public Boolean complete;

    public List<ReplenishmentItem> items = new ArrayList<>();
}
