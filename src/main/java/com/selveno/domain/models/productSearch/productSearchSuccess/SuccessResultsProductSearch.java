package com.selveno.domain.models.productSearch.productSearchSuccess;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

/**
 * Result of a product search: the products of the page, the total number of matches, the facets
 * and the search info of the request. Parcelled as its JSON form so a search result survives a
 * saved instance state.
 */
public class SuccessResultsProductSearch implements Parcelable {

    public int total;

    public Object facets;

    @SerializedName("products")
    private List<DataProductSearch> products = new LinkedList<>();

    @SerializedName("search_info")
    private Object searchInfo;

    /**
     * The products of this page; never null.
     */
    public List<DataProductSearch> getData() {
        if (products == null) {
            products = new LinkedList<>();
        }
        return products;
    }

    /**
     * Same list as {@link #getData()}.
     */
    public List<DataProductSearch> getResults() {
        return getData();
    }

    public void setProducts(LinkedList<DataProductSearch> products) {
        this.products = products;
    }

    public void setSearchInfo(Object searchInfo) {
        this.searchInfo = searchInfo;
    }

    /**
     * A one-line description of the result for logs: total matches, products on this page and the
     * search info when there is one.
     */
    public String getSummary() {
        String summary = "total=" + total + ", products=" + getData().size();
        if (searchInfo != null) {
            summary += ", searchInfo=" + searchInfo;
        }
        return summary;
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

    public static final Creator<SuccessResultsProductSearch> CREATOR = new Creator<SuccessResultsProductSearch>() {
        @Override
        public SuccessResultsProductSearch createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), SuccessResultsProductSearch.class);
        }

        @Override
        public SuccessResultsProductSearch[] newArray(int size) {
            return new SuccessResultsProductSearch[size];
        }
    };
}
