package requests

import com.google.gson.annotations.SerializedName

/**
 * One warranty claim as sent to the sales order and credit memo calls: the branch, the contractor,
 * the homeowner, the unit and the warranty items claimed for it.
 */
data class SalesOrderValidateRequest(
    @SerializedName("branch_id")
    val branchId: Int,
    @SerializedName("rheem_warranty_contractor")
    val rheemWarrantyContractor: Contractor,
    @SerializedName("home_owner")
    val homeOwner: Homeowner,
    @SerializedName("installation_date")
    val installationDate: String,
    @SerializedName("mincron_unit_guid")
    val mincronUnitGuid: String,
    @SerializedName("unit_branch_id")
    val unitBranchId: String,
    @SerializedName("unit_model_number")
    val unitModelNumber: String,
    @SerializedName("unit_serial_number")
    val unitSerialNumber: String,
    @SerializedName("rheem_warranty_items")
    val rheemWarrantyItems: List<WarrantyItem>,
) {
    /**
     * The contractor making the claim.
     */
    data class Contractor(
        @SerializedName("account_number")
        val accountNumber: String?,
        @SerializedName("account_name")
        val accountName: String?,
    )

    /**
     * The owner of the unit.
     */
    data class Homeowner(
        @SerializedName("first_name")
        val firstName: String?,
        @SerializedName("last_name")
        val lastName: String?,
    )

    /**
     * One part claimed: the unit it belongs to, the branch, the part and who to notify.
     */
    data class WarrantyItem(
        @SerializedName("mincron_unit_guid")
        val mincronUnitGuid: String,
        @SerializedName("branch_id")
        val branchId: String,
        @SerializedName("item_number")
        val itemNumber: String?,
        @SerializedName("quantity")
        val quantity: Int,
        @SerializedName("customer_name")
        val customerName: String?,
        @SerializedName("customer_email")
        val customerEmail: String,
    )
}
