package app.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.orders.ExpressOrder;

import java.util.ArrayList;
import java.util.List;

/**
 Wrapper class for the express orders api response.
 */
public class ExpressOrderResponse {

    /**
     * Starts empty, so a response without a "data" key gives an empty list instead of null.
     */
    @Expose
    @SerializedName("data")
    public List<ExpressOrder> orders = new ArrayList<>();

}
