/*
 * Holds one product search hit as Gson maps it from the API. Gson fills each private field by
 * reflection, under its @SerializedName key or, without one, under the field's own name. Callers
 * read the fields through getters. The Boolean flags may be missing, so their accessors turn null
 * into false, and callouts are created on first read. A few setters let callers overwrite display
 * fields after parsing. For Parcelable, the whole object becomes one JSON string and is rebuilt
 * from it with the same keys, so any values the setters changed travel with it.
 */
package com.selveno.domain.models.productSearch.productSearchSuccess;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.productDetail.detailSuccess.Callouts;

import java.util.ArrayList;
import java.util.List;

/**
 * One product found by a product search: identifiers (product id and number, heiler and item
 * number, MPN, barcode), names and descriptions, image, brand and model, and flags for
 * discontinued, excluded, stock and bundle products. Parcelled as its JSON form.
 */
public class DataProductSearch implements Parcelable {

    @SerializedName("product_id")
    private String productId;

    @SerializedName("product_number")
    private String productNumber;

    @SerializedName("product_name")
    private String productName;

    private String name;

    private String title;

    private String subtitle;

    private String code;

    private String key;

    private String mpn;

    @SerializedName("heiler_number")
    private String heilerNumber;

    @SerializedName("item_number")
    private String itemNumber;

    @SerializedName("image_url")
    private String imageUrl;

    private String description;

    @SerializedName("long_description")
    private String longDescription;

    @SerializedName("description_html")
    private String descriptionHtml;

    @SerializedName("page_title")
    private String pageTitle;

    private String barcode;

    private String brand;

    @SerializedName("model_number")
    private String modelNumber;

    @SerializedName("stock_count")
    private String stockCount;

    @SerializedName("stock_level")
    private String stockLevel;

    /**
     * Boxed, so a key missing from the response leaves it null rather than false; getStockStatus
     * turns that null into false.
     */
    @SerializedName("stock_status")
    private Boolean stockStatus;

    /**
     * Stays null when the response has no callouts; getCallouts replaces that null with an empty
     * list on its first call.
     */
    @SerializedName("callouts")
    private List<Callouts> callouts;

    @SerializedName("discontinued")
    private Boolean discontinued;

    @SerializedName("excluded")
    private Boolean excluded;

    @SerializedName("stock_item")
    private Boolean stockItem;

    @SerializedName("bundle")
    private Boolean bundle;

    public String getProductId() {
        return productId;
    }

    public String getProductNumber() {
        return productNumber;
    }

    public String getProductName() {
        return productName;
    }

    /**
     * Setters write straight into the parsed fields, and writeToParcel serializes the current
     * state, so an overwritten value is what a parcel carries.
     */
    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getCode() {
        return code;
    }

    public String getKey() {
        return key;
    }

    public String getMpn() {
        return mpn;
    }

    public void setMpn(String mpn) {
        this.mpn = mpn;
    }

    public String getHeilerNumber() {
        return heilerNumber;
    }

    public String getItemNumber() {
        return itemNumber;
    }

    public void setItemNumber(String itemNumber) {
        this.itemNumber = itemNumber;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getDescriptionHtml() {
        return descriptionHtml;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getStockCount() {
        return stockCount;
    }

    public String getStockLevel() {
        return stockLevel;
    }

    /**
     * Sets the heiler number.
     */
    public void setHeilerNum(String heilerNum) {
        // Writes the field that heiler_number is read into, so getHeilerNumber then returns this
        // value.
        this.heilerNumber = heilerNum;
    }

    /**
     * Whether the product is in stock; a missing flag reads as false.
     */
    public boolean getStockStatus() {
        // Unboxing null would throw, so the null check comes first: null or FALSE gives false, and
        // only TRUE gives true.
        return stockStatus != null && stockStatus;
    }

    /**
     * Callouts of the product; never null.
     */
    public List<Callouts> getCallouts() {
        // The new list is stored, so later calls return the same instance and items added to it
        // become part of this product. Once created, it is serialized as [] instead of being left
        // out.
        if (callouts == null) {
            callouts = new ArrayList<>();
        }
        return callouts;
    }

    /**
     * A missing flag reads as false.
     */
    public boolean isDiscontinued() {
        return discontinued != null && discontinued;
    }

    /**
     * A missing flag reads as false.
     */
    public boolean isExcluded() {
        return excluded != null && excluded;
    }

    /**
     * A missing flag reads as false.
     */
    public boolean isStockItem() {
        return stockItem != null && stockItem;
    }

    /**
     * A missing flag reads as false.
     */
    public boolean isBundle() {
        return bundle != null && bundle;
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
        // By default Gson leaves null fields out of the string, so they come back null after the
        // round trip and the Boolean flags keep their missing state.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<DataProductSearch> CREATOR = new Creator<DataProductSearch>() {
        @Override
        public DataProductSearch createFromParcel(Parcel in) {
            // Reads exactly the one string that writeToParcel wrote. Any further value written
            // there would have to be read here in the same order.
            return new Gson().fromJson(in.readString(), DataProductSearch.class);
        }

        @Override
        public DataProductSearch[] newArray(int size) {
            return new DataProductSearch[size];
        }
    };
}
