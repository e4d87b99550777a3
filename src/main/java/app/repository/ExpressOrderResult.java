package app.repository;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.orders.ExpressOrder;

/**
 * Result of an express order request; the order itself is in order.
 */
public class ExpressOrderResult {

    @SerializedName("order")
    @Expose
    public ExpressOrder order;

}
