package com.es.CEdev.models.scan.stock;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A scanned stock list: the code that was scanned and the items found for it.
 */
public class ScanItemList implements Parcelable {

    /** The scanned code the list was looked up by. */
    @SerializedName("code")
    public String code;

    @SerializedName("items")
    public List<Item> items = new ArrayList<>();

    /**
     * One product of the scanned list and the quantity counted.
     */
    public static class Item {
        @SerializedName("item_number")
        public String itemNumber;

        @SerializedName("description")
        public String description;

        @SerializedName("quantity")
        public int quantity;
    }

    public ScanItemList() {
    }

    public ScanItemList(String code) {
        this.code = code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<ScanItemList> CREATOR = new Creator<ScanItemList>() {
        @Override
        public ScanItemList createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), ScanItemList.class);
        }

        @Override
        public ScanItemList[] newArray(int size) {
            return new ScanItemList[size];
        }
    };
}
