package model

import com.google.gson.annotations.SerializedName

/**
 * Body of the dockside check-in status request for a branch.
 */
class DocksideStatusRequest {
    @SerializedName("branch_id")
    var branchId: String? = null
}
