package entity

import com.google.gson.annotations.SerializedName

/**
 * One item of a sales order found by an order search, identified by its item code.
 */
data class SalesOrderItem(
    @SerializedName("item_code")
    private val itemCode: String,
) {
    fun itemCode(): String = itemCode
}
