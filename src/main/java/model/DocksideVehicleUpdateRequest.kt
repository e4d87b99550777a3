package model

import com.google.gson.annotations.SerializedName

/**
 * Body of a vehicle location update for the given check-ins.
 */
class DocksideVehicleUpdateRequest {
    @SerializedName("vehicle_type")
    var vehicleType: String? = null

    @SerializedName("vehicle_location")
    var vehicleLocation: String? = null

    @SerializedName("checkin_ids")
    var checkinIds: List<Int> = emptyList()
}
