package com.selveno.domain.models.supersedes;

import com.google.gson.annotations.SerializedName;

/**
 * The product whose supersession chain is shown: identifiers, texts and hot/new badges.
 */
public class SupersedesProduct {

    @SerializedName("product_id")
    public String productId;

    @SerializedName("product_number")
    public String productNumber;

    @SerializedName("part_number")
    public String partNumber;

    @SerializedName("heiler_number")
    public String heilerNumber;

    public String title;

    @SerializedName("subtitle")
    public String subTitle;

    public String description;

    @SerializedName("hot")
    private Boolean hot;

    @SerializedName("new")
    private Boolean newProduct;

    /**
     * A missing flag means not hot.
     */
    public boolean isHot() {
        return hot != null && hot;
    }

    /**
     * A missing flag means not new.
     */
    public boolean isNew() {
        return newProduct != null && newProduct;
    }
}
