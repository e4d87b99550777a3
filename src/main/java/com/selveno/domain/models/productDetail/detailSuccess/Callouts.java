package com.selveno.domain.models.productDetail.detailSuccess;

import com.google.gson.annotations.SerializedName;

/**
 * A callout shown on a product: its text and its colour (a colour string, null for the default).
 */
public class Callouts {

    @SerializedName("text")
    private String text;

    @SerializedName("color")
    private String color;

    public String getText() {
        return text;
    }

    public String getColor() {
        return color;
    }
}
