package com.selveno.domain.models.stock;

import com.google.gson.annotations.SerializedName;

/**
 * An item chosen in a usage request: its reference, quantity, note and the PO number of the request.
 */
public class StockSelection {

    public String reference;

    public Integer quantity;

    public String note;

    @SerializedName("po_number")
    public String poNumber;
}
