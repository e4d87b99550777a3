package com.selveno.domain.models.stock;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A completed replenishment order request: its items and special instructions.
 */
public class RorCompletedData {

    public List<RorCompletedItem> items = new ArrayList<>();

    @SerializedName("special_instructions")
    public String specialInstructions;
}
