/*
 * Wraps the details of one product, keyed "data" in the service answer, and passes them as a
 * Parcelable by writing the object as one Gson JSON string and parsing it back in CREATOR.
 */
package com.es.CEdev.models.productdetails.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of a product details request: the product's details under "data".
 */
public class ProductData implements Parcelable {

    /**
     * Null when the answer has no "data" key; both getters then return null.
     */
    @SerializedName("data")
    private ProductDetails details;

    public ProductData() {
    }

    public ProductData(ProductDetails details) {
        this.details = details;
    }

    public ProductDetails getDetails() {
        return details;
    }

    /**
     * Same as {@link #getDetails()}.
     */
    public ProductDetails getProductDetails() {
        return details;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<ProductData> CREATOR = new Creator<ProductData>() {
        @Override
        public ProductData createFromParcel(Parcel source) {
            // Rebuilds the nested ProductDetails too; its maps come back as LinkedHashMap, keeping
            // their key order.
            return new Gson().fromJson(source.readString(), ProductData.class);
        }

        @Override
        public ProductData[] newArray(int size) {
            return new ProductData[size];
        }
    };
}
