package model

import com.google.gson.annotations.SerializedName

/**
 * Body of the dockside proximity update: tells the branch the user is nearby.
 */
class DocksideProximityRequest {
    @SerializedName("branch_id")
    var branchId: String? = null
}
