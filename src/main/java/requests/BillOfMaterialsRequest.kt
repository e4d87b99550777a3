package requests

import com.google.gson.annotations.SerializedName

/**
 * Body of a bill of materials request for a unit: the branch first, then the customer account,
 * the unit's serial number, the vendor and whether only e-commerce products are wanted.
 */
data class BillOfMaterialsRequest(
    @SerializedName("branch_id")
    val branchId: String,
    @SerializedName("customer_account_number")
    val customerAccountNumber: String?,
    @SerializedName("serial_number")
    val serialNumber: String,
    @SerializedName("vendor")
    val vendor: String,
    @SerializedName("show_only_ecom_products")
    val showOnlyEcomProducts: Boolean,
)
