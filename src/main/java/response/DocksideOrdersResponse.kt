package response

import com.google.gson.annotations.SerializedName
import com.selveno.domain.models.orders.ExpressOrder

/**
 * Orders that can be picked up at a branch, as returned by the check-in and pickup order calls.
 */
data class DocksideOrdersResponse(
    @SerializedName("orders")
    val orders: List<ExpressOrder>? = null,
)
