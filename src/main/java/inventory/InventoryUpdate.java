package inventory;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A change to one stock list item (a manual pick or a counted quantity): which product and line,
 * the counts, and the order the server created for it.
 */
public class InventoryUpdate {

    /** Position of the item in the caller's list. */
    @SerializedName("position")
    @Expose
    public Integer position;

    @SerializedName("product_id")
    @Expose
    public Integer productId;

    @SerializedName("product_number")
    @Expose
    public String productNumber;

    @SerializedName("serial_number")
    @Expose
    public String serialNumber;

    @SerializedName("line_id")
    @Expose
    public Integer lineId;

    @SerializedName("quantity")
    @Expose
    public Integer quantity;

    @SerializedName("scanned_quantity")
    @Expose
    public Integer scannedQuantity;

    @SerializedName("picked_count")
    @Expose
    public Integer pickedCount;

    /** Id of the order the server created for the update. */
    @SerializedName("order_id")
    @Expose
    public Integer orderId;

}
