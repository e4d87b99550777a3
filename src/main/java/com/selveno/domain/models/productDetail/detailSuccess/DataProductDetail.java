package com.selveno.domain.models.productDetail.detailSuccess;

import com.google.gson.annotations.SerializedName;
import models.ProductListItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Details of one product: identifiers, names and descriptions, images, the tabs it has
 * (details, warranty, documents, specs), its attributes and specifications, its bundle
 * components and callouts, and whether it is unavailable or restricted.
 */
public class DataProductDetail {

    @SerializedName("product_id")
    public String productId;

    @SerializedName("product_number")
    public String productNumber;

    @SerializedName("item_number")
    public String itemNumber;

    public String mpn;

    public String name;

    @SerializedName("product_name")
    public String productName;

    public String brand;

    public String description;

    @SerializedName("description_html")
    public String descriptionHtml;

    @SerializedName("image_url")
    public String imageUrl;

    @SerializedName("model_number")
    public String modelNumber;

    @SerializedName("serial_number")
    public String serialNumber;

    @SerializedName("prop65")
    public String prop65 = "";

    @SerializedName("criteria_enabled")
    public boolean criteriaEnabled;

    @SerializedName("mpn_enabled")
    public boolean mpnEnabled;

    @SerializedName("has_details")
    public boolean hasDetails;

    @SerializedName("has_warranty")
    public boolean hasWarranty;

    @SerializedName("has_documents")
    public boolean hasDocuments;

    @SerializedName("has_specs")
    public boolean hasSpecs;

    @SerializedName("is_equipment")
    public boolean isEquipment;

    @SerializedName("criteria_key")
    private String criteriaKey;

    @SerializedName("unavailable")
    private Boolean unavailable;

    @SerializedName("restricted")
    private Boolean restricted;

    @SerializedName("attributes")
    private Map<String, Object> attributes;

    @SerializedName("specs")
    private LinkedHashMap<String, String> specs;

    @SerializedName("components")
    private List<ProductListItem> components;

    @SerializedName("callouts")
    private List<Callouts> callouts;

    public String getCriteriaKey() {
        return criteriaKey;
    }

    /**
     * A missing flag means available.
     */
    public boolean isUnavailable() {
        return unavailable != null && unavailable;
    }

    /**
     * A missing flag means not restricted.
     */
    public boolean isRestricted() {
        return restricted != null && restricted;
    }

    /**
     * Product attributes by name (for example "Brand", "Equipment Type"); never null.
     */
    public Map<String, Object> getAttributes() {
        if (attributes == null) {
            attributes = new LinkedHashMap<>();
        }
        return attributes;
    }

    /**
     * Specifications by name, in display order; never null.
     */
    public LinkedHashMap<String, String> getSpecs() {
        if (specs == null) {
            specs = new LinkedHashMap<>();
        }
        return specs;
    }

    /**
     * The products of a bundle, empty for a single product.
     */
    public List<ProductListItem> getComponents() {
        if (components == null) {
            components = new ArrayList<>();
        }
        return components;
    }

    /**
     * Callouts of the product; never null.
     */
    public List<Callouts> getCallouts() {
        if (callouts == null) {
            callouts = new ArrayList<>();
        }
        return callouts;
    }
}
