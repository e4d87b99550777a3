package com.selveno.domain.models.supersedes;

import com.google.gson.annotations.SerializedName;

/**
 * A product that replaces the shown product: identifiers, texts, hot/new badges and excluded/obsolete flags.
 */
public class SupersededBy {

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

    @SerializedName("excluded")
    private Boolean excluded;

    @SerializedName("obsolete")
    private Boolean obsolete;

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

    /**
     * Excluded products cannot be ordered; a missing flag means not excluded.
     */
    public boolean isExcluded() {
        return excluded != null && excluded;
    }

    /**
     * A missing flag means not obsolete.
     */
    public boolean isObsolete() {
        return obsolete != null && obsolete;
    }
}
