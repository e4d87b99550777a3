/*
 * Holds one search hit's catalogue numbers, brand, description, image and search text, each mapped
 * to its own snake_case JSON key. writeToParcel writes the whole object as one Gson JSON string
 * and CREATOR parses it back, so a parcel round trip keeps the stored fields, not the values the
 * getters derive from them.
 */
package com.es.CEdev.models.ahriproduct.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;


/**
 * Summary of a product as found by a search: numbers, brand, description and image. Passed
 * between the search, product and AHRI screens as a Parcelable extra.
 */
public class AhriProductInfo implements Parcelable {

    /**
     * Also serves as the model id, since getModelId returns this same field; setting it changes
     * both.
     */
    @SerializedName("product_id")
    private String productId;
    @SerializedName("product_name")
    private String productName;
    @SerializedName("product_number")
    private String productNumber;
    /**
     * Separate from productNumber and itemNumber; each maps to its own JSON key and none is
     * derived from another.
     */
    @SerializedName("model_number")
    private String modelNumber;
    @SerializedName("heiler_number")
    private String heilerNumber;
    @SerializedName("mpn")
    private String mpn;
    @SerializedName("part_number")
    private String partNumber;
    @SerializedName("item_number")
    private String itemNumber;
    @SerializedName("brand")
    private String brand;
    @SerializedName("description")
    private String description;
    @SerializedName("image_url")
    private String imageUrl;
    /**
     * Null unless set; Gson leaves null fields out of the JSON, so after a parcel round trip it is
     * still null and getSearchTerm still falls back.
     */
    @SerializedName("search_term")
    private String searchTerm;

    public AhriProductInfo() {
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /** Id the product's stock and prices are keyed by: its product id. */
    public String getModelId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductNumber() {
        return productNumber;
    }

    public void setProductNumber(String productNumber) {
        this.productNumber = productNumber;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getHeilerNumber() {
        return heilerNumber;
    }

    public void setHeilerNumber(String heilerNumber) {
        this.heilerNumber = heilerNumber;
    }

    public String getMpn() {
        return mpn;
    }

    public void setMpn(String mpn) {
        this.mpn = mpn;
    }

    public String getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(String partNumber) {
        this.partNumber = partNumber;
    }

    public String getItemNumber() {
        return itemNumber;
    }

    public void setItemNumber(String itemNumber) {
        this.itemNumber = itemNumber;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * The text the user searched with; falls back to the model number when none was recorded.
     */
    public String getSearchTerm() {
        // Example: searchTerm null and modelNumber "ABC" gives "ABC"; if both are null, null is
        // returned.
        return searchTerm != null ? searchTerm : modelNumber;
    }

    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    @Override
    public int describeContents() {
        // 0, because the parcel holds only a string and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson reads fields directly, so the model number fallback of getSearchTerm is not
        // written.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<AhriProductInfo> CREATOR = new Creator<AhriProductInfo>() {
        @Override
        public AhriProductInfo createFromParcel(Parcel source) {
            // The string read must be the one writeToParcel wrote; a key missing from it leaves
            // that field null.
            return new Gson().fromJson(source.readString(), AhriProductInfo.class);
        }

        @Override
        public AhriProductInfo[] newArray(int size) {
            // Returns an array of nulls of the requested size, as Parcelable.Creator requires for
            // typed arrays.
            return new AhriProductInfo[size];
        }
    };
}
