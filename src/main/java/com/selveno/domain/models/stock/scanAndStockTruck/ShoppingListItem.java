package com.selveno.domain.models.stock.scanAndStockTruck;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * A shopping list (order request) of a stock list: name, status, date, quantity text, pick type,
 * list type and the account, branch and ROR number it was ordered with. A header row carries only
 * the string resource of its title. Parcelled as its JSON form.
 */
public class ShoppingListItem implements Parcelable {

    public String name = "";

    public String status = "";

    @SerializedName("list_date")
    public String listDate;

    @SerializedName("quantity_label")
    public String quantityLabel = "";

    @SerializedName("pick_type")
    public String pickType;

    @SerializedName("account_id")
    public String accountId;

    @SerializedName("branch_id")
    public String branchId;

    @SerializedName("ror_number")
    public String rorNumber;

    @SerializedName("supplier_id")
    public String supplierId;

    @SerializedName("list_type")
    private String listType;

    @SerializedName("branch_code")
    private String branchCode;

    @SerializedName("valid")
    private Boolean valid;

    @SerializedName("header_res_id")
    private int headerResId;

    /** Status of a list still waiting to be picked. */
    private static final String STATUS_OPEN = "o";
    /** Status of a picked and approved list. */
    private static final String STATUS_APPROVED = "a";
    /** Status of a completed list. */
    private static final String STATUS_COMPLETED = "c";
    /** Pick type of a manual pick list. */
    private static final String PICK_TYPE_MANUAL = "m";
    /** List type of a customer list. */
    private static final String LIST_TYPE_CUSTOMER = "c";

    public ShoppingListItem() {
    }

    /**
     * A header row titled with the given string resource.
     */
    public ShoppingListItem(int headerResId) {
        this.headerResId = headerResId;
    }

    /**
     * Whether the list is a customer list, whose quantities are labelled as customer quantities.
     */
    public boolean getListType() {
        return LIST_TYPE_CUSTOMER.equalsIgnoreCase(listType);
    }

    public String getBranchCode() {
        return branchCode;
    }

    /**
     * Lists are valid unless the server marks them otherwise.
     */
    public boolean isValid() {
        return valid == null || valid;
    }

    public boolean isToBePicked() {
        return STATUS_OPEN.equalsIgnoreCase(status) && !isManualPick();
    }

    public boolean isCompleted() {
        return STATUS_APPROVED.equalsIgnoreCase(status) || STATUS_COMPLETED.equalsIgnoreCase(status);
    }

    public boolean isManualPick() {
        return PICK_TYPE_MANUAL.equalsIgnoreCase(pickType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelled as its JSON form, read back with Gson.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<ShoppingListItem> CREATOR = new Creator<ShoppingListItem>() {
        @Override
        public ShoppingListItem createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), ShoppingListItem.class);
        }

        @Override
        public ShoppingListItem[] newArray(int size) {
            return new ShoppingListItem[size];
        }
    };
}
