package com.es.CEdev.models.product.availability;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stock of one product across branches: the total and the quantity per branch.
 */
public class AvailabilityData implements Parcelable {

    /** Id of the model the stock belongs to. */
    @SerializedName("item_id")
    public String modelId;

    @SerializedName("model_number")
    public String modelNumber;

    /** Total quantity available over all listed branches. */
    @SerializedName("total_quantity")
    public int totalQuantity;

    @SerializedName("branches")
    public List<BranchStock> branches = new ArrayList<>();

    /**
     * Quantity of the product at one branch.
     */
    public static class BranchStock implements Serializable {
        @SerializedName("branch_id")
        public String branchId;

        @SerializedName("branch_name")
        public String branchName;

        @SerializedName("quantity")
        public int quantity;

        @SerializedName("distance")
        public Double distance;
    }

    public AvailabilityData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<AvailabilityData> CREATOR = new Creator<AvailabilityData>() {
        @Override
        public AvailabilityData createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), AvailabilityData.class);
        }

        @Override
        public AvailabilityData[] newArray(int size) {
            return new AvailabilityData[size];
        }
    };
}
