package com.es.CEdev.models.stock.pricing;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of a pricing search. items and prices hold the same kind of entries; the AHRI screens read
 * items, the search results read prices.
 */
public class PricingResponse implements Parcelable {

    @SerializedName("items")
    public List<PricingItem> items = new ArrayList<>();

    @SerializedName("prices")
    public List<PricingItem> prices = new ArrayList<>();

    public PricingResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<PricingResponse> CREATOR = new Creator<PricingResponse>() {
        @Override
        public PricingResponse createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), PricingResponse.class);
        }

        @Override
        public PricingResponse[] newArray(int size) {
            return new PricingResponse[size];
        }
    };
}
