package com.es.CEdev.models.productdetails.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * Catalogue details of one product: numbers, names, image, its attributes and specifications, and
 * flags telling which related data can be fetched for it.
 */
public class ProductDetails implements Serializable {

    @SerializedName("product_name")
    public String productName;
    @SerializedName("description")
    public String description;
    @SerializedName("model_number")
    public String modelNumber;
    @SerializedName("heiler_number")
    public String heilerNumber;
    @SerializedName("mpn")
    public String mpn;
    @SerializedName("part_number")
    public String partNumber;
    @SerializedName("item_number")
    public String itemNumber;
    @SerializedName("brand")
    public String brand;
    @SerializedName("image_url")
    public String imageUrl;
    @SerializedName("criteria_key")
    public String criteriaKey;

    /** Attribute name to value, for example "Equipment Type" to "Heat Pump". */
    @SerializedName("attributes")
    public LinkedHashMap<String, String> attributes;

    /** Specification name to value, in display order. */
    @SerializedName("specifications")
    public LinkedHashMap<String, String> specifications;

    /** Related data (parts lists, documents) can be fetched by the criteria key. */
    @SerializedName("fetch_by_criteria_key")
    public boolean fetchByCriteriaKey;
    /** Related data can be fetched by the manufacturer part number. */
    @SerializedName("fetch_by_mpn")
    public boolean fetchByMpn;
    /** The product can be added to the cart. */
    @SerializedName("has_cart_data")
    public boolean hasCartData;

    public String getCriteriaKey() {
        return criteriaKey;
    }

    /**
     * The attributes as an ordered map; empty when the product has none.
     */
    public LinkedHashMap<String, String> getAttributeMap() {
        return attributes == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(attributes);
    }

    /**
     * The specifications as an ordered map; empty when the product has none.
     */
    public LinkedHashMap<String, String> getSpecifications() {
        return specifications == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(specifications);
    }
}
