package model

import com.google.gson.annotations.SerializedName

/**
 * Body of a dockside check-in: the branch, the orders to pick up and the vehicle they are loaded
 * into.
 */
class DocksideCheckInRequest {
    @SerializedName("branch_id")
    var branchId: String? = null

    @SerializedName("order_ids")
    var orderIds: List<String> = emptyList()

    @SerializedName("vehicle_type")
    var vehicleType: String? = null

    @SerializedName("vehicle_location")
    var vehicleLocation: String? = null
}
