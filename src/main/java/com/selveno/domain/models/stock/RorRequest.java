package com.selveno.domain.models.stock;

import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of creating a replenishment order request (the type the API serialises): who orders
 * (email), the job, the source, a comment, whether the order is complete, its items and the
 * scanned items.
 */
public class RorRequest {

    public String email;

    @SerializedName("job_id")
    public Integer jobId;

    public String source;

    public String comment;

    public boolean complete;

    public List<ReplenishmentItem> items = new ArrayList<>();

    @SerializedName("scan_items")
    public List<ScanListItem> scanItems = new ArrayList<>();
}
