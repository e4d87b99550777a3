package com.selveno.domain.models.productDetail.inventorySuccess;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Inventory of one product: availability, back-order, potential, regional and other quantities,
 * stock on hand, stock left and frozen stock, per-branch stock, and flags for restricted,
 * unavailable and hidden rating. Serializable so inventory maps can be put into a Bundle.
 */
public class DataInventory implements Serializable {

    public String key;

    @SerializedName("product_id")
    public String productId;

    @SerializedName("product_number")
    public String productNumber;

    @SerializedName("branch_id")
    public String branchId;

    public Quantity availability = new Quantity();

    public Quantity freeze = new Quantity();

    public Quantity stock = new Quantity();

    @SerializedName("backorder_quantity")
    public int backorderQuantity;

    @SerializedName("potential_quantity")
    public int potentialQuantity;

    @SerializedName("regional_quantity")
    public int regionalQuantity;

    @SerializedName("other_quantity")
    public int otherQuantity;

    @SerializedName("stock_on_hand")
    public Integer stockOnHand;

    @SerializedName("stock_left")
    public int stockLeft;

    @SerializedName("in_my_branch")
    public boolean inMyBranch;

    public boolean restricted;

    public boolean unavailable;

    @SerializedName("rating_hidden")
    public boolean ratingHidden;

    public String summary;

    @SerializedName("current_branch")
    public BranchInventory currentBranch;

    public List<BranchInventory> branches = new ArrayList<>();

    @SerializedName("branch_inventory")
    public BranchQuantity branchInventory;

    /**
     * A quantity wrapper as sent by the inventory API.
     */
    public static class Quantity implements Serializable {
        public int quantity;
    }

    /**
     * Stock available at the branch the inventory was requested for.
     */
    public static class BranchQuantity implements Serializable {

        @SerializedName("branch_id")
        public String branchId;

        @SerializedName("available_quantity")
        public int availableQuantity;
    }
}
