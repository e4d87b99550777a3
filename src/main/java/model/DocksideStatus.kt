package model

import com.google.gson.annotations.SerializedName
import entities.DocksideCardOrder

/**
 * Dockside pickup status at a branch: the user's orders there and the state of the user's pickup
 * account.
 */
data class DocksideStatus(
    @SerializedName("details")
    val details: Details = Details(),
) {
    val hasOrders: Boolean
        get() = details.orders.isNotEmpty()

    /**
     * The orders and the pickup account.
     */
    data class Details(
        @SerializedName("orders")
        val orders: List<DocksideCardOrder> = emptyList(),
        @SerializedName("account")
        val account: Account = Account(),
    )

    /**
     * The user's pickup account; inactive once the user has been away too long.
     */
    data class Account(
        @SerializedName("is_inactive")
        val isInactive: Boolean = false,
    )
}
