package com.selveno.domain.models.productDetail.inventorySuccess;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Stock of a product at one branch: branch id, name and address, quantity and availability text.
 */
public class BranchInventory implements Serializable {

    @SerializedName("branch_id")
    public String branchId;

    public String name;

    public String address;

    public int quantity;

    public String availability;
}
