package com.selveno.domain.models.productDetail.detailSuccess;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Response of the product detail request. The product sits under "data"; getData, getDetail
 * and getProduct all return it and are null when no product was loaded. Parcelled as its JSON
 * form.
 */
public class SuccessResultsProductDetail implements Parcelable {

    @SerializedName("data")
    private DataProductDetail data;

    public DataProductDetail getData() {
        return data;
    }

    public DataProductDetail getDetail() {
        return data;
    }

    public DataProductDetail getProduct() {
        return data;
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

    public static final Creator<SuccessResultsProductDetail> CREATOR = new Creator<SuccessResultsProductDetail>() {
        @Override
        public SuccessResultsProductDetail createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), SuccessResultsProductDetail.class);
        }

        @Override
        public SuccessResultsProductDetail[] newArray(int size) {
            return new SuccessResultsProductDetail[size];
        }
    };
}
