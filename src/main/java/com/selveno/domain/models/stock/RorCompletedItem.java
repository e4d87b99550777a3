package com.selveno.domain.models.stock;

import com.google.gson.annotations.SerializedName;

/**
 * One item of a completed replenishment order request (ROR): name, description, item code,
 * model, default vendor, note, ordered and available quantity.
 */
public class RorCompletedItem {

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    @SerializedName("item_code")
    private String itemCode;

    @SerializedName("model")
    private String model;

    @SerializedName("default_vendor")
    private String defaultVendor;

    @SerializedName("note")
    private String note;

    @SerializedName("quantity")
    private Integer quantity = 0;

    @SerializedName("available_quantity")
    private Integer availableQuantity;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getItemCode() {
        return itemCode;
    }

    public String getModel() {
        return model;
    }

    public String getDefaultVendor() {
        return defaultVendor;
    }

    /**
     * Never null: an item without a note gives "".
     */
    public String getNote() {
        return note == null ? "" : note;
    }

    /**
     * Never null: a missing quantity reads as 0.
     */
    public Integer getQuantity() {
        return quantity == null ? 0 : quantity;
    }

    public Integer getAvailableQuantity() {
        return availableQuantity;
    }

    public boolean hasAvailableQuantity() {
        return availableQuantity != null;
    }
}
