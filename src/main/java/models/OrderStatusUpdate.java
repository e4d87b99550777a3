package models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of an inventory order request status update.
 */
public class OrderStatusUpdate extends inventory.RorRequestStatus {

    @SerializedName("status")
    @Expose
    public String status;

}
