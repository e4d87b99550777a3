package model

import com.google.gson.annotations.SerializedName

/**
 * Body of the request for the orders that can be picked up at a branch.
 */
class DocksidePickUpRequest {
    @SerializedName("branch_id")
    var branchId: String? = null
}
