package model

import com.google.gson.annotations.SerializedName

/**
 * Body of a dockside pickup cancellation for the given orders.
 */
class CancelDocksideOrdersRequest {
    @SerializedName("order_ids")
    var orderIds: List<String> = emptyList()
}
