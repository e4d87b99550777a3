package com.selveno.domain.models.productDetail.pricingSuccess;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Response of a pricing request: one DataPricing per requested product. Parcelled as its JSON
 * form so it survives a saved instance state.
 */
public class SuccessResultsPricing implements Parcelable {

    public List<DataPricing> data = new ArrayList<>();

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

    public static final Creator<SuccessResultsPricing> CREATOR = new Creator<SuccessResultsPricing>() {
        @Override
        public SuccessResultsPricing createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), SuccessResultsPricing.class);
        }

        @Override
        public SuccessResultsPricing[] newArray(int size) {
            return new SuccessResultsPricing[size];
        }
    };
}
