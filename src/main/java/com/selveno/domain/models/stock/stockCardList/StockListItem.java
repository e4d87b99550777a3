package com.selveno.domain.models.stock.stockCardList;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A stock list (truck or warehouse list) of the customer: id, name, type and branch, status text
 * and approval value, the counts shown on its card, its suppliers and supply type, and whether a
 * request orders all items. Parcelled as its JSON form.
 */
public class StockListItem implements Parcelable {

    public Integer id;

    public String name;

    public String type;

    public String branch;

    @SerializedName("status_text")
    public String statusText;

    @SerializedName("status_value")
    public String statusValue;

    @SerializedName("primary_count")
    public Integer primaryCount;

    @SerializedName("secondary_count")
    public Integer secondaryCount;

    public boolean selected;

    @SerializedName("supply_type")
    public String supplyType;

    public List<SupplierForConduit> suppliers = new ArrayList<>();

    public ArrayList<SupplierForConduit> branches = new ArrayList<>();

    @SerializedName("conduit_supplier_branches")
    public ArrayList<SupplierForConduit> conduitSupplierBranches = new ArrayList<>();

    @SerializedName("request_all")
    private Boolean requestAll;

    /** Type of a stock list counted in stock. */
    private static final String TYPE_STOCK = "S";
    /** Type of a list whose items are used on jobs. */
    private static final String TYPE_JOB = "J";
    /** Type of a replenishment list. */
    private static final String TYPE_REPLENISHMENT = "R";

    /**
     * Whether a list of the given type is a job list.
     */
    public static boolean isJobListType(String listType) {
        return TYPE_JOB.equalsIgnoreCase(listType);
    }

    /**
     * Whether a list of the given type is counted in stock.
     */
    public static boolean isStockType(String listType) {
        return TYPE_STOCK.equalsIgnoreCase(listType);
    }

    public boolean isReplenishment() {
        return TYPE_REPLENISHMENT.equalsIgnoreCase(type);
    }

    /**
     * Whether a request from this list orders all of its items; false unless the server says so.
     */
    public boolean isRequestAll() {
        return requestAll != null && requestAll;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelled as its JSON form, read back with Gson.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<StockListItem> CREATOR = new Creator<StockListItem>() {
        @Override
        public StockListItem createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), StockListItem.class);
        }

        @Override
        public StockListItem[] newArray(int size) {
            return new StockListItem[size];
        }
    };
}
