package com.es.CEdev.models.product;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A catalogue product as listed with a matched system or as an associated product. For
 * configurable products (picked from dropdowns), family and variant name the product line and
 * info holds the product code built from the chosen value.
 */
public class ProductItem implements Serializable {

    @SerializedName("heiler_number")
    public String heilerNumber;

    @SerializedName("model_number")
    public String modelNumber;

    @SerializedName("item_number")
    public String itemNumber;

    @SerializedName("brand")
    public String brand;

    @SerializedName("description")
    public String description;

    @SerializedName("image_url")
    public String imageUrl;

    /** Product line a configurable product belongs to. */
    @SerializedName("family")
    public String family;

    /** Variant of the product line. */
    @SerializedName("variant")
    public String variant;

    /** Product code built for the current selection; null until one has been built. */
    public transient Info info;

    /**
     * A product code split into its base part and its option part.
     */
    public static class Info implements Serializable {
        public int baseCode;
        public int optionCode;

        public Info(int baseCode, int optionCode) {
            this.baseCode = baseCode;
            this.optionCode = optionCode;
        }
    }
}
