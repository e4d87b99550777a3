/*
 * Holds the products a search found and passes them as a Parcelable: the object is written as one
 * Gson JSON string and CREATOR parses it back, nested AhriProductInfo entries included.
 */
package com.es.CEdev.models.products.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.es.CEdev.models.ahriproduct.info.AhriProductInfo;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of a product search: the products found.
 */
public class ProductSearchResults implements Parcelable {

    /**
     * Empty, not null, when the answer has no "products" key, since Gson keeps the constructor's
     * value.
     */
    @SerializedName("products")
    private List<AhriProductInfo> products = new ArrayList<>();

    public ProductSearchResults() {
    }

    public List<AhriProductInfo> getProducts() {
        // Returns the list itself, so changes by the caller show in this object.
        return products;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<ProductSearchResults> CREATOR = new Creator<ProductSearchResults>() {
        @Override
        public ProductSearchResults createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), ProductSearchResults.class);
        }

        @Override
        public ProductSearchResults[] newArray(int size) {
            return new ProductSearchResults[size];
        }
    };
}
