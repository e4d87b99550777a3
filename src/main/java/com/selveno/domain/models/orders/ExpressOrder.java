package com.selveno.domain.models.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An express order as returned by the orders API: number, dates, branch, status texts, PO and
 * job numbers and the life cycle steps, plus the pickup details the user edits (contact phone,
 * selection). Parcelled as its JSON form.
 */
public class ExpressOrder implements Parcelable {

    @SerializedName("order_id")
    public String orderId;

    @SerializedName("order_number")
    public String orderNumber;

    @SerializedName("order_date")
    public String orderDate;

    @SerializedName("created_date")
    public String createdDate;

    public String branch;

    public String status;

    @SerializedName("status_message")
    public String statusMessage;

    @SerializedName("status_description")
    public String statusDescription;

    @SerializedName("po_number")
    public String poNumber;

    @SerializedName("job_number")
    public String jobNumber;

    @SerializedName("life_cycle_statuses")
    public List<ExpressOrderLifeCycleStatusItem> lifeCycleStatuses = new ArrayList<>();

    /** The order's line items. */
    public List<ExpressOrderItem> items = new ArrayList<>();
    @SerializedName("contact_id")
    public String contactId;

    @SerializedName("is_history")
    public boolean isHistory;

    @SerializedName("is_selected")
    public boolean isSelected;

    @SerializedName("is_phone_number_valid")
    public boolean isPhoneNumberValid;

    /**
     * Whether a re-fetch of this order should include its details; set by the app, not sent by
     * the API.
     */
    public transient boolean accountNumber;

    /**
     * Store the order is re-fetched from, null for the default branch; set by the app, not sent by
     * the API.
     */
    public transient Integer orderType;

    public boolean hasPoAndJobNumbers() {
        return hasText(poNumber) && hasText(jobNumber);
    }

    public boolean hasJobNumberOnly() {
        return !hasText(poNumber) && hasText(jobNumber);
    }

    public boolean hasPoNumberOnly() {
        return hasText(poNumber) && !hasText(jobNumber);
    }

    private static boolean hasText(String value) {
        return value != null && !value.trim().isEmpty();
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

    public static final Creator<ExpressOrder> CREATOR = new Creator<ExpressOrder>() {
        @Override
        public ExpressOrder createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), ExpressOrder.class);
        }

        @Override
        public ExpressOrder[] newArray(int size) {
            return new ExpressOrder[size];
        }
    };
}
