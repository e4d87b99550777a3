package com.selveno.domain.models.stock;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a usage request: what it identifies, the reference it is requested under, and the
 * quantity, note and PO number entered for it.
 */
public class UsageRequestItem extends ReplenishmentItem {

    public String identifier;

    public String reference;

    public Integer quantity;

    public String note;

    @SerializedName("po_number")
    public String poNumber;
}
