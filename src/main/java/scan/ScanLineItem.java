package scan;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One line of a scan summary: the product and the quantities counted and pending.
 */
public class ScanLineItem {

    @SerializedName("product_id")
    @Expose
    public Integer productId;

    @SerializedName("product_code")
    @Expose
    public String productCode;

    @SerializedName("quantity")
    @Expose
    public Integer quantity;

    @SerializedName("pending_quantity")
    @Expose
    public Integer pendingQuantity;

}
