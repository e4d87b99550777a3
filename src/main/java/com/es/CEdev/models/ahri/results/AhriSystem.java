package com.es.CEdev.models.ahri.results;

import android.os.Parcel;
import android.os.Parcelable;

import com.es.CEdev.models.product.ProductItem;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One AHRI certified system: its reference number and ratings, the units in its three columns
 * (outdoor unit, indoor coil, furnace or coil) and, once loaded, the catalogue products for them.
 */
public class AhriSystem implements Parcelable {

    @SerializedName("ahri_ref_number")
    public String ahriReferenceNumber;

    /** System type code, for example "SP..." for a split system with only an indoor column. */
    @SerializedName("system_type")
    public String systemType = "";

    @SerializedName("seer")
    public Double seer;

    @SerializedName("eer")
    public Double eer;

    @SerializedName("afue")
    public Double afue;

    @SerializedName("cooling_capacity")
    public Double coolingCapacity;

    @SerializedName("heating_capacity")
    public Double heatingCapacity;

    @SerializedName("first_column")
    public List<Unit> firstColumn = new ArrayList<>();

    @SerializedName("second_column")
    public List<Unit> secondColumn = new ArrayList<>();

    @SerializedName("third_column")
    public List<Unit> thirdColumn = new ArrayList<>();

    /** Price of the system: its units' prices summed. */
    @SerializedName("total_price")
    public Double totalPrice;

    /** Whole systems in stock: the fewest of any of its units. */
    @SerializedName("available")
    public Integer available;

    /** Catalogue products for the units, set after they are fetched. */
    public List<ProductItem> products = new ArrayList<>();

    /**
     * One unit listed in a column of the system.
     */
    public static class Unit implements Serializable {
        @SerializedName("model_number")
        public String modelNumber;

        @SerializedName("bom_number")
        public String bomNumber;

        @SerializedName("coil_number")
        public String coilNumber;

        @SerializedName("furnace_number")
        public String furnaceNumber;

        @SerializedName("brand")
        public String brand;
    }

    public AhriSystem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<AhriSystem> CREATOR = new Creator<AhriSystem>() {
        @Override
        public AhriSystem createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), AhriSystem.class);
        }

        @Override
        public AhriSystem[] newArray(int size) {
            return new AhriSystem[size];
        }
    };
}
