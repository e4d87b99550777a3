/*
 * Holds the answer of an inventory search: stock entries per model number and availability entries
 * per model. It is passed between Android components by turning the whole object into one JSON
 * string with Gson and parsing that string back on the other side, so any field Gson serializes
 * survives parcelling.
 */
package com.es.CEdev.models.stock.inventory;

import android.os.Parcel;
import android.os.Parcelable;

import com.es.CEdev.models.product.availability.AvailabilityData;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Answer of an inventory search: per-model stock items (read by the AHRI screens) and per-model
 * availability (read by the search results).
 */
public class InventoryResponse implements Parcelable {

    @SerializedName("items")
    public List<Item> items = new ArrayList<>();

    @SerializedName("availabilities")
    public List<AvailabilityData> availabilities = new ArrayList<>();

    /**
     * Stock of one model number.
     */
    public static class Item implements Serializable {
        @SerializedName("model_number")
        public String modelNumber;

        @SerializedName("item_id")
        public String itemId;

        @SerializedName("quantity")
        public int quantity;

        @SerializedName("branch_id")
        public String branchId;
    }

    public InventoryResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object, including nested items and availabilities, becomes a single string.
        // createFromParcel reads exactly one string back, so the two methods must stay paired.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<InventoryResponse> CREATOR = new Creator<InventoryResponse>() {
        @Override
        public InventoryResponse createFromParcel(Parcel source) {
            // Rebuilds the object from the JSON string written by writeToParcel.
            return new Gson().fromJson(source.readString(), InventoryResponse.class);
        }

        @Override
        public InventoryResponse[] newArray(int size) {
            return new InventoryResponse[size];
        }
    };
}
